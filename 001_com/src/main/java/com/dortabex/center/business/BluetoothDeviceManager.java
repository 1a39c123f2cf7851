package com.dortabex.center.business;

/**
 * Holds the Bluetooth scanner under the nested name the DFU and robot chat pages use.
 */
public class BluetoothDeviceManager {

    public static class BluetoothScanner {

        public static com.dortabex.center.business.bluetooth.BluetoothScanner getInstance() {
            return com.dortabex.center.business.bluetooth.BluetoothScanner.getInstance();
        }
    }
}
