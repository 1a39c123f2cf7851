package com.dortabex.center.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lays a window out under a coloured (or clear) status bar, with dark icons on a light bar.
 */
public class WindowStyleUtil {

    public static void applyStatusBar(Activity activity, boolean darkIcons, int colorRes) {
        apply(activity.getWindow(), darkIcons, activity.getResources().getColor(colorRes));
    }

    public static void applyStatusBar(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            apply(window, false, Color.TRANSPARENT);
        }
    }

    private static void apply(Window window, boolean darkIcons, int color) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (darkIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
