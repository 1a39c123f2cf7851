package com.zennemex.injectmotionevent.action;

/**
 * One touch for a key's pointer: kind 0 down, 1 up, 2 move. raw coordinates are not shifted by
 * the notch offset.
 */
public class TouchAction {
    public int kind;
    public int keycode;
    public float x;
    public float y;
    public boolean raw;

    public TouchAction(int keycode, int kind, float x, float y, boolean raw) {
        this.keycode = keycode;
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.raw = raw;
    }
}
