/*
 * Opens an RFCOMM socket to a Bluetooth device on a background thread. connect starts a
 * ConnectThread with the device address. The thread resolves the device through the default
 * adapter and creates a socket for the standard Serial Port Profile UUID. It then calls tryConnect
 * until a connect succeeds or four attempts fail. Each attempt first requests bonding if the
 * device is unbonded, then waits five seconds.
 */
package com.dortabex.center.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Bluetooth RFCOMM Socket 连接器
 */
public class GattConnector {

    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    public void connect(final BluetoothDevice device) throws IOException {
        // Returns right after the thread starts; the outcome is kept only in the thread's own
        // fields.
        final ConnectThread connectThread = new ConnectThread(device.getAddress());
        connectThread.start();
    }

    private class ConnectThread extends Thread {
        BluetoothDevice device;
        String address = "";
        int retryCount;
        boolean connecting = false;
        /**
         * Starts true, but run sets it false before the loop, so at least one attempt is made.
         */
        boolean connected = true;
        BluetoothSocket socket;

        public ConnectThread(String address) {
            this.address = address;
        }

        @Override
        public void run() {
            connecting = true;
            connected = false;
            if (adapter == null) {
                adapter = BluetoothAdapter.getDefaultAdapter();
            }
            device = adapter.getRemoteDevice(address);
            adapter.cancelDiscovery();
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            try {
                socket = device.createRfcommSocketToServiceRecord(uuid);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // retryCount rises only on failure, so the values 0 through 3 allow four attempts.
            while (!connected && retryCount <= 3) {

                tryConnect();

            }

        }

        protected void tryConnect() {
            try {

                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    // From Android S, createBond is called directly; older versions invoke the
                    // same method through reflection.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        device.createBond();
                        sleep(5000);
                    } else {
                        Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                        createBondMethod.invoke(device);
                        sleep(5000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Discovery is cancelled before every attempt, as well as once in run.
            adapter.cancelDiscovery();
            try {
                LogUtils2.logDebug("FwMp-log BluetoothAdmin", "connectDevice");
                if (socket == null) {
                    // Recreated here when an earlier failure closed and cleared the socket.
                    socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                }
                socket.connect();
                connected = true;
            } catch (Exception e) {
                retryCount++;
                connected = false;
                try {
                    // A failed socket is closed and set to null, so the next attempt builds a new
                    // one.
                    socket.close();
                    socket = null;
                } catch (Exception e2) {
                }

            } finally {
                connecting = false;
            }

        }
    }
}
