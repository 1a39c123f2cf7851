package com.dortabex.center.utils;

import android.content.Context;

/**
 * Whether the app may start activities from the background (MIUI's pop-up permission).
 */
public class BackgroundPermissionUtils {

    public static boolean canBackgroundStart(Context context) {
        return PermissionChecker.canShowBackgroundPopup(context);
    }
}
