package com.dortabex.center.utils;

import android.content.Context;

/**
 * The phone's device id that the launch report carries, under the name CheckConnectActivity1 uses.
 */
public class DisplayUtils {

    public static String getDisplayInfo(Context context) {
        return DeviceInfo2.getDeviceId2(context);
    }
}
