package com.dortabex.center.business.network;

/**
 * NetworkHelper's availability check under the names the device views use.
 */
public class NetworkUtils {

    public static boolean isAvailable() {
        return NetworkHelper.isNetworkAvailable();
    }

    public static boolean isNetworkAvailable() {
        return NetworkHelper.isNetworkAvailable();
    }

    public static boolean isConnected() {
        return NetworkHelper.isNetworkAvailable();
    }
}
