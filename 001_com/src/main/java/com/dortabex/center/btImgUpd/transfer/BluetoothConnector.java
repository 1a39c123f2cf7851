/*
 * Opens an RFCOMM connection to a remote device by its address over the serial-port UUID, then
 * hands the connected socket to work on another thread. The instance path, connect, first closes
 * any static activeSocket. It then connects its own socket and starts an UploadThread, which runs
 * ImageUploadState.upload on that socket. The static path, connectAndListen, keeps its socket in
 * activeSocket and starts a thread that reads from it once a second until a read fails. Both paths
 * share the static closing flag and ScanState.allowBackground, and isConnected reports that flag.
 */
package com.dortabex.center.btImgUpd.transfer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.dortabex.center.btImgUpd.common.BluetoothPairing;
import com.dortabex.center.btImgUpd.common.ScanState;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConnector {

    // Standard SPP UUID
    private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter adapter;
    private BluetoothSocket socket = null;
    private UploadThread uploadThread;

    /**
     * Socket of the static listen path, shared by connectAndListen, closeActive and connect; it
     * stays null until connectAndListen runs.
     */
    public static BluetoothSocket activeSocket = null;
    /**
     * Set to true before a deliberate close, so that readLoop's failure handler leaves
     * ScanState.allowBackground unchanged; the constructor resets it to false.
     */
    public static boolean closing = false;

    public BluetoothConnector() {
        closing = false;
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean connect(String address) {
        // Set before closing activeSocket, so the read thread on that socket does not clear
        // allowBackground when its read fails.
        closing = true;
        if (activeSocket != null) {
            try {
                activeSocket.close();
            } catch (Exception ex) {
            }
        }

        ScanState.allowBackground = true;
        BluetoothDevice device = adapter.getRemoteDevice(address);
        try {
            socket = device.createRfcommSocketToServiceRecord(sppUuid);
            // Blocks until the link is up or throws; any exception from creating, connecting or
            // starting the upload lands in the catch, which closes the sockets and returns false.
            socket.connect();
            Log.i("BluetoothService", "connect status:" + socket.isConnected());
            // The upload runs on its own thread, so connect returns true as soon as the socket is
            // connected, not when the transfer ends.
            startUpload(socket);

            return true;
        } catch (Exception e) {
            Log.e("BluetoothService", "Connection failed", e);
            closeAll();
            return false;
        }
    }

    public static boolean connectAndListen(String address) {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = ba.getRemoteDevice(address);
        try {
            activeSocket = device.createRfcommSocketToServiceRecord(sppUuid);
            activeSocket.connect();
            Log.i("BluetoothService", "connect status:" + activeSocket.isConnected());
            // Mirrors the socket's connected state into the shared flag that isConnected and
            // readLoop use.
            ScanState.allowBackground = activeSocket.isConnected();
            final InputStream inputStream = activeSocket.getInputStream();
            // The reader thread gets the stream fetched here, so it keeps reading that stream even
            // if activeSocket is later replaced.
            new Thread(() -> BluetoothConnector.readLoop(inputStream)).start();

            return true;
        } catch (Exception e) {
            Log.e("BluetoothService", "Connection failed", e);
            try {
                // If activeSocket is null here, close throws; that exception is logged like any
                // other, and false is still returned.
                activeSocket.close();
            } catch (Exception e4) {
                Log.e("BluetoothService", "Could not close socket", e4);
            }
            return false;
        }
    }

    /**
     * Each pass reads up to 1024 bytes, logs only the count, drops the data and sleeps one second;
     * the first exception from read ends the loop.
     */
    private static void readLoop(InputStream inputStream) {
        try {
            while (true) {
                try {
                    byte[] buffer = new byte[1024];
                    int bytes = inputStream.read(buffer);
                    Log.i("BluetoothService", "read result....." + bytes);
                } catch (Exception e) {
                    // A read failure that was not preceded by closeActive or connect counts as a
                    // lost link and clears the shared connected flag.
                    if (!BluetoothConnector.closing) {
                        ScanState.allowBackground = false;
                    }
                    Log.e("BluetoothService", "Bluetooth disconnected", e);
                    break;
                }
                Log.i("BluetoothService", "is runing....^_^");
                BluetoothPairing.sleep(1000);
            }
        } catch (Exception e) {
            Log.e("BluetoothService", "Error in connecting: " + e.toString());
        }
    }

    public static void closeActive() {
        try {
            closing = true;
            activeSocket.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Reports the shared flag, not the state of this instance's socket.
     */
    public boolean isConnected() {return ScanState.allowBackground;}

    public void disconnect() {
        closeAll();
    }

    /**
     * UploadThread holds the same socket that connect created, so cancel closes it a second time
     * after the direct close.
     */
    private void closeAll() {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                Log.e("BluetoothService", "Could not close socket", e);
            }
        }
        if (uploadThread != null) {
            uploadThread.cancel();
        }
    }

    public void release() {
        disconnect();
    }

    private void startUpload(BluetoothSocket socket) {
        uploadThread = new UploadThread(socket);
        uploadThread.start();
    }

    /**
     * Runs one upload on the socket it is given, then waits until ScanState.uploading becomes true
     * before ending.
     */
    private class UploadThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream inputStream;
        private final OutputStream outputStream;

        public UploadThread(BluetoothSocket socket) {
            this.socket = socket;

            // Get the input and output streams; using temp objects because member streams are final.
            InputStream in = null;
            OutputStream out = null;
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
                Log.i("BluetoothService", "in=" + in + " tmpOut=" + out);
            } catch (Exception e) {
                Log.e("BluetoothService", "Error occurred when creating I/O streams", e);
            }
            // Either stream may be null if fetching it failed; the upload does not use these
            // fields, because it reads and writes through the socket itself.
            inputStream = in;
            outputStream = out;
        }

        @Override
        public void run() {
            Log.i("BluetoothService", "Begin to upload....");
            // upload runs synchronously on this thread; after it returns, the loop below polls
            // ScanState.uploading once a second and stops the thread when it is true.
            ImageUploadState.upload(ScanState.pairing, socket);
            Log.i("BluetoothService", "End to upload....");
            while (true) {
                if (ScanState.uploading) {
                    break;
                } else {
                    try{
                        Thread.sleep(1000);
                    }catch (Exception ex){}
                }
            }
        }

        /**
         * Closing the socket makes any blocking read or write on it throw, which ends the transfer
         * running on this thread.
         */
        public void cancel() {
            try {
                socket.close();
            } catch (Exception e) {
                Log.e("BluetoothService", "Could not close the connect socket", e);
            }
        }
    }
}
