package com.dortabex.center.business.otto;

/**
 * Carries the bytes a GATT device sent back.
 */
public class GattResultEvent extends BaseEvent {

    private byte[] data;

    public GattResultEvent() {
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
