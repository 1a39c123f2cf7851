package com.dortabex.center.utils;

import android.content.Context;

import com.dortabex.center.business.manager.AppLaunchTimeManager;

/**
 * Starts the game once the check page's conditions are met (as the other check pages do with
 * PackageUtils.launchGame) and records its launch time, and gives the version name the launch report
 * carries, under the names CheckConnectActivity1 uses.
 */
public class GameLaunchUtils {

    public static void recordLaunch(Context context, String packageName) {
        AppLaunchTimeManager.getInstance().recordAppLaunch(packageName);
        PackageUtils.launchGame(context, packageName);
    }

    public static String getPackageKey(Context context) {
        return DeviceInfo2.getVersionName(context);
    }
}
