/*
 * Tracks one input device id, starting with the first attached device that passes a
 * game-controller filter, and exposes that filter plus a listing of matching devices. The filter
 * requires a keyboard, joystick, gamepad or touchscreen source, rejects several devices by name
 * and all virtual ones, then accepts only certain name matches, alphabetic keyboards or devices
 * reporting an RZ axis.
 */
package com.dortabex.center.business.manager;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.dortabex.center.application.ZApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InputDeviceManager {

    /**
     * Created eagerly, so the constructor queries the input service when the class is first used,
     * which needs ZApplication's context to be available by then.
     */
    private static final InputDeviceManager instance = new InputDeviceManager();
    /**
     * -1 means no device is selected.
     */
    private int deviceId = -1;

    private InputDeviceManager() {
        List<InputDevice> inputDevices = listInputDevices();
        if (inputDevices != null && inputDevices.size() > 0) {
            deviceId = inputDevices.get(0).getId();
        }
    }

    public static InputDeviceManager getInstance() {
        return instance;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Only clears when the given id is the tracked one, so removing some other device leaves the
     * selection alone.
     */
    public void clearDeviceId(int inputDeviceId) {
        if (this.deviceId == inputDeviceId) {
            this.deviceId = -1;
        }
    }

    /**
     * Returns an empty list rather than null when no device matches; ids whose device lookup
     * returns null are skipped by isGameDevice.
     */
    public static List<InputDevice> listInputDevices() {
        InputManager mIm = (InputManager) ZApplication.getContext().getSystemService(Context.INPUT_SERVICE);
        int[] ids = mIm.getInputDeviceIds();
        List<InputDevice> result = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length; ++i) {
            InputDevice device = mIm.getInputDevice(ids[i]);
            if (isGameDevice(device)) {
                result.add(device);
            }
        }
        return result;
    }

    public static boolean isGameDevice(InputDevice device) {
        if (device == null) {
            return false;
        }

        int sources = device.getSources();
        boolean isGameDevice = false;
        // Each test compares the full constant, since these source values combine a class bit with
        // a device bit.
        if (((sources & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD)
                || ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)
                || ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
                || ((sources & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN)) {
            isGameDevice = true;
        }

        // Names are lowercased so the substring checks below ignore case.
        String name = device.getName().toLowerCase(Locale.CHINA);
        if (name.contains("alitv") && !name.contains("gamepad")) {
            return false;
        }

        if (name.contains("eventserver-joystick")) {
            return false;
        }

        if (name.contains("kuaiyouxi")) {
            return false;
        }

        if (name.contains("sun6i")) {
            return false;
        }

        // A device without one of the four sources, or a virtual one, is rejected even if its name
        // would match below.
        if (isGameDevice && !device.isVirtual()) {
            boolean result = false;
            //名称含 btp 或 betop 的设备
            if (name.contains("btp") || name.contains("betop")) {
                return true;
            } else if (device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC) {
                //来自键盘的输入，不包括遥控器键盘
                return true;
            } else if (device.getMotionRange(MotionEvent.AXIS_RZ) != null) {
                result = true;
            }
            return result;
        }

        return false;
    }
}
