package com.dortabex.center.ui.gatt;

import java.util.HashMap;

/**
 * Names are taken from the field values at class load, so reassigning these public non-final
 * fields later leaves the map unchanged.
 */
public class GattUuids {
    public static String HEART_RATE_MEASUREMENT_UUID = "00002a37-0000-1000-8000-00805f9b34fb";
    public static String CLIENT_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * The pads' mapping service: a setting, the system property "gatt.service.uuid", and blank
     * (no service filter) when unset.
     */
    public static String SERVICE = System.getProperty("gatt.service.uuid", "");

    private static HashMap<String, String> uuidNames = new HashMap<>();

    static {
        uuidNames.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate Service");
        uuidNames.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
        uuidNames.put(HEART_RATE_MEASUREMENT_UUID, "Heart Rate Measurement");
        uuidNames.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
    }
}
