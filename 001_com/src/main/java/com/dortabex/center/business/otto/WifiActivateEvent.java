package com.dortabex.center.business.otto;

/**
 * Posted when wireless debugging activation passes a step: 1 tcpip done, 2 paired.
 */
public class WifiActivateEvent extends BaseEvent {

    private int type;

    public WifiActivateEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
