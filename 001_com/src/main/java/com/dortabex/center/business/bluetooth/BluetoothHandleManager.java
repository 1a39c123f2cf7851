package com.dortabex.center.business.bluetooth;

/**
 * The Bluetooth scanner under the name the joystick page holds it by.
 */
public class BluetoothHandleManager {

    public static BluetoothScanner getInstance() {
        return BluetoothScanner.getInstance();
    }
}
