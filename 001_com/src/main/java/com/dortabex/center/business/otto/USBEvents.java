/*
 * Event holding one connect flag, fixed at construction and read through isConnect.
 */
package com.dortabex.center.business.otto;

public class USBEvents extends BaseEvent {
    private boolean connect;

    public boolean isConnect() {
        return connect;
    }
    public USBEvents(boolean isConnect) {
        this.connect = isConnect;
    }
}
