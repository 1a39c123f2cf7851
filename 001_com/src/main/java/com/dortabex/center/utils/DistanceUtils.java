package com.dortabex.center.utils;

/**
 * A rough distance in metres from a BLE signal's strength, with the usual -59 dBm at one metre and
 * a path-loss exponent of 2.
 */
public class DistanceUtils {

    private static final int RSSI_AT_ONE_METRE = -59;
    private static final double PATH_LOSS = 2.0;

    public static double calculateDistance(int rssi) {
        return Math.pow(10.0, (RSSI_AT_ONE_METRE - rssi) / (10.0 * PATH_LOSS));
    }
}
