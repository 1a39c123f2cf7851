/*
 * Opens a Bluetooth serial-port (SPP) RFCOMM connection to a device on a background thread.
 * connect hands the device's MAC address to a new ConnectThread. Its run resolves the device,
 * stops discovery, creates the socket and then calls tryConnect until it connects or the retries
 * run out. Each attempt bonds first if the device is unbonded, and a failed attempt closes and
 * rebuilds the socket.
 */
package com.dortabex.center.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothConnector {
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


    public void connect(BluetoothDevice device) throws IOException {
        ConnectThread t = new ConnectThread(device.getAddress());
        t.start();
    }


    /**
     * Each connect call gets its own thread, so the socket, flags and retry counter are never
     * shared between attempts on different devices; connected starts true, but run sets it false
     * before the loop.
     */
    private class ConnectThread extends Thread {
        String address = "";
        boolean connecting = false;
        boolean connected = true;
        int retryCount;
        BluetoothDevice device;

        BluetoothSocket socket;
        UUID uuid;

        public ConnectThread(String mac) {
            address = mac;
        }

        @Override
        public void run() {
            connecting = true;
            connected = false;
            if (bluetoothAdapter == null)
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            device = bluetoothAdapter.getRemoteDevice(address);
            bluetoothAdapter.cancelDiscovery();
            uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");// SPP
            try {
                socket = device.createRfcommSocketToServiceRecord(uuid);
            } catch (IOException err) {
                // no-op
            }
            // retryCount starts at 0 and rises once per failure, so the loop allows at most four
            // attempts: after the fourth failure it is 4 and the test ends the loop. A null socket
            // throws inside tryConnect's catch and counts as a failure.
            while (!connected && retryCount <= 3) {
                tryConnect();
            }
        }

        protected void tryConnect() {
            try {
                // createBond is reached through reflection; any error there is only printed, and
                // the connect attempt goes ahead anyway.
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                    createBondMethod.invoke(device);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            bluetoothAdapter.cancelDiscovery();

            try {
                socket.connect();
                connected = true;
            } catch (Exception e) {
                retryCount++;
                connected = false;
                try {
                    socket.close();
                    socket = null;
                } catch (Exception err) {
                    // no-op
                }
                if (retryCount <= 3) {
                    try {
                        socket = device.createRfcommSocketToServiceRecord(uuid);
                    } catch (IOException err) {
                        socket = null;
                    }
                }
            } finally {
                connecting = false;
            }
        }
    }
}
