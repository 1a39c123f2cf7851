package com.zennemex.injectmotionevent.input;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.zennemex.injectmotionevent.bean.DeviceInfo;
import com.zennemex.injectmotionevent.core.EventDispatcher;
import com.zennemex.injectmotionevent.util.FileLogger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the Linux input events of the pad that the app names (handleName#, subClass#) and hands
 * its buttons, hat, triggers and sticks to EventDispatcher.inject as the key templates name them:
 * Android's key codes (the thumb buttons -10001 and -10002), action 0 down and 1 up, and the
 * sticks as codes 106 (left) and 107 (right), action 2, x and y from -1 to 1. The pad is found by
 * its name in the device list of {@code getevent -p} (or in the file -Dinject.devices names,
 * written in the same format), which gives its event file and its axes' ranges. The axes are read
 * as Android's generic key layout reads them: X/Y the left stick, Z/RZ the right one, BRAKE/GAS
 * the left and right triggers, HAT0X/HAT0Y the hat. The shell user may read /dev/input.
 */
public class PadReader extends Thread {
    // struct input_event: a timeval of two longs, then type (u16), code (u16) and value (s32)
    private static final int EVENT_SIZE = System.getProperty("os.arch", "").contains("64") ? 24 : 16;
    private static final Pattern ABS = Pattern.compile("([0-9a-f]{4})\\s+: value (-?\\d+), min (-?\\d+), max (-?\\d+)");
    private static final int[] LINUX_KEYS = {0x130, 0x131, 0x132, 0x133, 0x134, 0x135, 0x136, 0x137,
            0x138, 0x139, 0x13a, 0x13b, 0x13d, 0x13e, 0x220, 0x221, 0x222, 0x223};
    private static final int[] KEY_CODES = {KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B,
            KeyEvent.KEYCODE_BUTTON_C, KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_Z,
            KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_R2,
            KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_START, -10001, -10002,
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT};
    private static final int ABS_GAS = 0x09, ABS_BRAKE = 0x0a, ABS_HAT0X = 0x10, ABS_HAT0Y = 0x11;
    private static volatile PadReader current;

    private final DeviceInfo info = new DeviceInfo();
    private final int[] min = new int[64];
    private final int[] max = new int[64];
    // each axis from -1 to 1
    private final float[] axes = new float[64];
    private boolean leftMoved;
    private boolean rightMoved;
    // the keys and sticks this reader holds down, let go when another reader takes over
    private final Set<Integer> held = new HashSet<>();

    private PadReader(String name) {
        super("PadReader");
        info.name = name;
        setDaemon(true);
    }

    /**
     * Reads the pad of this name from now on; an empty name stops the reading. The reader it
     * replaces lets go what its pad holds and injects nothing more.
     */
    public static synchronized void open(String name) {
        if (current != null && current.info.name.equals(name)) {
            return;
        }
        PadReader old = current;
        current = TextUtils.isEmpty(name) ? null : new PadReader(name);
        if (old != null) {
            for (int keycode : old.held.toArray(new Integer[0])) {
                old.inject(keycode, keycode == 106 || keycode == 107 ? 2 : 1, 0, 0);
            }
        }
        if (current != null) {
            current.start();
        }
    }

    @Override
    public void run() {
        while (current == this) {
            String path = find();
            if (path != null) {
                FileLogger.logInfo("PadReader " + info.name + ": " + path);
                try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
                    ByteBuffer event = ByteBuffer.allocate(EVENT_SIZE).order(ByteOrder.nativeOrder());
                    while (current == this) {
                        in.readFully(event.array());
                        // open() replaces the reader under the same lock
                        synchronized (PadReader.class) {
                            if (current == this) {
                                onEvent(event.getShort(EVENT_SIZE - 8), event.getShort(EVENT_SIZE - 6) & 0xffff, event.getInt(EVENT_SIZE - 4));
                            }
                        }
                    }
                } catch (IOException e) {
                    FileLogger.logInfo("PadReader " + info.name + ": " + e);
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * The pad's event file, its axes' ranges and places noted; null while no device has its name.
     */
    private String find() {
        String file = System.getProperty("inject.devices");
        try (BufferedReader list = new BufferedReader(new InputStreamReader(file != null ? new FileInputStream(file)
                : Runtime.getRuntime().exec("getevent -p").getInputStream()))) {
            String path = null;
            boolean named = false;
            String line;
            while ((line = list.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("add device")) {
                    if (named) {
                        break;
                    }
                    path = line.substring(line.indexOf(": ") + 2);
                } else if (line.startsWith("name:")) {
                    named = line.substring(5).trim().equals("\"" + info.name + "\"");
                } else if (named) {
                    Matcher abs = ABS.matcher(line);
                    if (abs.find()) {
                        int axis = Integer.parseInt(abs.group(1), 16);
                        min[axis] = Integer.parseInt(abs.group(3));
                        max[axis] = Integer.parseInt(abs.group(4));
                        axes[axis] = scale(axis, Integer.parseInt(abs.group(2)));
                    }
                }
            }
            return named ? path : null;
        } catch (IOException e) {
            FileLogger.logInfo("PadReader devices: " + e);
            return null;
        }
    }

    private float scale(int axis, int value) {
        return 2f * (value - min[axis]) / (max[axis] - min[axis]) - 1;
    }

    private void onEvent(int type, int code, int value) {
        if (type == 1 && value != 2) {
            // EV_KEY: 1 pressed, 0 released, 2 the key's auto repeat
            for (int i = 0; i < LINUX_KEYS.length; i++) {
                if (LINUX_KEYS[i] == code) {
                    inject(KEY_CODES[i], value == 1 ? 0 : 1, 0, 0);
                }
            }
        } else if (type == 3 && code < axes.length && max[code] > min[code]) {
            // EV_ABS
            float old = axes[code];
            float now = scale(code, value);
            axes[code] = now;
            if (code == ABS_HAT0X || code == ABS_HAT0Y) {
                int[] keys = code == ABS_HAT0X ? new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT}
                        : new int[]{KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN};
                int was = Math.round(old);
                int is = Math.round(now);
                if (was != is && was != 0) {
                    inject(keys[(was + 1) / 2], 1, 0, 0);
                }
                if (was != is && is != 0) {
                    inject(keys[(is + 1) / 2], 0, 0, 0);
                }
            } else if (code == ABS_GAS || code == ABS_BRAKE) {
                // pressed from half way
                if ((old >= 0) != (now >= 0)) {
                    inject(code == ABS_BRAKE ? KeyEvent.KEYCODE_BUTTON_L2 : KeyEvent.KEYCODE_BUTTON_R2, now >= 0 ? 0 : 1, 0, 0);
                }
            } else {
                leftMoved |= code == 0 || code == 1;
                rightMoved |= code == 2 || code == 5;
            }
        } else if (type == 0 && code == 0) {
            // SYN_REPORT: the sticks' places of this report
            if (leftMoved) {
                inject(106, 2, axes[0], axes[1]);
            }
            if (rightMoved) {
                inject(107, 2, axes[2], axes[5]);
            }
            leftMoved = false;
            rightMoved = false;
        }
    }

    private void inject(int keycode, int action, float x, float y) {
        if (action == 0 || action == 2 && (x != 0 || y != 0)) {
            held.add(keycode);
        } else {
            held.remove(keycode);
        }
        EventDispatcher.getInstance().inject(info, keycode, action, x, y);
    }
}
