package com.dortabex.center.ui.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.dortabex.center.R;
import com.dortabex.center.ui.inject.FloatWindowManager;

/**
 * The floating-window steps of the mapping tutorial: whether the app may draw over other apps,
 * the settings pages it needs, with the step's guide pictures floating over them when the app may
 * already draw there, and a floating window that shows the permission works.
 */
public class FloatWindowTools {

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void openFloatPermission(Context context, String[] guidePics) {
        PermissionHelper.requestFloatPermission(context, null);
        showGuide(context, guidePics);
    }

    public static void openUsbDebugSettings(Context context, String[] guidePics) {
        PermissionHelper.openDeveloperSettings(context);
        showGuide(context, guidePics);
    }

    public static void showFloatWindow(Activity activity) {
        if (canDrawOverlays(activity)) {
            FloatWindowManager.getInstance().showToast(activity.getString(R.string.open_float_window));
        }
    }

    private static void showGuide(Context context, String[] guidePics) {
        if (guidePics != null && guidePics.length > 0 && canDrawOverlays(context)) {
            FloatWindowManager.getInstance().showGuide(guidePics);
        }
    }
}
