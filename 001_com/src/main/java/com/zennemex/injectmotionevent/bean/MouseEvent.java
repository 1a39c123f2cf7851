package com.zennemex.injectmotionevent.bean;

/**
 * The cursor position sent to the app with showMouse# and move_mouse#.
 */
public class MouseEvent {
    public int x;
    public int y;

    public MouseEvent(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
