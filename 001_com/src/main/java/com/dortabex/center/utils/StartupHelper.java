package com.dortabex.center.utils;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Lets the app reach the framework's hidden interfaces that it calls by reflection (the window
 * manager's, LocalServices, SystemProperties, BluetoothDevice.removeBond, the vendors' notch
 * classes): on Android 9 and later it exempts every hidden API through VMRuntime, looked up by
 * reflection on reflection so the runtime's own check does not block the lookup. It runs once,
 * from the first of these callers; where that fails nothing changes.
 */
public class StartupHelper {

    private static boolean done;

    public static synchronized void init() {
        if (done || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        done = true;
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
            Method setExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "setHiddenApiExemptions", new Class[]{String[].class});
            Object runtime = getRuntime.invoke(null);
            setExemptions.invoke(runtime, new Object[]{new String[]{"L"}});
        } catch (Throwable e) {
            LogUtils2.logError("StartupHelper", "hidden API exemption failed: " + e);
        }
    }
}
