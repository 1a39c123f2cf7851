package com.dortabex.center.business.otto;

/**
 * Posted on each wireless debugging activation step: 1 tcpip done, 2 paired.
 */
public class WifiActivateEvent1 extends BaseEvent {

    private int type;

    public WifiActivateEvent1(int type) {
        this.type = type;
    }
}
