package com.zennemex.injectmotionevent.bean;

/**
 * A pad key event as reported to the app (PcEvent# / PcKeyEvent#).
 */
public class GamepadBean {
    private int keyCode;
    private int action;

    public GamepadBean keyCode(int keyCode) {
        this.keyCode = keyCode;
        return this;
    }

    public GamepadBean action(int action) {
        this.action = action;
        return this;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getAction() {
        return action;
    }
}
