/*
 * Bit-flag constants for controller keys and rockers, grouped masks for single and dual controller
 * layouts, and combination sign codes. It also has two static ints, subClass and supportKeys,
 * shared by all code in the process. A key set is an OR of single-key flags, and supportKeys &
 * KEY_A != 0 tells whether the A bit is set. Example: JOYSTICK_SINGLE_DEFAULT 0xB0F0 = ROCKER_LEFT
 * 0x8000 | L2 0x2000 | L1 0x1000 | the four directions 0xF0. JOYSTICK_SINGLE_2 0xF0F0 adds L3
 * 0x4000.
 */
package com.dortabex.center.bean;

/**
 * 定义一些设备信息，如: 设备支持的按键，支持的手柄
 */

public class DeviceInfo {
    /**
     * Plain static fields, so one value is shared process-wide; both start at 0.
     */
    public static int subClass;
    /**
     * 支持的按键
     */
    public static int supportKeys;


    /**
     * 组合支持的按键
     */
    //单手柄
    public static final int JOYSTICK_SINGLE_DEFAULT = 0x0000B0F0;
    //单手柄
    public static final int JOYSTICK_SINGLE_2 = 0x0000F0F0;

    //双手柄,默认
    public static final int JOYSTICK_DEFAULT = 0x3FFFF;
    //双手柄,其他品牌手柄
    public static final int JOYSTICK_OTHER_BRAND = 0x3F7FF;

    //单一的按键
    /**
     * 左摇杆
     */
    public static final int ROCKER_LEFT = 0x00008000;
    /**
     * 右摇杆
     */
    public static final int ROCKER_RIGHT = 0x00000800;
    /**
     * 上
     */
    public static final int KEY_UP = 0x00000010;
    /**
     * 下
     */
    public static final int KEY_DOWN = 0x00000020;
    /**
     * 左
     */
    public static final int KEY_LEFT = 0x00000040;
    /**
     * 右
     */
    public static final int KEY_RIGHT = 0x00000080;
    /**
     * A
     */
    public static final int KEY_A = 0x00000001;
    /**
     * B
     */
    public static final int KEY_B = 0x00000002;
    /**
     * X
     */
    public static final int KEY_X = 0x00000004;
    /**
     * Y
     */
    public static final int KEY_Y = 0x00000008;
    /**
     * L1
     */
    public static final int KEY_L1 = 0x00001000;
    /**
     * L2
     */
    public static final int KEY_L2 = 0x00002000;
    /**
     * L3
     */
    public static final int KEY_L3 = 0x00004000;
    /**
     * R1
     */
    public static final int KEY_R1 = 0x00000100;
    /**
     * R2
     */
    public static final int KEY_R2 = 0x00000200;
    /**
     * R3
     */
    public static final int KEY_R3 = 0x00000400;
    /**
     * select<br>
     */
    public static final int KEY_SELECT = 0x00020000;
    /**
     * start<br>
     */
    public static final int KEY_START = 0x00010000;

    /**
     * C
     */
    public static final int KEY_C = 0x00080000;
    /**
     * Z
     */
    public static final int KEY_Z = 0x00100000;
    /**
     * D
     */
    public static final int KEY_D = 0x00200000;
    /**
     * attack
     */
    public static final int KEY_ATTACK = 0x00400000;

    //组合键值
    public static final int SIGN_SINGLE_1 = 0x01;
    /**
     * JOYSTICK_DEFAULT 0x3FFFF sets every flag from KEY_A up to KEY_SELECT. JOYSTICK_OTHER_BRAND
     * 0x3F7FF is that mask minus ROCKER_RIGHT 0x800. KEY_C, KEY_Z, KEY_D and KEY_ATTACK sit above
     * bit 17, so neither mask includes them. The SIGN_ values are plain codes, not flags, since
     * SIGN_SINGLE_3 0x03 equals 0x01 | 0x02.
     */
    public static final int SIGN_SINGLE_2 = 0x02;
    public static final int SIGN_SINGLE_3 = 0x03;


    public static final int SIGN_ALL_1 = 0x0B;
    public static final int SIGN_ALL_2 = 0x0C;
    public static final int SIGN_ALL_3 = 0x0D;

}
