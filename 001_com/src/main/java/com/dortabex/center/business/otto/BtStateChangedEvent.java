/*
 * Event holding a single int state, given once to the constructor and exposed only through a
 * getter.
 */
package com.dortabex.center.business.otto;

/**
 * 描述:  BluetoothAdapter.ACTION_STATE_CHANGE 的时候，发送 event
 */

public class BtStateChangedEvent extends BaseEvent {

    private int state;

    public BtStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
