package com.dortabex.center.utils;

import com.dortabex.center.common.prefs.DefaultPrefs;

/**
 * The user token that getUserToken stored at start-up.
 */
public class UserUtils {

    public static String getToken() {
        return DefaultPrefs.getInstance().getString("user_token", "");
    }
}
