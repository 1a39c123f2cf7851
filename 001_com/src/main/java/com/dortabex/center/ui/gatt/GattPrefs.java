package com.dortabex.center.ui.gatt;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;

/**
 * The state of a bootloader firmware update (file paths, row being written, last command),
 * kept in the "gatt_ota" preferences so that it outlives the screen, and the helpers that go
 * with it.
 */
public final class GattPrefs {
    private static final String NAME = "gatt_ota";

    private GattPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Reverses the byte order of a hex string: the firmware file writes numbers high byte first,
     * the bootloader low byte first ("0012" gives "1200").
     */
    public static String convertHexString(String hex) {
        StringBuilder result = new StringBuilder(hex.length());
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            result.append(hex, i, i + 2);
        }
        return result.toString();
    }

    /**
     * The broadcasts of BluetoothLeService: link state, service discovery and bootloader answers.
     */
    public static IntentFilter getGattUpdateIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL");
        filter.addAction("com.example.bluetooth.le.ACTION_OTA_STATUS");
        return filter;
    }
}
