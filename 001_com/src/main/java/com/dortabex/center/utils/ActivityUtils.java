package com.dortabex.center.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the screen on while a tutorial page with videos shows.
 */
public class ActivityUtils {

    public static void setup(Activity activity) {
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
