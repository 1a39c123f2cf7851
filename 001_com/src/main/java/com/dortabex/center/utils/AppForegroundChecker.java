package com.dortabex.center.utils;

import android.content.Context;

/**
 * Whether the app is in the foreground, under the name TipManager uses.
 */
public class AppForegroundChecker {

    public static boolean isAppInForeground(Context context) {
        return SystemUtils.isAppInForeground();
    }
}
