// A plain stand-in for the KP50's screen side over classic Bluetooth (RFCOMM), under Robolectric; no pad is rebuilt.
package com.dortabex.center;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import com.dortabex.center.btImgUpd.common.BluetoothPairing;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.TreeSet;

/**
 * Takes the wallpaper that the app sends over its RFCOMM socket (AppHost hands it BluetoothConnector's), in the
 * frames that ImageUploadState builds: {0x22, 1, step, frame (2 bytes, low first), data length / 256, data, checksum
 * (2 bytes)}, the step 0 the file's length (4 bytes), 1 the erase, 2 a frame of 256 bytes, 3 the file's checksum
 * (2 bytes). It answers each with 8 bytes {0x22, 1, step, frame (2 bytes), 0, value (2 bytes, low first)}, the value
 * 100 (% erased) for the erase, a frame's sum of bytes for a frame, the sum of all it took for the checksum, and
 * then logs what it took.
 */
final class PadScreen extends Thread {
    private final BluetoothSocket socket;
    private final String pad;

    PadScreen(BluetoothSocket socket, String pad) {
        super("pad " + pad + " screen");
        this.socket = socket;
        this.pad = pad;
        setDaemon(true);
    }

    @Override
    public void run() {
        DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        OutputStream out = shadowOf(socket).getInputStreamFeeder();
        byte[] image = new byte[0];
        Set<Integer> frames = new TreeSet<>();
        try {
            while (true) {
                byte[] head = new byte[6];
                in.readFully(head);
                int step = head[2];
                int frame = BluetoothPairing.combine(head[3], head[4]);
                byte[] data = new byte[step == 2 ? 256 : step == 3 ? 2 : 4];
                in.readFully(data);
                in.readFully(new byte[2]);
                int value = 0;
                if (step == 0) {
                    image = new byte[(data[0] & 0xff) | (data[1] & 0xff) << 8 | (data[2] & 0xff) << 16 | (data[3] & 0xff) << 24];
                    frames.clear();
                } else if (step == 1) {
                    value = 100;
                } else if (step == 2) {
                    System.arraycopy(data, 0, image, frame * 256, Math.min(256, image.length - frame * 256));
                    frames.add(frame);
                    value = BluetoothPairing.checksum(data);
                } else {
                    value = BluetoothPairing.checksum(image);
                    if (!frames.isEmpty()) { // the app sends the checksum again until it reads this answer
                        System.out.println("pad " + pad + ": took a wallpaper of " + image.length + " bytes in " + frames.size()
                            + " frames, checksum " + Integer.toHexString(value) + " (the app's " + Integer.toHexString(BluetoothPairing.combine(data[0], data[1])) + ")");
                    }
                    frames.clear();
                }
                out.write(new byte[] {0x22, 1, (byte) step, head[3], head[4], 0, (byte) value, (byte) (value >> 8)});
                out.flush();
            }
        } catch (IOException e) {
            // the app closed its socket
        }
    }
}
