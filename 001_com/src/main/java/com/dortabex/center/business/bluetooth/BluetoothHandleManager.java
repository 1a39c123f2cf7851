package com.dortabex.center.business.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * BluetoothScanner's connected devices under the name the joystick page holds it by.
 */
public class BluetoothHandleManager {

    private static final BluetoothHandleManager instance = new BluetoothHandleManager();

    public static BluetoothHandleManager getInstance() {
        return instance;
    }

    public List<BluetoothDevice> getConnectedDevices() {
        return BluetoothScanner.getInstance().getConnectedDevices();
    }

    public void release() {
        BluetoothScanner.getInstance().release();
    }
}
