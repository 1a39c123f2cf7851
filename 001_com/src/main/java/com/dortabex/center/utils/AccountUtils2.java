package com.dortabex.center.utils;

/**
 * DeviceUtils under the names CheckConnectActivity2 and WeaponsMgr use.
 */
public class AccountUtils2 extends DeviceUtils {

    public static boolean skipBluetoothRestart() {
        return isPlatformJ();
    }

    public static boolean needsUsbPrompt() {
        return needsUsbConnPrompt();
    }

    public static boolean hasAdbInputProperty() {
        return needsAdbInputPermission();
    }

    public static boolean checksUsbState() {
        return needsUsbTransferMode();
    }

    public static boolean isEnabled() {
        return isSpecialScreen();
    }
}
