package com.dortabex.center.common.input;

import android.content.Context;
import android.view.InputDevice;

/**
 * Finds the game controller that the system sees as an input device.
 */
public final class InputDeviceHelper {

    private InputDeviceHelper() {
    }

    /** The first non-virtual gamepad or joystick, or null. */
    public static InputDevice getGameInputDevice(Context context) {
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (device == null || device.isVirtual()) {
                continue;
            }
            int sources = device.getSources();
            if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
                return device;
            }
        }
        return null;
    }
}
