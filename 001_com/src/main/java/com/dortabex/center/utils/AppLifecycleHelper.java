/*
 * Static switches for the app's floating UI. stopAll shows the tool view, disables and stops
 * injection and closes the dialog. startAll removes the tool view, hides the action point and
 * opens the dialog for AppConfig.selectedTag.
 */
package com.dortabex.center.utils;

import com.dortabex.center.application.AppConfig;
import com.dortabex.center.ui.floatwindow.FloatWindowManager;
import com.dortabex.center.ui.inject.InjectManager;

public class AppLifecycleHelper {

    public static void stopAll() {
        FloatWindowManager.getInstance().showTool();
        InjectManager.getInstance().setEnabled(false);
        DialogUtils.dismiss();
        InjectManager.getInstance().stop();
    }

    public static void startAll() {
        FloatWindowManager.getInstance().removeToolView();
        FloatWindowManager.getInstance().showActionPoint(false);
        DialogUtils.show(AppConfig.selectedTag);
    }

}
