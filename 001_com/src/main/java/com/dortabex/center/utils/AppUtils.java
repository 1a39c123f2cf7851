package com.dortabex.center.utils;

import android.content.Context;

import com.dortabex.center.application.ZApplication;

/**
 * Package and meta-data lookups under the names the joystick page and the follow list use.
 */
public class AppUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        return PackageUtils.isPackageInstalled(context, packageName);
    }

    /**
     * The manifest meta-data value under the key.
     */
    public static String getChannel(String key) {
        return AppHelper.getMetaData(ZApplication.getAppContext(), key);
    }
}
