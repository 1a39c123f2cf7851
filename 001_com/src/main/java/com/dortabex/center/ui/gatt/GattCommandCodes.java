package com.dortabex.center.ui.gatt;

/**
 * The three-byte codes of the commands and reports of the pads' GATT protocol (frames start with
 * 0x10 to the pad and 0x12 from it, then the code). The pads' firmware defines them; this copy of
 * the project leaves the pads' protocol values blank (as the UUIDs in GattUuids and GattManager),
 * so each code is three zero bytes here.
 */
public final class GattCommandCodes {
    public static final byte[] BATTERY_CMD = new byte[3];
    public static final byte[] DEVICE_INFO_CMD = new byte[3];
    public static final byte[] DEVICE_MODE_CMD = new byte[3];
    public static final byte[] DFU_COMMAND = new byte[3];
    public static final byte[] DIR_ADJUST_CMD = new byte[3];
    public static final byte[] FPS_SWITCH_ALT_CMD = new byte[3];
    public static final byte[] FPS_SWITCH_CMD = new byte[3];
    public static final byte[] GFP_CMD = new byte[3];
    public static final byte[] INJECT_FLAG_CMD = new byte[3];
    public static final byte[] INTELLIGENCE_FPS_CMD = new byte[3];
    public static final byte[] KEYBOARD_DIRECT_CMD = new byte[3];
    public static final byte[] KEYBOARD_USB_CMD = new byte[3];
    public static final byte[] MODE_RESET_CMD = new byte[3];
    public static final byte[] MOUSE_MOVE_CMD = new byte[3];
    public static final byte[] NATIVE_MOUSE_CMD = new byte[3];
    public static final byte[] ROCKER_DEAD_ZONE_CMD = new byte[3];
    public static final byte[] ROTATION_CMD = new byte[3];
    public static final byte[] SFP_CMD = new byte[3];
    public static final byte[] SMALL_KEYBOARD_CMD = new byte[3];
    public static final byte[] TEMPERATURE_CMD = new byte[3];
    public static final byte[] VIRTUAL_MOUSE_CMD = new byte[3];

    private GattCommandCodes() {
    }
}
