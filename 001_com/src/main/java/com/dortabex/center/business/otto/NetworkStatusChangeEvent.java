package com.dortabex.center.business.otto;

/**
 * Posted when a mobile network connection comes up.
 */
public class NetworkStatusChangeEvent extends BaseEvent {

    private int type;

    public NetworkStatusChangeEvent(int type) {
        this.type = type;
    }
}
