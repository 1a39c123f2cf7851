package com.dortabex.center.utils;

import android.text.TextUtils;

/**
 * A controller's display name, under the name DeviceView uses.
 */
public class NameFormatUtils {

    public static String format(String deviceName) {
        return TextUtils.isEmpty(deviceName) ? deviceName : ControllerNames.toDisplayName(deviceName);
    }
}
