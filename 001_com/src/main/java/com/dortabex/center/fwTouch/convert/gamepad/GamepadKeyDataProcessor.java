/*
 * Decodes a two-byte button bitfield into press and release events for fifteen gamepad buttons. It
 * compares each bit with the last state it stored and tells the listener only about changes. It
 * also maps a button name to an Android key code. updateState is synchronized, so one report is
 * fully compared and stored, with its callbacks delivered, before the next one starts.
 */
package com.dortabex.center.fwTouch.convert.gamepad;

import android.view.KeyEvent;

import com.dortabex.center.utils.LogUtils2;

import java.util.HashMap;
import java.util.Map;

public class GamepadKeyDataProcessor {
    // 按钮定义
    public enum Button {
        A, B, C, X, Y, Z, LB, RB,
        LT, RT, BACK, START, HOME, L3, R3
    }

    // 按钮状态监听
    public interface ButtonListener {
        void onButtonChanged(Button button, boolean isPressed);
    }

    /**
     * The keys are Button enum names, so lookups are case-sensitive and use names such as "LB",
     * not "L1".
     */
    private static Map<String, Integer> BUTTON_CODES = new HashMap<>();

    static {
        /*
            L3、R3 使用自定义的唯一值，避免与标准按键码冲突。
         */
        BUTTON_CODES.put(Button.A.name(), KeyEvent.KEYCODE_BUTTON_A); // 96
        BUTTON_CODES.put(Button.B.name(), KeyEvent.KEYCODE_BUTTON_B); // 97
        BUTTON_CODES.put(Button.C.name(), KeyEvent.KEYCODE_BUTTON_C); // 98
        BUTTON_CODES.put(Button.X.name(), KeyEvent.KEYCODE_BUTTON_X); // 99
        BUTTON_CODES.put(Button.Y.name(), KeyEvent.KEYCODE_BUTTON_Y); // 100
        BUTTON_CODES.put(Button.Z.name(), KeyEvent.KEYCODE_BUTTON_Z); // 101
        BUTTON_CODES.put(Button.LB.name(), KeyEvent.KEYCODE_BUTTON_L1); // 102
        BUTTON_CODES.put(Button.RB.name(), KeyEvent.KEYCODE_BUTTON_R1); // 103
        BUTTON_CODES.put(Button.LT.name(), KeyEvent.KEYCODE_BUTTON_L2); // 104
        BUTTON_CODES.put(Button.RT.name(), KeyEvent.KEYCODE_BUTTON_R2); // 105
        BUTTON_CODES.put(Button.START.name(), KeyEvent.KEYCODE_BUTTON_START); // 108
        BUTTON_CODES.put(Button.BACK.name(), KeyEvent.KEYCODE_BUTTON_SELECT); // 109
        BUTTON_CODES.put(Button.HOME.name(), 36);
        //特殊处理
        BUTTON_CODES.put(Button.L3.name(), -10001);
        BUTTON_CODES.put(Button.R3.name(), -10002);
    }

    /**
     * Indexed by the explicit index that updateState passes, which follows the enum order (A=0
     * through R3=14). Every entry starts false, so the first report announces only the buttons
     * that are pressed.
     */
    private boolean[] buttonStates = new boolean[Button.values().length];
    private GamepadKeyDataProcessor.ButtonListener listener;

    public void setListener(GamepadKeyDataProcessor.ButtonListener listener) {
        this.listener = listener;
    }

    /**
     * 处理按键数据更新
     *
     * @param byte0 第一个字节
     * @param byte1 第二个字节
     */
    public synchronized void updateState(byte byte0, byte byte1) {
        // 第一个字节处理
        updateButton(Button.A, (byte0 & 0x01) != 0, 0);
        // Each bit is tested on its own. For example, byte0 = 0x09 marks A (0x01) and X (0x08) as
        // pressed and the other six as released. A negative byte works because only the masked bit
        // matters.
        updateButton(Button.B, (byte0 & 0x02) != 0, 1);
        updateButton(Button.C, (byte0 & 0x04) != 0, 2);
        updateButton(Button.X, (byte0 & 0x08) != 0, 3);
        updateButton(Button.Y, (byte0 & 0x10) != 0, 4);
        updateButton(Button.Z, (byte0 & 0x20) != 0, 5);
        updateButton(Button.LB, (byte0 & 0x40) != 0, 6);
        updateButton(Button.RB, (byte0 & 0x80) != 0, 7);

        // 第二个字节处理
        updateButton(Button.LT, (byte1 & 0x01) != 0, 8);
        // Only bits 0 to 6 of byte1 are read; bit 7 (0x80) maps to no button.
        updateButton(Button.RT, (byte1 & 0x02) != 0, 9);
        updateButton(Button.BACK, (byte1 & 0x04) != 0, 10);
        updateButton(Button.START, (byte1 & 0x08) != 0, 11);
        updateButton(Button.HOME, (byte1 & 0x10) != 0, 12);
        updateButton(Button.L3, (byte1 & 0x20) != 0, 13);
        updateButton(Button.R3, (byte1 & 0x40) != 0, 14);
    }

    private void updateButton(Button button, boolean pressed, int index) {
        // Repeating the same report produces no log and no callback. With no listener set, the
        // state is still recorded.
        if (buttonStates[index] != pressed) {
            buttonStates[index] = pressed;
            LogUtils2.logDebug("GamepadKeyDataProcessor", "Button " + button.name() + " " + (pressed ? "pressed" : "released"));
            if (listener != null) {
                listener.onButtonChanged(button, pressed);
            }
        }
    }

    /**
     * Returns -1 for a name not in the table. That value differs from the negative codes used for
     * L3 and R3.
     */
    public int getKeyCode(String key) {
        // BUTTON_CODES 是已有的按钮键码映射表（如 "A"->96, "B"->97, ...）
        Integer code = BUTTON_CODES.get(key);
        if (code == null) {
            // 未知键名返回 -1
            return -1;
        }
        return BUTTON_CODES.get(key);
    }
}
