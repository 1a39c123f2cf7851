package com.dortabex.center.utils;

import android.content.Context;

/**
 * The phone's model under the name StillnessKeyView uses.
 */
public class DeviceUtil {

    public static String getDeviceName(Context context) {
        return DeviceInfo2.getModel();
    }
}
