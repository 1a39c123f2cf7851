package com.dortabex.center.business.firmware.ble;

/**
 * Telink's OTA service and the characteristic that takes the image packets.
 */
public class OtaUuids {

    public static final String SERVICE_UUID = "00010203-0405-0607-0809-0a0b0c0d1912";

    public static final String CHARACTERISTIC_UUID = "00010203-0405-0607-0809-0a0b0c0d2b12";
}
