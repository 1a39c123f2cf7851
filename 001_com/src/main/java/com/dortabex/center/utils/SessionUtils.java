package com.dortabex.center.utils;

import com.dortabex.center.application.ZApplication;

/**
 * Brings the game back to the front once the toolbox closes.
 */
public class SessionUtils {

    public static void backToGame(String packageName) {
        if (packageName != null && !packageName.isEmpty()) {
            PackageUtils.launchGame(ZApplication.getAppContext(), packageName);
        }
    }
}
