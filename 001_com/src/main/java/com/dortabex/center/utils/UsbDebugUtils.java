package com.dortabex.center.utils;

import android.provider.Settings;

import com.dortabex.center.application.ZApplication;

/**
 * Whether USB debugging is on in the developer options.
 */
public class UsbDebugUtils {

    public static boolean isEnabled() {
        return Settings.Global.getInt(ZApplication.getAppContext().getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
    }
}
