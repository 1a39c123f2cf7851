package com.dortabex.center.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import com.dortabex.center.application.AppState;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Which connected Bluetooth device the app takes for the controller, and of which type (job A). */
@RunWith(RobolectricTestRunner.class)
public class DeviceRecognitionTest {
    private final Set<BluetoothDevice> bonded = new LinkedHashSet<>();
    private int nextId = 1;

    private BluetoothDevice connect(String address, String name, int sources, int keyboardType) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setConnected(true);
        bonded.add(device);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        if (sources != 0) {
            InputManager input = (InputManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_SERVICE);
            shadowOf(input).addInputDevice(new InputDevice.Builder().setId(nextId++).setName(name)
                    .setSources(sources).setKeyboardType(keyboardType).build());
        }
        return device;
    }

    @Test
    public void rememberedBetopPadWinsAndNfcNamesAreSkipped() {
        connect("00:00:00:00:00:01", "BTP-2585N2S NFC", 0, 0);
        connect("00:00:00:00:00:02", "BTP-2585N2S", 0, 0);
        connect("00:00:00:00:00:03", "BTP-KP20", 0, 0);
        AppState.userIdText = "";
        assertEquals("00:00:00:00:00:02", BluetoothDeviceUtils.getActiveDeviceInfo().getAddress());
        AppState.userIdText = "BTP-KP20";
        AppState.userToken = "00:00:00:00:00:03";
        assertEquals("00:00:00:00:00:03", BluetoothDeviceUtils.getActiveDeviceInfo().getAddress());
        AppState.userIdText = "";
        AppState.userToken = "";
    }

    @Test
    public void otherHandlesAreTypedByTheirInputSourcesOrTheUsersChoice() {
        BluetoothDevice watch = connect("00:00:00:00:00:04", "HUAWEI WATCH GT", InputDevice.SOURCE_KEYBOARD, 1);
        BluetoothDevice keyboard = connect("00:00:00:00:00:05", "K380", InputDevice.SOURCE_KEYBOARD,
                InputDevice.KEYBOARD_TYPE_ALPHABETIC);
        BluetoothDevice pad = connect("00:00:00:00:00:06", "Generic Pad", InputDevice.SOURCE_GAMEPAD, 0);
        BluetoothDevice headset = connect("00:00:00:00:00:07", "Buds", 0, 0);
        assertNull(BluetoothDeviceUtils.buildDeviceInfo(watch));
        assertNull(BluetoothDeviceUtils.buildDeviceInfo(headset));
        assertEquals(2, BluetoothDeviceUtils.buildDeviceInfo(keyboard).getOtherDeviceClass());
        assertEquals(1, BluetoothDeviceUtils.buildDeviceInfo(pad).getOtherDeviceClass());
        // the first usable input device is taken, with the type the user picked for its name
        DeviceTypeUtils.saveDeviceType("K380", 3);
        assertEquals("K380", BluetoothDeviceUtils.getActiveDeviceInfo().getDeviceName());
        assertEquals(3, BluetoothDeviceUtils.getActiveDeviceInfo().getOtherDeviceClass());
        // a known joystick outranks it
        connect("00:00:00:00:00:08", "Xbox Wireless Controller", InputDevice.SOURCE_GAMEPAD, 0);
        assertEquals("Xbox Wireless Controller", BluetoothDeviceUtils.getActiveDeviceInfo().getDeviceName());
    }

    @Test
    public void typesPickedInAnEarlierRunStayWhenAnotherHandleIsTyped() {
        // the type the user picked for a keyboard before the app was restarted
        DefaultPrefs.getInstance().putString("device_name_type",
                new Gson().toJson(Collections.singletonList(new DeviceTypeUtils.DeviceTypeItem("M720", 3))));
        DeviceTypeUtils.saveDeviceType("Generic Pad", 1);
        assertEquals(3, DeviceTypeUtils.getDeviceType("M720"));
        assertEquals(1, DeviceTypeUtils.getDeviceType("Generic Pad"));
    }
}
