package com.dortabex.center.business.manager;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Writes a firmware image to a USB activator over its bulk endpoints, one packet of the OUT
 * endpoint's size at a time, on a background thread. The activator's own command set is not part
 * of this program: each packet goes out as it is and is taken as done once the endpoint accepts
 * it. Progress goes out as (packet number, percent), then the result.
 */
public class BinFlasher {

    public interface FlashCallback {
        void onProgress(int code, int value);

        void onResult(boolean result, String message);
    }

    private static final int TIMEOUT_MS = 3000;

    private static final BinFlasher instance = new BinFlasher();

    public static BinFlasher getInstance() {
        return instance;
    }

    public void flash(final File file, final UsbDeviceConnection connection, final UsbEndpoint in,
                      final UsbEndpoint out, final FlashCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                String message;
                try {
                    message = write(file, connection, out, callback);
                    ok = message == null;
                    if (ok) {
                        message = "ok";
                    }
                } catch (Exception e) {
                    message = e.toString();
                } finally {
                    connection.close();
                }
                if (callback != null) {
                    callback.onResult(ok, message);
                }
            }
        }, "BinFlasher").start();
    }

    /**
     * Returns null when every byte went out, else why it stopped.
     */
    private String write(File file, UsbDeviceConnection connection, UsbEndpoint out, FlashCallback callback) throws Exception {
        if (file == null || !file.exists() || out == null) {
            return "no firmware file or endpoint";
        }
        long total = file.length();
        int packetSize = Math.max(out.getMaxPacketSize(), 1);
        byte[] packet = new byte[packetSize];
        long sent = 0;
        int index = 0;
        InputStream input = new FileInputStream(file);
        try {
            int n;
            while ((n = input.read(packet)) > 0) {
                if (connection.bulkTransfer(out, packet, n, TIMEOUT_MS) < 0) {
                    return "transfer failed at packet " + index;
                }
                sent += n;
                index++;
                if (callback != null) {
                    callback.onProgress(index, total == 0 ? 100 : (int) (sent * 100 / total));
                }
            }
        } finally {
            input.close();
        }
        return null;
    }
}
