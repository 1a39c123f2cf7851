package com.dortabex.center.utils;

import android.text.TextUtils;

/**
 * Key and controller names, over ExKeyUtils and ControllerNames: virtual (ex) keys hold "EXKEY",
 * copies of them "copy" as well; touch keys are virtual keys too.
 */
public class KeyNameUtils {

    public static boolean isEmpty(String keyName) {
        return TextUtils.isEmpty(keyName);
    }

    public static boolean isVirtualKey(String keyName) {
        return ExKeyUtils.containsExKey(keyName);
    }

    public static boolean isSpecialKey(String keyName) {
        return ExKeyUtils.containsExKey(keyName);
    }

    public static boolean isTouchKey(String keyName) {
        return ExKeyUtils.containsExKey(keyName);
    }

    public static boolean isCopyKey(String keyName) {
        return ExKeyUtils.isCopyExKey(keyName);
    }

    public static String getDisplayName(String deviceName) {
        return TextUtils.isEmpty(deviceName) ? deviceName : ControllerNames.toDisplayName(deviceName);
    }

    /**
     * The controller's display name, or null for a device that is not one of the brand's.
     */
    public static String getHandleName(String deviceName) {
        if (TextUtils.isEmpty(deviceName) || !BluetoothDeviceUtils.isBetopName(deviceName)) {
            return null;
        }
        return ControllerNames.toDisplayName(deviceName);
    }
}
