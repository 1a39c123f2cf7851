package com.dortabex.center.business.network;

/**
 * NetworkHelper under the name most callers use: getInstance and getNetworkType return the
 * network detected now.
 */
public class NetworkUtils2 {

    public static NetworkState getInstance() {
        return NetworkHelper.getCurrentState();
    }

    public static NetworkState getNetworkType() {
        return NetworkHelper.getCurrentState();
    }

    public static boolean isNetworkAvailable() {
        return NetworkHelper.isNetworkAvailable();
    }

    public static boolean isConnected() {
        return NetworkHelper.isNetworkAvailable();
    }
}
