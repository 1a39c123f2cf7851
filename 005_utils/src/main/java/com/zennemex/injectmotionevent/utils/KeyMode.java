/*
 * Integer codes for the kinds of key mapping, held as static final constants for other classes to
 * compare against.
 */
package com.zennemex.injectmotionevent.utils;

public class KeyMode {

    //点击
    public static final int KEY_MODE_CLICK = 1;
    //摇杆
    public static final int KEY_MODE_ROCKER = 2;
    //手势
    public static final int KEY_MODE_GESTURE = 3;

    /**
     * These codes are compile-time constants copied into each class that uses them, so changing a
     * number means recompiling every user; the numbering skips 4, 5 and 18.
     */
    public static final int KEY_MODE_HUAPING = 6;

    public static final int KEY_MODE_MOVE = 7;

    public static final int KEY_MODE_LONG_CLICK = 8;

    public static final int KEY_MODE_SEPARATE = 9;
    public static final int KEY_MODE_RANGE = 10;
    public static final int KEY_MODE_DIRECTION = 11;
    public static final int KEY_MODE_FPS = 12;
    public static final int KEY_MODE_TOUCH_MOVE = 13;
    public static final int KEY_MODE_INTELLIGENCE_KEY_FPS = 14;
    public static final int KEY_MODE_WATCH_FIGHT = 15;
    //滑动圆盘
    public static final int KEY_MODE_SLIDE_DISC = 16;
    //MOBA一键施法
    public static final int KEY_MODE_MOBA = 17;
    //刷新FPS视角灵敏度
    public static final int KEY_MODE_ADJUST_FPS_VALUE = 19;



}
