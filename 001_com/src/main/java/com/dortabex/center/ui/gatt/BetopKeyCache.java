/*
 * Turns game-controller reports of at least ten bytes into key and stick events. onReport skips a
 * report whose content equals the last one. It then has handleSticks read bytes 4–7 as two stick
 * axis pairs and convertNormalKeys read bytes 1–3 as button bit fields, both comparing against
 * lastJoystickReport before it is replaced. Every event goes out twice: as a
 * "keycode:…^action:…^x:…^y:…#" text through GattController.sendKeyMessage, and as a
 * GattJoystickEvent on BusProvider. START takes ChannelCommandHandler in place of the text. The
 * static rocker flags carry each stick's active state from one report to the next.
 */
package com.dortabex.center.ui.gatt;

import android.util.SparseArray;
import android.view.KeyEvent;

import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.BetopKey;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.GattJoystickEvent;
import com.dortabex.center.tpgbox.GamepadBean;
import com.dortabex.center.utils.ChannelCommandHandler;
import com.dortabex.center.utils.LogUtils2;

import java.util.Arrays;

public class BetopKeyCache {
    /**
     * Baseline that each report is compared against, replaced by onReport after every changed
     * report. Its starting values read as rest. Byte 3 is 15, which bitIndexTable turns into 0,
     * and each stick byte is -128, which handleMotion converts to 0.0. So the first real report
     * only produces events for inputs away from rest.
     */
    private static byte[] lastJoystickReport = {0, 0, 0, 15, -128, -128, -128, -128, 0, 0};
    /**
     * Key code per bit position of report byte 1, indexed by the positions processButtons gets
     * from BitPosTable.
     */
    private static int[] buttonKeyCodes = {
            KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_C,            // 96, 97, 98
            KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_Z,            // 99 , 100, 101
            KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1                                         // 102, 103
    };
    /**
     * Key code per bit position of report byte 2. -10001 and -10002 are used as codes as they
     * stand, the same codes keysByCode labels L3 and R3. The -1 in the last slot makes
     * processButtons ignore that position.
     */
    private static int[] hatKeyCodes = {
            KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_R2, KeyEvent.KEYCODE_BUTTON_SELECT,
            KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_HOME, -10001,
            -10002, -1
    };
    /**
     * Key code per position of report byte 3 after bitIndexTable conversion. The first four slots
     * take the bits that table produces, and the -1 slots are ignored.
     */
    private static int[] dpadKeyCodes = {
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT, 188, 189,
            -1, -1
    };
    // 方向键上报值转换为按位表示
    private static byte[] bitIndexTable = {1, 3, 2, 6, 4, 12, 8, 9, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * BetopKey lookup by key code for the buttons, D-pad, thumb codes and the stick codes 106 and
     * 107; nothing in this class reads it.
     */
    public static SparseArray<BetopKey> keysByCode = new SparseArray<>();
    /**
     * Second lookup over a subset of the same codes, built with 13 as the last argument where
     * keysByCode uses 9 or 11.
     */
    public static SparseArray<BetopKey> keysByCodeAlt = new SparseArray<>();

    static {
        keysByCode.put(KeyEvent.KEYCODE_BUTTON_A, new BetopKey(KeyEvent.KEYCODE_BUTTON_A, "KEY_A", "A", 11));
        keysByCode.put(KeyEvent.KEYCODE_BUTTON_B, new BetopKey(KeyEvent.KEYCODE_BUTTON_B, "KEY_B", "B", 11));
        keysByCode.put(KeyEvent.KEYCODE_BUTTON_X, new BetopKey(KeyEvent.KEYCODE_BUTTON_X, "KEY_X", "X", 11));
        keysByCode.put(KeyEvent.KEYCODE_BUTTON_Y, new BetopKey(KeyEvent.KEYCODE_BUTTON_Y, "KEY_Y", "Y", 11));
        keysByCode.put(KeyEvent.KEYCODE_BUTTON_L1, new BetopKey(KeyEvent.KEYCODE_BUTTON_L1, "KEY_L1", "L1", 11));
        keysByCode.put(KeyEvent.KEYCODE_BUTTON_L2, new BetopKey(KeyEvent.KEYCODE_BUTTON_L2, "KEY_L2", "L2", 11));
        keysByCode.put(KeyEvent.KEYCODE_BUTTON_R1, new BetopKey(KeyEvent.KEYCODE_BUTTON_R1, "KEY_R1", "R1", 11));
        keysByCode.put(KeyEvent.KEYCODE_BUTTON_R2, new BetopKey(KeyEvent.KEYCODE_BUTTON_R2, "KEY_R2", "R2", 11));

        keysByCode.put(KeyEvent.KEYCODE_BUTTON_C, new BetopKey(KeyEvent.KEYCODE_BUTTON_C, "KEY_C", "C", 9));
        keysByCode.put(188, new BetopKey(188, "KEY_D", "D", 9));
        keysByCode.put(KeyEvent.KEYCODE_BUTTON_Z, new BetopKey(KeyEvent.KEYCODE_BUTTON_Z, "KEY_Z", "Z", 9));
        keysByCode.put(189, new BetopKey(189, "KEY_ATTACK", "ATTACK", 9));
        keysByCode.put(KeyEvent.KEYCODE_DPAD_LEFT, new BetopKey(KeyEvent.KEYCODE_DPAD_LEFT, "KEY_LEFT", "LEFT", 9));
        keysByCode.put(KeyEvent.KEYCODE_DPAD_RIGHT, new BetopKey(KeyEvent.KEYCODE_DPAD_RIGHT, "KEY_RIGHT", "RIGHT", 9));
        keysByCode.put(KeyEvent.KEYCODE_DPAD_UP, new BetopKey(KeyEvent.KEYCODE_DPAD_UP, "KEY_UP", "UP", 9));
        keysByCode.put(KeyEvent.KEYCODE_DPAD_DOWN, new BetopKey(KeyEvent.KEYCODE_DPAD_DOWN, "KEY_DOWN", "DOWN", 9));
        keysByCode.put(-10001, new BetopKey(-10001, "KEY_THUMB_L", "L3", 9));
        keysByCode.put(-10002, new BetopKey(-10002, "KEY_THUMB_R", "R3", 9));
        keysByCode.put(KeyEvent.KEYCODE_BUTTON_SELECT, new BetopKey(KeyEvent.KEYCODE_BUTTON_SELECT, "KEY_SELECT", "BACK", 9));

        keysByCode.put(106, new BetopKey(106, "ROCKET_L", "ROCKET_L", 0));
        keysByCode.put(107, new BetopKey(107, "ROCKET_R", "ROCKET_R", 0));

        keysByCodeAlt.put(KeyEvent.KEYCODE_DPAD_LEFT, new BetopKey(KeyEvent.KEYCODE_DPAD_LEFT, "KEY_LEFT", "LEFT", 13));
        keysByCodeAlt.put(KeyEvent.KEYCODE_DPAD_RIGHT, new BetopKey(KeyEvent.KEYCODE_DPAD_RIGHT, "KEY_RIGHT", "RIGHT", 13));
        keysByCodeAlt.put(KeyEvent.KEYCODE_DPAD_UP, new BetopKey(KeyEvent.KEYCODE_DPAD_UP, "KEY_UP", "UP", 13));
        keysByCodeAlt.put(KeyEvent.KEYCODE_DPAD_DOWN, new BetopKey(KeyEvent.KEYCODE_DPAD_DOWN, "KEY_DOWN", "DOWN", 13));
        keysByCodeAlt.put(KeyEvent.KEYCODE_BUTTON_L1, new BetopKey(KeyEvent.KEYCODE_BUTTON_L1, "KEY_L1", "L1", 13));
        keysByCodeAlt.put(KeyEvent.KEYCODE_BUTTON_L2, new BetopKey(KeyEvent.KEYCODE_BUTTON_L2, "KEY_L2", "L2", 13));
        keysByCodeAlt.put(-10001, new BetopKey(-10001, "KEY_THUMB_L", "L3", 13));
        keysByCodeAlt.put(KeyEvent.KEYCODE_BUTTON_R1, new BetopKey(KeyEvent.KEYCODE_BUTTON_R1, "KEY_R1", "R1", 13));
        keysByCodeAlt.put(KeyEvent.KEYCODE_BUTTON_R2, new BetopKey(KeyEvent.KEYCODE_BUTTON_R2, "KEY_R2", "R2", 13));
        keysByCodeAlt.put(-10002, new BetopKey(-10002, "KEY_THUMB_R", "R3", 13));

        keysByCodeAlt.put(106, new BetopKey(106, "ROCKET_L", "ROCKET_L", 0));
    }

    /**
     * Emits button edges for bytes 1–3 against lastJoystickReport without moving that baseline,
     * which only onReport updates. Calling this directly twice with the same array therefore
     * repeats the same edges. Any exception, such as from an array shorter than four bytes, is
     * logged and swallowed.
     */
    public static void convertNormalKeys(byte[] communication) {
        try {
            if (communication[1] != lastJoystickReport[1]) {
                processButtons(buttonKeyCodes, communication[1], lastJoystickReport[1]);
            }
            if (communication[2] != lastJoystickReport[2]) {
                processButtons(hatKeyCodes, communication[2], lastJoystickReport[2]);
            }
            if (communication[3] != lastJoystickReport[3]) {
                // bitIndexTable has 16 entries, so only unsigned values 0–15 may index it; masking
                // with 0xff also keeps a negative byte from being used as an index. When either
                // side is out of range, the raw bytes are compared bit by bit instead.
                if ((communication[3] & 0xff) >= bitIndexTable.length || (lastJoystickReport[3] & 0xff) >= bitIndexTable.length) {
                     processButtons(dpadKeyCodes, communication[3], lastJoystickReport[3]);
                } else {
                    // Example: going from the resting 15 to 1, the table gives 0 and 3, so two
                    // D-pad positions change at once and both get action 0. Going on from 1 to 2
                    // gives 3 to 2, so only one position changes and it gets action 1.
                    processButtons(dpadKeyCodes, bitIndexTable[communication[3]], bitIndexTable[lastJoystickReport[3]]);
                }
            }
        } catch (Exception ex) {
            LogUtils2.logError("convertNormalKey err=" + ex);
        }
    }

    /**
     * Every button and stick event from this class is logged and posted through here.
     */
    private static void postEvent(GamepadBean b) {
        LogUtils2.logDebug("GamepadBean###", ""+b.getKeyCode());
        BusProvider.post(new GattJoystickEvent(b));
    }

    /**
     * Sends one event per changed position. The two bytes are XORed, BitPosTable.bitPositions
     * lists the positions of the differing bits, and BitPosTable.bitMasks[p] tests the new byte.
     * The result is action 0 when that bit is now set and action 1 when it is now clear. keyTable
     * needs a slot for every position that can come back; each table here has 8.
     */
    private static void processButtons(int[] keyTable, byte currentButtons, byte lastButtons) {
        // Bytes sign-extend in XOR, so the mask is what keeps the index in 0–255. For example,
        // 0x00 against (byte)0x80 XORs to -128, which is masked to 128.
        int diffByte = (lastButtons ^ currentButtons) & 0x000000ff;
        byte[] pos = BitPosTable.bitPositions[diffByte];
        for (byte p : pos) {
            int keycode = keyTable[p];
            if (keycode != -1) {
                byte currentButton = (byte) (BitPosTable.bitMasks[p] & currentButtons);
                LogUtils2.logDebug("log_d###11", ""+keycode);
                if (currentButton == 0) {
                    // KEYCODE_BUTTON_START goes to ChannelCommandHandler instead
                    // of GattController but is still posted to the bus.
                    if (keycode == KeyEvent.KEYCODE_BUTTON_START) {
                        ChannelCommandHandler.onSuspendBallTouch(keycode, 1);
                    } else {
                        GattController.getInstance().sendKeyMessage("keycode:" + keycode + "^action:" + 1 + "^x:" + 0 + "^y:" + 0 + "#");
                    }
                    postEvent(new GamepadBean().action(1).keyCode(keycode));
                } else {
                    if (keycode == KeyEvent.KEYCODE_BUTTON_START) {
                        ChannelCommandHandler.onSuspendBallTouch(keycode, 0);
                    } else {
                        GattController.getInstance().sendKeyMessage("keycode:" + keycode + "^action:" + 0 + "^x:" + 0  + "^y:" + 0  + "#");
                    }
                    postEvent(new GamepadBean().action(0).keyCode(keycode));
                }
            }
        }
    }

    /**
     * Entry point for a raw report. Arrays under ten bytes, and arrays equal in content to the
     * previous report, are ignored. Exceptions are printed, not thrown.
     */
    public static void onReport(byte[] communication) {
        try {

            if (communication.length >= 10) {
                if (!Arrays.equals(lastJoystickReport, communication)) {
                    handleSticks(communication);
                    convertNormalKeys(communication);
                    // Must come after both handlers, since they compare against the previous
                    // report.
                    lastJoystickReport = communication;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bytes 4 and 5 are the left stick's x and y, and bytes 6 and 7 the right stick's. A stick is
     * handled only when one of its two bytes changed, so a stick that has not moved sends nothing.
     */
    public static void handleSticks(byte[] communication) {
        LogUtils2.logDebug("####", "####");
        if (communication[4] != lastJoystickReport[4] || communication[5] != lastJoystickReport[5]) {
            handleMotion(true, communication[4] , communication[5]);
        }
        if (communication[6] != lastJoystickReport[6] || communication[7] != lastJoystickReport[7]) {
            handleMotion(false, communication[6], communication[7]);
        }
    }

    /**
     * True from a stick's first accepted position until it returns to exactly 0,0. This decides
     * whether handleMotion sends a start, a move or an end.
     */
    private static boolean rockerLActive = false;
    private static boolean rockerRActive = false;

    // 摇杆原始值换算到[-1,1]，开关打开时做归一化和死区处理
    public static void handleMotion(boolean isRockerL, int x, int y) {
        // Left stick branch. The byte is read as unsigned and recentred around 128: a value v of
        // 0–127 becomes v-128, and a negative byte (128–255 unsigned) becomes v+128. Unsigned 128
        // (byte -128) gives 0.0, unsigned 255 (byte -1) gives 127/128 ≈ 0.992, and unsigned 0
        // gives -1.0.
        if (isRockerL) {
            if (x >= 0) {
                x = x - 128;
            } else {
                x = x + 128;
            }
            float defaultX = x / 128.0f;

            if (y >= 0) {
                y = y - 128;
            } else {
                y = y + 128;
            }
            float defaultY = y / 128.0f;

            // The vector is only shaped when AppState.isFirstLaunch is set, with
            // AppState.scaleFactor as the dead-zone radius for r, its length. Without the flag,
            // the recentred values go straight into the events.
            if (AppState.isFirstLaunch) {
                float r = (float) Math.sqrt(Math.pow(defaultX, 2) + Math.pow(defaultY, 2));
                // Points outside the unit circle are pulled onto it: x = y = -1.0 has r ≈ 1.414
                // and becomes about -0.707, -0.707.
                if (r > 1.0f) {
                    defaultX = defaultX / r;
                    defaultY = defaultY / r;
                } else if (r <= AppState.scaleFactor) {
                    if (rockerLActive) {
                        defaultX = 0.0f;
                        defaultY = 0.0f;
                    } else {
                        return;
                    }
                } else {
                    // Between the dead zone and the rim, the length is remapped from (scaleFactor,
                    // 1] to (0, 1]. On an axis, the sign decides whether scaleFactor is subtracted
                    // or added. With scaleFactor 0.2, y = 0.6 gives (0.6 - 0.2) / 0.8 = 0.5, and y
                    // = -0.6 gives -0.5.
                    if (defaultX == 0.0f) {
                        if (defaultY > 0) {
                            defaultY = (defaultY - AppState.scaleFactor) / (1.0f - AppState.scaleFactor);
                        } else {
                            defaultY = (defaultY + AppState.scaleFactor) / (1.0f - AppState.scaleFactor);
                        }
                    } else if (defaultY == 0.0f) {
                        if (defaultX > 0) {
                            defaultX = (defaultX - AppState.scaleFactor) / (1.0f - AppState.scaleFactor);
                        } else {
                            defaultX = (defaultX + AppState.scaleFactor) / (1.0f - AppState.scaleFactor);
                        }
                    } else {
                        // Off the axes, both parts are scaled by the same factor, (r -
                        // scaleFactor) / (1 - scaleFactor) / r, so the direction is kept and only
                        // the length changes.
                        defaultX = (r - AppState.scaleFactor) / (1.0f - AppState.scaleFactor) * defaultX / r;
                        defaultY = (r - AppState.scaleFactor) / (1.0f - AppState.scaleFactor) * defaultY / r;
                    }
                }
            }
            LogUtils2.logDebug("handlerGattMotionEvent", "x:" + defaultX + " y:" + defaultY + " isRockerL:" + rockerLActive);
            // Events for code 106. With the stick active, exactly 0,0 ends it with action 1 and
            // clears the flag, and any other value is action 2. An inactive stick gets action 0
            // followed at once by action 2 with the current values.
            if (rockerLActive) {
                if (defaultX == 0.0f && defaultY == 0.0f) {
                    rockerLActive = false;
                    GattController.getInstance().sendKeyMessage("keycode:" + 106 + "^action:"+1+"^x:" + defaultX + "^y:" + defaultY + "#");
                    GamepadBean b = new GamepadBean().keyCode(106).action(1).motion(defaultX, defaultY);
                    postEvent(b);
                } else {
                    GattController.getInstance().sendKeyMessage("keycode:" + 106 + "^action:"+2+"^x:" + defaultX + "^y:" + defaultY + "#");
                    GamepadBean b = new GamepadBean().keyCode(106).action(2).motion(defaultX, defaultY);
                    postEvent(b);
                }
            } else {
                rockerLActive = true;
                // The start text carries 0,0, while the bean built next carries the current
                // values.
                GattController.getInstance().sendKeyMessage("keycode:" + 106 + "^action:"+0+"^x:" + 0 + "^y:" + 0 + "#");
                GamepadBean b = new GamepadBean().keyCode(106).action(0).motion(defaultX, defaultY);
                postEvent(b);
                GattController.getInstance().sendKeyMessage("keycode:" + 106 + "^action:"+2+"^x:" + defaultX + "^y:" + defaultY + "#");
                b = new GamepadBean().keyCode(106).action(2).motion(defaultX, defaultY);
                postEvent(b);
            }
        } else {
            // Right stick branch with the same recentring: unsigned 192 (byte -64) becomes 64,
            // i.e. 0.5.
            if (x >= 0) {
                x = x - 128;
            } else {
                x = x + 128;
            }
            float defaultX = x / 128.0f;

            if (y >= 0) {
                y = y - 128;
            } else {
                y = y + 128;
            }
            float defaultY = y / 128.0f;

            float r = (float) Math.sqrt(Math.pow(defaultX, 2) + Math.pow(defaultY, 2));

            if (AppState.isFirstLaunch) {
                if (r > 1.0f) {
                    defaultX = defaultX / r;
                    defaultY = defaultY / r;
                } else if (r <= AppState.scaleFactor) {
                    if (rockerRActive) {
                        defaultX = 0.0f;
                        defaultY = 0.0f;
                    } else {
                        return;
                    }
                } else {
                    if (defaultX == 0.0f) {
                        if (defaultY > 0) {
                            defaultY = (defaultY - AppState.scaleFactor) / (1.0f - AppState.scaleFactor);
                        } else {
                            defaultY = (defaultY + AppState.scaleFactor) / (1.0f - AppState.scaleFactor);
                        }
                    } else if (defaultY == 0.0f) {
                        if (defaultX > 0) {
                            defaultX = (defaultX - AppState.scaleFactor) / (1.0f - AppState.scaleFactor);
                        } else {
                            defaultX = (defaultX + AppState.scaleFactor) / (1.0f - AppState.scaleFactor);
                        }
                    } else {
                        defaultX = (r - AppState.scaleFactor) / (1.0f - AppState.scaleFactor) * defaultX / r;
                        defaultY = (r - AppState.scaleFactor) / (1.0f - AppState.scaleFactor) * defaultY / r;
                    }
                }
            }
            LogUtils2.logDebug("handlerGattMotionEvent", "x:" + defaultX + " y:" + defaultY);
            // Same start, move and end sequence as the left stick, with code 107 and
            // rockerRActive.
            if (rockerRActive) {
                if (defaultX == 0.0f && defaultY == 0.0f) {
                    rockerRActive = false;
                    GattController.getInstance().sendKeyMessage("keycode:" + 107 + "^action:"+1+"^x:" + defaultX + "^y:" + defaultY + "#");
                    GamepadBean b = new GamepadBean().keyCode(107).action(1).motion(defaultX, defaultY);
                    postEvent(b);
                } else {
                    GattController.getInstance().sendKeyMessage("keycode:" + 107 + "^action:"+2+"^x:" + defaultX + "^y:" + defaultY + "#");
                    GamepadBean b = new GamepadBean().keyCode(107).action(2).motion(defaultX, defaultY);
                    postEvent(b);
                }
            } else {
                rockerRActive = true;
                // Here both the start text and its bean carry 0,0.
                GattController.getInstance().sendKeyMessage("keycode:" + 107 + "^action:"+0+"^x:0" + "^y:0" + "#");
                GamepadBean b = new GamepadBean().keyCode(107).action(0).motion(0.0f, 0.0f);
                postEvent(b);
                GattController.getInstance().sendKeyMessage("keycode:" + 107 + "^action:"+2+"^x:" + defaultX + "^y:" + defaultY + "#");
                b = new GamepadBean().keyCode(107).action(2).motion(defaultX, defaultY);
                postEvent(b);
            }
        }
    }

}
