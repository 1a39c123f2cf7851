package com.dortabex.center.utils;

import android.content.Context;
import android.os.Build;

import com.dortabex.center.ui.inject.SocketClient;

/**
 * The app's and the phone's facts under the names the joystick, tutorial and DFU pages use;
 * hasPermission tells whether the app holds the injection grant, its inject server connected.
 */
public class AppInfoUtils {

    public static String getChannel(Context context) {
        return AppHelper.getChannel();
    }

    public static String getAppVersionName(Context context) {
        return DeviceInfo2.getVersionName(context);
    }

    public static String getDeviceModel() {
        return DeviceInfo2.getModel();
    }

    public static String getSystemVersion() {
        return DeviceInfo2.getReleaseVersion();
    }

    /**
     * The build's serial number, or "unknown" where the platform hides it.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    public static boolean hasPermission() {
        return SocketClient.isConnect;
    }
}
