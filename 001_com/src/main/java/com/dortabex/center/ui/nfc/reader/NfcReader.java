package com.dortabex.center.ui.nfc.reader;

import com.dortabex.center.ui.nfc.transport.NfcChannel;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads an NFC or USB-serial channel on its own thread (run it with an executor) and hands each
 * chunk read to the listener, until stop() or a read error; the listener then hears why it
 * stopped (null after stop()).
 */
public class NfcReader implements Runnable {
    private static final int BUFFER_SIZE = 4096;

    public interface NfcReaderListener {
        void onData(byte[] data);

        void onStopped(Exception reason);
    }

    private final NfcChannel channel;
    private final NfcReaderListener listener;
    private volatile boolean running = true;

    public NfcReader(NfcChannel channel, NfcReaderListener listener) {
        this.channel = channel;
        this.listener = listener;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[BUFFER_SIZE];
        Exception reason = null;
        try {
            while (running) {
                int length = channel.read(buffer, buffer.length);
                if (length > 0 && listener != null) {
                    listener.onData(Arrays.copyOf(buffer, length));
                }
            }
        } catch (IOException | RuntimeException e) {
            reason = e;
        }
        if (listener != null) {
            listener.onStopped(reason);
        }
    }
}
