package com.dortabex.center.business.otto;

import android.bluetooth.BluetoothDevice;

/**
 * Earpiece changes: type 1 connected, 2 disconnected, 3 battery, 4 firmware version.
 */
public class EarpieceEvent extends BaseEvent {

    private int type;
    private BluetoothDevice device;
    private int battery;
    private String version;

    public EarpieceEvent(int type, BluetoothDevice device, int battery, String version) {
        this.type = type;
        this.device = device;
        this.battery = battery;
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getBattery() {
        return battery;
    }

    public String getVersion() {
        return version;
    }
}
