package com.dortabex.center.business;

import android.bluetooth.BluetoothDevice;

import java.util.Set;

/**
 * Holds the Bluetooth scanner under the nested name the DFU and robot chat pages use.
 */
public class BluetoothDeviceManager {

    public static class BluetoothScanner {

        private static final BluetoothScanner instance = new BluetoothScanner();

        public static BluetoothScanner getInstance() {
            return instance;
        }

        private static com.dortabex.center.business.bluetooth.BluetoothScanner scanner() {
            return com.dortabex.center.business.bluetooth.BluetoothScanner.getInstance();
        }

        public boolean isBluetoothEnabled() {
            return scanner().isBluetoothEnabled();
        }

        public Set<BluetoothDevice> getBondedDevices2() {
            return scanner().getBondedDevices2();
        }

        public boolean removeBond(BluetoothDevice device) {
            return scanner().removeBond(device);
        }
    }
}
