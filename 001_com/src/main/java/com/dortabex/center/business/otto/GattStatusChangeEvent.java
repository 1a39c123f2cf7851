package com.dortabex.center.business.otto;

/**
 * Posted when the GATT link to a controller connects or disconnects.
 */
public class GattStatusChangeEvent extends BaseEvent {

    private boolean connected;
    private String name;

    public GattStatusChangeEvent(boolean connected, String name) {
        this.connected = connected;
        this.name = name;
    }

    public boolean isConnected() {
        return connected;
    }
}
