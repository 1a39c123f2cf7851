package com.dortabex.center.utils;

import android.text.TextUtils;

/**
 * ControllerNames under the names the direction and mouse setting views use: key names to labels
 * and back, and a controller's display name.
 */
public class KeyNameUtils2 {

    public static String toDisplayName(String keyName) {
        return ControllerNames.keyToLabel(keyName);
    }

    public static String decodeKey(String keyName) {
        return ControllerNames.keyToLabel(keyName);
    }

    public static String toKeyName(String label) {
        return ControllerNames.labelToKey(label);
    }

    public static String encodeKey(String label) {
        return ControllerNames.labelToKey(label);
    }

    public static String getDisplayName(String deviceName) {
        return TextUtils.isEmpty(deviceName) ? deviceName : ControllerNames.toDisplayName(deviceName);
    }
}
