/*
 * Finds connected input devices that look like physical controllers or keyboards and keeps one
 * selected device id, where -1 means none. The single instance is created when the class loads and
 * selects the first matching device present at that moment. Callers change the choice through
 * setSelectedDeviceId and unselectDevice.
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

public class InputDeviceDetector {
    private int selectedDeviceId = -1;
    private static final InputDeviceDetector INSTANCE = new InputDeviceDetector();

    private InputDeviceDetector() {
        List<InputDevice> inputDevices = listInputDevices();
        if (inputDevices != null && inputDevices.size() > 0) {
            selectedDeviceId = inputDevices.get(0).getId();
        }
    }


    public static InputDeviceDetector getInstance() {
        return INSTANCE;
    }

    public void setSelectedDeviceId(int selected) {
        this.selectedDeviceId = selected;
    }

    /**
     * Clears the selection only when the given id is the selected one, so removing a different
     * device keeps the current choice.
     */
    public void unselectDevice(int deviceId) {
        if (selectedDeviceId == deviceId) {
            selectedDeviceId = -1;
        }
    }


    public static List<InputDevice> listInputDevices() {
        InputManager inputManager = (InputManager) ZApplication.getAppContext().getSystemService(Context.INPUT_SERVICE);
        int[] devices = inputManager.getInputDeviceIds();
        List<InputDevice> gameDevices = new ArrayList<>();
        // Ids that do not match are left out, and isGameDevice rejects a null lookup result; the
        // list is empty when nothing matches.
        for (int i = 0; (devices != null) && (i < devices.length); i++) {
            InputDevice inputDevice = inputManager.getInputDevice(devices[i]);
            if (InputDeviceDetector.isGameDevice(inputDevice)) {
                gameDevices.add(inputDevice);
            }
        }
        return gameDevices;
    }

    public static boolean isGameDevice(InputDevice inputDevice) {
        if (inputDevice == null) {
            return false;
        }
        int sources = inputDevice.getSources();

        // Each test requires all bits of the source constant, so a device reporting only the
        // button class bit does not count as a gamepad.
        boolean shouldBeSupported = ((sources & InputDevice.SOURCE_JOYSTICK)

                == InputDevice.SOURCE_JOYSTICK) || ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)

                || ((sources & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD)

                || ((sources & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN);

        // Lowercased so the substring checks below ignore case; these name exclusions run before
        // the source test and override it.
        String name = inputDevice.getName().toLowerCase(Locale.CHINA);
        boolean isTV = name.contains("alitv");
        if (isTV) {
            if (!name.contains("gamepad")) { // 阿里TV设备中只保留手柄
                return false;
            }
        }

        if (name.contains("eventserver-joystick")) { //虚拟手柄
            return false;
        }
        if (name.contains("kuaiyouxi")) { //虚拟手柄
            return false;
        }
        if (name.contains("sun6i")) {
            return false;
        }

        // Even with a matching source, a non-virtual device passes only through one of the listed
        // names, an alphabetic keyboard type, or an RZ axis. A touchscreen with none of these is
        // rejected.
        if (shouldBeSupported && !inputDevice.isVirtual()) {
            if (name.contains("btp") || name.contains("betop")) { // BTP/Betop 手柄
                return true;
            }
            if (inputDevice.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC) { // 全键盘
                return true;
            }
            return inputDevice.getMotionRange(MotionEvent.AXIS_RZ) != null;
        }

        return false;
    }

}
