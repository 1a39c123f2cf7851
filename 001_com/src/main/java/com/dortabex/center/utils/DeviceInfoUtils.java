package com.dortabex.center.utils;

/**
 * DeviceInfo2's model and manufacturer under the name the PC tutorial page uses.
 */
public class DeviceInfoUtils {

    public static String getModel() {
        return DeviceInfo2.getModel();
    }

    public static String getManufacturer() {
        return DeviceInfo2.getManufacturer();
    }
}
