package com.dortabex.center.business.network;

/**
 * NetworkHelper's availability check under the names the device screens use.
 */
public class NetworkChecker {

    public static boolean isAvailable() {
        return NetworkHelper.isNetworkAvailable();
    }

    public static boolean isNetworkAvailable() {
        return NetworkHelper.isNetworkAvailable();
    }
}
