package com.dortabex.center.utils;

/**
 * DeviceUtils under the names the joystick and device pages use.
 */
public class DeviceModelUtils extends DeviceUtils {

    public static boolean isSpecialModel() {
        return isSpecialDevice();
    }

    public static boolean isAppMappingMode() {
        return isMappingMode();
    }
}
