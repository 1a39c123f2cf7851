package com.dortabex.center.business.bluetooth;

import android.bluetooth.BluetoothAdapter;

/**
 * Whether Bluetooth is on, and turning it on or off, as the connection check page does when it
 * restarts Bluetooth.
 */
public class BluetoothManager {

    private static final BluetoothManager instance = new BluetoothManager();

    public static BluetoothManager getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    @SuppressWarnings("MissingPermission")
    public void setEnabled(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        if (enabled) {
            adapter.enable();
        } else {
            adapter.disable();
        }
    }

    public boolean isBluetoothEnabled() {
        return isEnabled();
    }
}
