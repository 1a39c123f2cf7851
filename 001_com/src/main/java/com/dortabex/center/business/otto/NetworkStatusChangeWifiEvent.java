package com.dortabex.center.business.otto;

/**
 * Posted when a Wi-Fi connection comes up.
 */
public class NetworkStatusChangeWifiEvent extends BaseEvent {

    private int type;

    public NetworkStatusChangeWifiEvent(int type) {
        this.type = type;
    }
}
