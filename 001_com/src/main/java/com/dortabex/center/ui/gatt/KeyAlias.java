/*
 * Decodes keyboard and mouse reports into key, mouse-move and side-button events. handleReport
 * tells the two formats apart by length. 13-byte reports hold a modifier bit field, six key-code
 * slots, a bit field of mouse keys, an x/y delta and a side-button byte; 20-byte reports hold the
 * modifier byte plus a key bit map, then the delta and side byte. Changes are found against
 * lastKeyboardReport or lastExtendedReport, with bit fields going through processKeys and slots
 * through processChangedKeys, both looking codes up in keyCodeTable or modifierKeyCodes. Each
 * event is sent as text through GattController.sendKeyMessage and posted as a GattKeyboardEvent,
 * except 0x2334, which goes to ChannelCommandHandler only.
 */
package com.dortabex.center.ui.gatt;

import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.GattKeyboardEvent;
import com.dortabex.center.tpgbox.GamepadBean;
import com.dortabex.center.utils.ChannelCommandHandler;

import java.util.HashMap;
import java.util.Map;

public class KeyAlias {
    
    /**
     * Baselines for the two formats, each as long as its report so equalRange can compare them.
     * handleReport replaces them with every report of that length, changed or not.
     */
    private static byte[] lastKeyboardReport = {1, 0 , 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static byte[] lastExtendedReport = {1, 0 , 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * 修饰键按位转换为键盘键: L_Ctrl L_Shift L_Alt L_Win R_Ctrl R_Shift R_Alt R_Win
     */
    private static int[] modifierKeyCodes = {0x71, 0x3b, 0x39, 0xab,
            0x72, 0x3c, 0x3a, 0x233c};

    /**
     *
     *   常用键和功能键按位转换为键盘键
     */
    private static int[] keyCodeTable = {
            0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff,   // 0, 1, 2, 3
            0x1d, 0x1e, 0x1f, 0x20, 0x21, 0x22, 0x23, 0x24,
            0x25, 0x26, 0x27, 0x28, 0x29, 0x2a, 0x2b, 0x2c,   // 4, 5, 6, 7, 8, 9, A, B, C, D, E, F, 10, 11, 12, 13
            0x2d, 0x2e, 0x2f, 0x30, 0x31, 0x32, 0x33, 0x34,
            0x35, 0x36, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d,   // 14, 15, 16, 17, 18, 19, 1A, 1B, 1C, 1D, 1E, 1F, 20, 21, 22, 23
            0x0e, 0x0f, 0x10, 0x07, 0x42, 0x6f, 0x43, 0x3d,
            0x3e, 0x45, 0x46, 0x47, 0x48, 0x49, 0xffffffff, 0x4a, // 24, 25, 26, 27, 28, 29, 2A, 2B, 2C, 2D, 2E, 2F, 30, 31, 32, 33
            0x4b, 0x44, 0x37, 0x38, 0x4c, 0x73, 0x83, 0x84,
            0x85, 0x86, 0x87, 0x88, 0x89, 0x8a, 0x8b, 0x8c,  // 34, 35, 36, 37, 38, 39, 3A, 3B, 3C, 3D, 3E, 3F, 40, 41, 42, 43
            0x8d, 0x8e, 0x78, 0x74, 0x79, 0x7c, 0x7a, 0x5c,
            0x70, 0x7b, 0x5d, 0x16, 0x15, 0x14, 0x13, 0x8f,  // 44, 45, 46, 47, 48, 49, 4A, 4B, 4C, 4D, 4E, 4F, 50, 51, 52, 53
            0x9a, 0x9b, 0x9c, 0x9d, 0xa0, 0x91, 0x92, 0x93,
            0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x90, 0x9e,  // 54, 55, 56, 57, 58, 59, 5A, 5B, 5C, 5D, 5E, 5F, 60, 61, 62, 63
            0xffffffff, 0x2334, 0xffffffff, 0xffffffff, 0x232e, 0x232f, 0x2333, 0x2335, // 64, 65, 66, 67, 68, 69, 6A, 6B,
            0x2336, 0x2337, 0x2338, 0x2339      // 6C, 6D, 6E, 6F
    };

    /**
     * Display labels by key code for the table values and the mouse codes. Nothing in this class
     * reads it, and some codes used above, such as 0x2333 or 0x2337, have no label.
     */
    public static Map<Integer, String> keyNames = new HashMap<>();
    /**
     * Label-to-code strings for punctuation and numpad operators. Each string is the decimal form
     * of the code keyNames gives the same label: ',' is 0x37 there and "55" here.
     */
    public static Map<String, String> nameToHidCode = new HashMap<>();
    /**
     * Inverse of nameToHidCode, entry for entry.
     */
    public static Map<String, String> hidCodeToName = new HashMap<>();

    static {
        keyNames.put(0x07, "0");
        keyNames.put(0x08, "1");
        keyNames.put(0x09, "2");
        keyNames.put(0x0a, "3");
        keyNames.put(0x0b, "4");
        keyNames.put(0x0c, "5");
        keyNames.put(0x0d, "6");
        keyNames.put(0x0e, "7");
        keyNames.put(0x0f, "8");
        keyNames.put(0x10, "9");

        keyNames.put(0x1d, "A");
        keyNames.put(0x1e, "B");
        keyNames.put(0x1f, "C");
        keyNames.put(0x20, "D");
        keyNames.put(0x21, "E");
        keyNames.put(0x22, "F");
        keyNames.put(0x23, "G");
        keyNames.put(0x24, "H");
        keyNames.put(0x25, "I");
        keyNames.put(0x26, "J");
        keyNames.put(0x27, "K");
        keyNames.put(0x28, "L");
        keyNames.put(0x29, "M");
        keyNames.put(0x2a, "N");
        keyNames.put(0x2b, "O");
        keyNames.put(0x2c, "P");
        keyNames.put(0x2d, "Q");
        keyNames.put(0x2e, "R");
        keyNames.put(0x2f, "S");
        keyNames.put(0x30, "T");
        keyNames.put(0x31, "U");
        keyNames.put(0x32, "V");
        keyNames.put(0x33, "W");
        keyNames.put(0x34, "X");
        keyNames.put(0x35, "Y");
        keyNames.put(0x36, "Z");

        keyNames.put(0x42, "Enter");
        keyNames.put(0x6f, "Esc");
        keyNames.put(0x43, "Del");
        keyNames.put(0x3d, "Tab");
        keyNames.put(0x73, "Caps");

        keyNames.put(0x3b, "L_Shift");
        keyNames.put(0x71, "L_Ctrl");
        keyNames.put(0xab, "L_Win");
        keyNames.put(0x39, "L_Alt");
        keyNames.put(0x3c, "R_Shift");
        keyNames.put(0x72, "R_Ctrl");
        keyNames.put(0x233c, "R_Win");
        keyNames.put(0x3a, "R_Alt");

        keyNames.put(0x3e, "Space");
        keyNames.put(0x45, "-");
        keyNames.put(0x46, "=");
        keyNames.put(0x47, "[");
        keyNames.put(0x48, "]");
        keyNames.put(0x49, "\\");
        keyNames.put(0x4a, ";");
        keyNames.put(0x4b, "'");
        keyNames.put(0x37, ",");
        keyNames.put(0x38, ".");
        keyNames.put(0x4c, "/");

        keyNames.put(0x232d, "Key_Mouse_Move");
        keyNames.put(0x232e, "Key_Mouse_Left");
        keyNames.put(0x232f, "Key_Mouse_Right");
        keyNames.put(0x2332, "Key_Keyboard_Dir");
        keyNames.put(0x2330, "Key_Mouse_Rocker");
        keyNames.put(0x2334, "Key_Keyboard_Right");
        keyNames.put(0x2331, "Key_Keyboard_Temp");
        keyNames.put(0x2335, "Key_Mouse_Pagedown");
        keyNames.put(0x2336, "Key_Mouse_Pageup");
        keyNames.put(0x233a, "Key_Mouse_Side1");
        keyNames.put(0x233b, "Key_Mouse_Side2");

        keyNames.put(0x83, "F1");
        keyNames.put(0x84, "F2");
        keyNames.put(0x85, "F3");
        keyNames.put(0x86, "F4");
        keyNames.put(0x87, "F5");
        keyNames.put(0x88, "F6");
        keyNames.put(0x89, "F7");
        keyNames.put(0x8a, "F8");
        keyNames.put(0x8b, "F9");
        keyNames.put(0x8c, "F10");
        keyNames.put(0x8d, "F11");
        keyNames.put(0x8e, "F12");

        keyNames.put(0x78, "Prtsc");
        keyNames.put(0x74, "Scrlk");
        keyNames.put(0x79, "Pause");
        keyNames.put(0x7c, "Insert");
        keyNames.put(0x7a, "Home");
        keyNames.put(0x5c, "PgUp");
        keyNames.put(0x70, "Forward_Del");
        keyNames.put(0x7b, "End");
        keyNames.put(0x5d, "PgDn");
        keyNames.put(0x16, "→");
        keyNames.put(0x15, "←");
        keyNames.put(0x13, "↑");
        keyNames.put(0x14, "↓");

        keyNames.put(0x9a, "Num/");
        keyNames.put(0x9b, "Num*");
        keyNames.put(0x9c, "Num-");
        keyNames.put(0x9d, "Num+");
        keyNames.put(0xa0, "NumEnter");
        keyNames.put(0x8f, "NumLock");

        keyNames.put(0x91, "Num1");
        keyNames.put(0x92, "Num2");
        keyNames.put(0x93, "Num3");
        keyNames.put(0x94, "Num4");
        keyNames.put(0x95, "Num5");
        keyNames.put(0x96, "Num6");
        keyNames.put(0x97, "Num7");
        keyNames.put(0x98, "Num8");
        keyNames.put(0x99, "Num9");
        keyNames.put(0x90, "Num0");
        keyNames.put(0x9e, "Num.");
        
        nameToHidCode.put(",", "55");
        nameToHidCode.put(".", "56");
        nameToHidCode.put("-", "69");
        nameToHidCode.put("=", "70");
        nameToHidCode.put("[", "71");
        nameToHidCode.put("]", "72");
        nameToHidCode.put(";", "74");
        nameToHidCode.put("'", "75");
        nameToHidCode.put("/", "76");
        nameToHidCode.put("\\", "73");
        nameToHidCode.put("Num/", "154");
        nameToHidCode.put("Num*", "155");
        nameToHidCode.put("Num-", "156");
        nameToHidCode.put("Num+", "157");
        
        hidCodeToName.put("55", ",");
        hidCodeToName.put("56", ".");
        hidCodeToName.put("69", "-");
        hidCodeToName.put("70", "=");
        hidCodeToName.put("71", "[");
        hidCodeToName.put("72", "]");
        hidCodeToName.put("74", ";");
        hidCodeToName.put("75", "'");
        hidCodeToName.put("76", "/");
        hidCodeToName.put("73", "\\");
        hidCodeToName.put("154", "Num/");
        hidCodeToName.put("155", "Num*");
        hidCodeToName.put("156", "Num-");
        hidCodeToName.put("157", "Num+");
    }

    /**
     * 处理键盘上报数据，按13字节和20字节两种格式分别解析
     * @param report 上报数据
     */
    public static void handleReport(byte[] report){
        // Reports of any length other than 13 or 20 are ignored, and exceptions are printed rather
        // than thrown.
        try {
            if (report.length == 13) {
                // If the modifier byte and key slots (bytes 1–8) are unchanged, only byte 9 is
                // checked for edges. Movement and side buttons are then sent whenever non-zero, so
                // the same x/y delta is re-sent on each such report.
                if (equalRange(report, lastKeyboardReport, 1, 8)) {
                    if (report[9] != lastKeyboardReport[9]) {
                        // Start 13 puts byte 9's eight positions at keyCodeTable indices 104–111,
                        // codes 0x232e to 0x2339, which keyNames labels as mouse keys where it has
                        // an entry.
                        processKeys(keyCodeTable, report[9], lastKeyboardReport[9], 13);
                    }
                    if (report[10] != 0 || report[11] != 0) {
                        postMouseMove(report[10], report[11]);
                    }
                    if (report[12] != 0) {
                        postSideButton(report[12]);
                    }
                } else {
                    if (report[1] != lastKeyboardReport[1]) {
                        // Start 0 maps the eight positions straight onto modifierKeyCodes, which
                        // has exactly eight entries.
                        processKeys(modifierKeyCodes, report[1], lastKeyboardReport[1], 0);
                    }
                    if (!equalRange(report, lastKeyboardReport, 3, 8)) {
                        // Bytes 3–8 hold key codes rather than bits, so changes are found by set
                        // difference.
                        processChangedKeys(report, lastKeyboardReport, 3, 8);
                    }
                    if (report[9] != lastKeyboardReport[9]) {
                        processKeys(keyCodeTable, report[9], lastKeyboardReport[9], 13);
                    }
                    if (report[10] != 0 || report[11] != 0) {
                        // With keys changing in the same report, movement is sent only when it is
                        // non-zero and differs from the last report, and the side byte only when
                        // it changed.
                        if (report[10] != lastKeyboardReport[10] || report[11] != lastKeyboardReport[11]) {
                            postMouseMove(report[10], report[11]);
                        }
                    }
                    if (report[12] != lastKeyboardReport[12]) {
                        postSideButton(report[12]);
                    }
                }
                // Replaced even when nothing changed, so the next report compares against this
                // one.
                lastKeyboardReport = report;
            } else if (report.length == 20) {

                // Reset here and set by any processKeys call below. It picks how strictly movement
                // and the side byte are filtered at the end.
                keysChanged = false;

                if (report[1] != lastExtendedReport[1]) {
                    processKeys(modifierKeyCodes, report[1], lastExtendedReport[1], 0);
                }
                if (report[2] != lastExtendedReport[2]) {
                    // Byte 2+k uses start k, so position p of it reaches keyCodeTable index 8k+p.
                    // Byte 16 uses start 13 for indices 104–111, and 111 is the table's last
                    // index. Byte 15 is not read. Indices 0–3 hold 0xffffffff, so those positions
                    // of byte 2 never produce events.
                    processKeys(keyCodeTable, report[2], lastExtendedReport[2], 0);
                }
                if (report[3] != lastExtendedReport[3]) {
                    processKeys(keyCodeTable, report[3], lastExtendedReport[3], 1);
                }
                if (report[4] != lastExtendedReport[4]) {
                    processKeys(keyCodeTable, report[4], lastExtendedReport[4], 2);
                }
                if (report[5] != lastExtendedReport[5]) {
                    processKeys(keyCodeTable, report[5], lastExtendedReport[5], 3);
                }
                if (report[6] != lastExtendedReport[6]) {
                    processKeys(keyCodeTable, report[6], lastExtendedReport[6], 4);
                }
                if (report[7] != lastExtendedReport[7]) {
                    processKeys(keyCodeTable, report[7], lastExtendedReport[7], 5);
                }
                if (report[8] != lastExtendedReport[8]) {
                    processKeys(keyCodeTable, report[8], lastExtendedReport[8], 6);
                }
                if (report[9] != lastExtendedReport[9]) {
                    processKeys(keyCodeTable, report[9], lastExtendedReport[9], 7);
                }
                if (report[10] != lastExtendedReport[10]) {
                    processKeys(keyCodeTable, report[10], lastExtendedReport[10], 8);
                }
                if (report[11] != lastExtendedReport[11]) {
                    processKeys(keyCodeTable, report[11], lastExtendedReport[11], 9);
                }
                if (report[12] != lastExtendedReport[12]) {
                    processKeys(keyCodeTable, report[12], lastExtendedReport[12], 10);
                }
                if (report[13] != lastExtendedReport[13]) {
                    processKeys(keyCodeTable, report[13], lastExtendedReport[13], 11);
                }
                if (report[14] != lastExtendedReport[14]) {
                    processKeys(keyCodeTable, report[14], lastExtendedReport[14], 12);
                }
                if (report[16] != lastExtendedReport[16]) {
                    processKeys(keyCodeTable, report[16], lastExtendedReport[16], 13);
                }

                // When some bit field changed, movement and the side byte are sent only on change;
                // otherwise, as in the 13-byte format, whenever non-zero.
                if (keysChanged) {
                    if (report[17] != 0 || report[18] != 0) {
                        if (report[17] != lastExtendedReport[17] || report[18] != lastExtendedReport[18]) {
                            postMouseMove(report[17], report[18]);
                        }
                    }
                    if (report[19] != lastExtendedReport[19]) {
                        postSideButton(report[19]);
                    }
                } else {
                    if (report[17] != 0 || report[18] != 0) {
                        postMouseMove(report[17], report[18]);
                    }
                    if (report[19] != 0) {
                        postSideButton(report[19]);
                    }
                }
                lastExtendedReport = report;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every event from this class is posted through here as a GattKeyboardEvent.
     */
    private static void postKey(GamepadBean b) {
        BusProvider.post(new GattKeyboardEvent(b));
    }

    // 本次报告是否处理过按键位变化
    private static boolean keysChanged;

    /**
     * 处理一串Keys
     */
    private static void processKeys(int[] keyCodeTable, byte current, byte last, int start) {
        // Same edge detection as the joystick buttons. The masked XOR gives the changed positions,
        // and BitPosTable.bitMasks[p] tests the new byte: action 0 for a set bit, action 1 for a
        // clear one.
        int diffByte = (last ^ current) & 0x000000ff;
        byte[] pos = BitPosTable.bitPositions[diffByte];
        for (byte p : pos) {
            // start picks an 8-entry block of the table; for example, start 2 with position 5
            // reads index 21.
            int keycode = keyCodeTable[start * 8 + p];
            // 0xffffffff is the int -1, the table's marker for positions without a key, so those
            // are skipped.
            if (keycode != 0xffffffff) {
                byte currentKey = (byte) (BitPosTable.bitMasks[p] & current);
                if (currentKey == 0) {
                    // 0x2334, labelled "Key_Keyboard_Right" in keyNames, goes only to
                    // ChannelCommandHandler, with no text message and no bus event.
                    if (keycode == 0x2334) {
                        ChannelCommandHandler.onSuspendBallTouch(keycode, 1);
                    } else {
                        GattController.getInstance().sendKeyMessage("keycode:" + keycode + "^action:" + 1 + "^x:" + 0 + "^y:" + 0 + "#");
                        GamepadBean b = new GamepadBean().action(1).keyCode(keycode);
                        postKey(b);
                    }
                } else {
                    if (keycode == 0x2334) {
                        ChannelCommandHandler.onSuspendBallTouch(keycode, 0);
                    } else {
                        GattController.getInstance().sendKeyMessage("keycode:" + keycode + "^action:" + 0 + "^x:" + 0 + "^y:" + 0 + "#");
                        GamepadBean b = new GamepadBean().action(0).keyCode(keycode);
                        postKey(b);
                    }
                }
            }
        }
        // Set on every call, even when every changed position was skipped.
        keysChanged = true;
    }

    /**
     * 比较两次报告中 start..end 范围内的按键码，分别上报新出现和已消失的按键
     */
    private static void processChangedKeys(byte[] current, byte[] last, int start, int end) {
        // Null arrays give no events; otherwise both must be longer than end.
        if ( current == null || last == null) return;
        // First pass: each non-zero code in current that no slot of last holds is new and gets
        // action 0. For example, last slots 4,0,0,0,0,0 against current 4,5,0,0,0,0 give one
        // action 0 for keyCodeTable[5], which is 0x1e.
        for (int i = start; i <= end; i++) {
            boolean isRelease = true;
            for (int j = start; j <= end; j++) {
                if (current[i] == last[j]) {
                    isRelease = false;
                    break;
                }
            }
            if (isRelease && current[i] != 0) {
                int keycode = toKeyCode(current[i]);
                if (keycode == 0x2334) {
                    ChannelCommandHandler.onSuspendBallTouch(keycode, 0);
                } else if (keycode != -1) {
                    GattController.getInstance().sendKeyMessage("keycode:" + keycode + "^action:" + 0 + "^x:" + 0 + "^y:" + 0 + "#");
                    GamepadBean b = new GamepadBean().action(0).keyCode(keycode);
                    postKey(b);
                }
            }
        }

        // Second pass: each non-zero code in last that no slot of current holds is gone and gets
        // action 1. A key that stays in any slot, even a different one, produces nothing.
        for (int i = start; i <= end; i++) {
            boolean isPush = true;
            for (int j = start; j <= end; j++) {
                if (current[j] == last[i]) {
                    isPush = false;
                }
            }
            if (isPush && last[i] != 0) {
                int keycode =  toKeyCode(last[i]);
                if (keycode == 0x2334) {
                    ChannelCommandHandler.onSuspendBallTouch(keycode, 1);
                } else if (keycode != -1) {
                    GattController.getInstance().sendKeyMessage("keycode:" + keycode + "^action:" + 1 + "^x:" + 0 + "^y:" + 0 + "#");
                    GamepadBean b = new GamepadBean().action(1).keyCode(keycode);
                    postKey(b);
                }
            }
        }
    }

    /**
     * The app's keycode for a HID usage code of the report's key slots, or -1 when it has none.
     */
    private static int toKeyCode(byte hidCode) {
        // The byte is read as unsigned, so codes 112–255 fall past the table and return -1 instead
        // of throwing.
        int index = hidCode & 0xff;
        // Table entries of 0xffffffff are also -1, so the callers' -1 check skips both cases.
        return index < keyCodeTable.length ? keyCodeTable[index] : -1;
    }

    private static void postMouseMove(byte x, byte y) {
        // x and y are signed bytes sent as ints from -128 to 127, with code 0x232d and action 2;
        // no start or end event goes with them.
        GattController.getInstance().sendKeyMessage("keycode:"+ 0x232d +"^action:"+2+"^x:" + (int)x + "^y:"+ (int)y+"#");
        GamepadBean b = new GamepadBean().keyCode(0x232d).action(2).motion(x, y);
        postKey(b);
    }

    /**
     * Side byte 1 gives a press and an immediate release (action 0, then 1) of 0x233a, and -1 does
     * the same for 0x233b. 0 and any other value send nothing, so the byte returning to 0 is
     * silent.
     */
    private static void postSideButton(int value) {
        if (value == 1) {
            GattController.getInstance().sendKeyMessage("keycode:"+0x233a+"^action:"+0+"^x:" + 0 + "^y:"+ 0 +"#");
            GamepadBean b = new GamepadBean().keyCode(0x233a).action(0).motion(0, 0);
            postKey(b);

            GattController.getInstance().sendKeyMessage("keycode:"+0x233a+"^action:"+1+"^x:" + 0 + "^y:"+ 0 +"#");
            b = new GamepadBean().keyCode(0x233a).action(1).motion(0, 0);
            postKey(b);
        } else if (value == -1) {
            GattController.getInstance().sendKeyMessage("keycode:"+0x233b+"^action:"+0+"^x:" + 0 + "^y:"+ 0 +"#");
            GamepadBean b = new GamepadBean().keyCode(0x233b).action(0).motion(0, 0);
            postKey(b);

            GattController.getInstance().sendKeyMessage("keycode:"+0x233b+"^action:"+1+"^x:" + 0 + "^y:"+ 0 +"#");
            b = new GamepadBean().keyCode(0x233b).action(1).motion(0, 0);
            postKey(b);
        }
    }

    /**
     * Compares start..end inclusive. The same reference counts as equal, a null on one side does
     * not, and arrays of different lengths are never equal, whatever the range.
     */
    public static boolean equalRange(byte[] a, byte[] other, int start, int end) {
        if (a == other)
            return true;
        if (a == null || other == null)
            return false;

        int length = a.length;
        if (other.length != length)
            return false;

        // end must be below both lengths; here it is at most 8 against 13-byte arrays.
        for (int i = start; i <= end; i++)
            if (a[i] != other[i])
                return false;

        return true;
    }
}
