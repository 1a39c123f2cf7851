package com.dortabex.center.iwifiadbtest;

/**
 * Shared state for WiFi ADB pairing and connection.
 */
public class AdbPairingConfig {
    /**
     * Process-wide static state. The OK button in InputNumView writes localIp, pairingPin and
     * connectPort on every press.
     */
    public static String localIp;
    public static String pairingPin;
    public static String connectPort;
    public static boolean adbEnabled;
}
