package com.dortabex.center.business.network;

/**
 * NetworkHelper's current state under the name CheckConnectActivity1 uses.
 */
public class NetworkManager {

    public static NetworkState getNetworkState() {
        return NetworkHelper.getCurrentState();
    }
}
