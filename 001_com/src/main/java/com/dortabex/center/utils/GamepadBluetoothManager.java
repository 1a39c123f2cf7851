package com.dortabex.center.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * Connects a bonded gamepad as an input device, through the system's HID host profile (profile
 * 4), whose connect method is hidden and reached by reflection.
 */
public class GamepadBluetoothManager {

    private static final int INPUT_DEVICE = 4;

    private final Context context;

    public GamepadBluetoothManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void connect(final BluetoothDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || device == null) {
            return;
        }
        adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                try {
                    Method connect = proxy.getClass().getMethod("connect", BluetoothDevice.class);
                    connect.invoke(proxy, device);
                } catch (Exception e) {
                    LogUtils2.logError("GamepadBluetoothManager", "connect failed: " + e);
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, INPUT_DEVICE);
    }
}
