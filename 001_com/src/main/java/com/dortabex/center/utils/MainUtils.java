package com.dortabex.center.utils;

/**
 * Whether the phone is a tablet, under the name KeyAdapterView uses.
 */
public class MainUtils {

    public static boolean isPad() {
        return DeviceUtils.isTablet();
    }
}
