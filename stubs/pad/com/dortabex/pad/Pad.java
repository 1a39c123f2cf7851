/*
 * A plain stand-in for a game pad connected to the phone (a device, not rebuilt). It plays the
 * input device that the injection server reads (input/PadReader): in its folder it writes
 * "devices", the pad's entry in the device list as the phone's `getevent -p` prints it (its name,
 * the ranges of its sticks, triggers and hat), and "event0", a FIFO that carries its Linux input
 * events (struct input_event) as /dev/input/eventN does. The server reads it when started with
 * -Dinject.devices=<folder>/devices.
 *
 * Run: java stubs/pad/com/dortabex/pad/Pad.java <folder> "<pad name>", then one command a line:
 *   down A, up A    the buttons A B C X Y Z L1 R1 SELECT START THUMBL THUMBR, the hat's UP DOWN
 *                   LEFT RIGHT and the triggers L2 R2
 *   stick L x y     the left (L) or right (R) stick, x and y from -1 to 1 (0 0 lets it go)
 */
package com.dortabex.pad;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class Pad implements AutoCloseable {
    private static final List<String> BUTTONS = Arrays.asList("A", "B", "C", "X", "Y", "Z", "L1", "R1",
            "SELECT", "START", "THUMBL", "THUMBR");
    private static final int[] BUTTON_CODES = {0x130, 0x131, 0x132, 0x133, 0x134, 0x135, 0x136, 0x137,
            0x13a, 0x13b, 0x13d, 0x13e};
    private static final List<String> HAT = Arrays.asList("LEFT", "RIGHT", "UP", "DOWN");
    // the struct's size in a 64-bit process: a timeval of two longs, type, code, value
    private static final int EVENT_SIZE = System.getProperty("os.arch", "").contains("64") ? 24 : 16;
    private final File devices;
    private final File fifo;
    private final RandomAccessFile events;

    public Pad(File folder, String name) throws IOException, InterruptedException {
        folder.mkdirs();
        devices = new File(folder, "devices");
        fifo = new File(folder, "event0");
        fifo.delete();
        if (new ProcessBuilder("mkfifo", fifo.getPath()).inheritIO().start().waitFor() != 0) {
            throw new IOException("mkfifo " + fifo);
        }
        // read and write: the open does not wait for a reader, and the reader never meets the end
        events = new RandomAccessFile(fifo, "rw");
        StringBuilder list = new StringBuilder("add device 1: " + fifo.getAbsolutePath() + "\n  name:     \"" + name
                + "\"\n  events:\n    KEY (0001):");
        for (int code : BUTTON_CODES) {
            list.append(String.format(" %04x ", code));
        }
        list.append("\n    ABS (0003):");
        // X, Y, Z, RZ the sticks; GAS, BRAKE the triggers; HAT0X, HAT0Y
        for (int axis : new int[]{0x00, 0x01, 0x02, 0x05, 0x09, 0x0a, 0x10, 0x11}) {
            boolean hat = axis >= 0x10;
            list.append(String.format(" %04x  : value %d, min %d, max %d, fuzz 0, flat 0, resolution 0\n               ",
                    axis, axis < 0x09 ? 128 : 0, hat ? -1 : 0, hat ? 1 : 255));
        }
        Files.write(devices.toPath(), (list.toString().trim() + "\n  input props:\n    <none>\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One command (see above), sent as the pad's events of one report.
     */
    public void send(String command) throws IOException {
        String[] words = command.trim().split("\\s+");
        boolean down = words[0].equals("down");
        if (words.length == 4 && words[0].equals("stick") && (words[1].equals("L") || words[1].equals("R"))) {
            boolean left = words[1].equals("L");
            write(3, left ? 0x00 : 0x02, Math.round((Float.parseFloat(words[2]) + 1) * 127.5f));
            write(3, left ? 0x01 : 0x05, Math.round((Float.parseFloat(words[3]) + 1) * 127.5f));
        } else if (words.length == 2 && (down || words[0].equals("up")) && HAT.contains(words[1])) {
            int direction = HAT.indexOf(words[1]);
            write(3, 0x10 + direction / 2, down ? direction % 2 * 2 - 1 : 0);
        } else if (words.length == 2 && (down || words[0].equals("up")) && words[1].matches("[LR]2")) {
            write(3, words[1].equals("L2") ? 0x0a : 0x09, down ? 255 : 0);
        } else if (words.length == 2 && (down || words[0].equals("up")) && BUTTONS.contains(words[1])) {
            write(1, BUTTON_CODES[BUTTONS.indexOf(words[1])], down ? 1 : 0);
        } else {
            throw new IllegalArgumentException("not a pad command: " + command);
        }
        // SYN_REPORT
        write(0, 0, 0);
    }

    private void write(int type, int code, int value) throws IOException {
        long now = System.currentTimeMillis();
        ByteBuffer event = ByteBuffer.allocate(EVENT_SIZE).order(ByteOrder.nativeOrder());
        if (EVENT_SIZE == 24) {
            event.putLong(now / 1000).putLong(now % 1000 * 1000);
        } else {
            event.putInt((int) (now / 1000)).putInt((int) (now % 1000 * 1000));
        }
        event.putShort((short) type).putShort((short) code).putInt(value);
        events.write(event.array());
    }

    /**
     * The pad is unplugged: its entry and its event file go.
     */
    @Override
    public void close() throws IOException {
        devices.delete();
        fifo.delete();
        events.close();
    }

    public static void main(String[] args) throws Exception {
        try (Pad pad = new Pad(new File(args[0]), args[1])) {
            System.out.println("pad \"" + args[1] + "\": " + pad.devices.getAbsolutePath());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                try {
                    pad.send(line);
                    System.out.println("pad: " + line.trim());
                } catch (IllegalArgumentException e) {
                    System.out.println(e.getMessage());
                }
            }
        }
    }
}
