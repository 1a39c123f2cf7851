package com.dortabex.center.ui.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * The system settings the mapping set-up sends the user to: the overlay (floating window)
 * permission, developer options (USB and wireless debugging), and the settings app itself as the
 * fallback when a page cannot be opened.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onGranted();

        /**
         * Callers that only act on a granted permission leave this out.
         */
        default void onDenied() {
        }
    }

    /**
     * Reports whether the app may draw over other apps.
     */
    public static void checkFloatPermission(Context context, PermissionCallback callback) {
        boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        if (callback == null) {
            return;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    /**
     * Opens this app's overlay permission page; runtime permissions given as well are asked for
     * when the context is an activity.
     */
    public static void requestFloatPermission(Context context, String[] permissions) {
        if (permissions != null && permissions.length > 0 && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startSettings(context, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())));
        }
    }

    public static void openDeveloperSettings(Context context) {
        startSettings(context, new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
    }

    /**
     * Developer options, where USB and wireless debugging are switched on; runtime permissions
     * given as well are asked for when the context is an activity.
     */
    public static void openDeveloperSettings(Context context, String[] permissions) {
        if (permissions != null && permissions.length > 0 && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, 0);
        }
        openDeveloperSettings(context);
    }

    /**
     * The settings app's main page, for when a specific page did not open.
     */
    public static void openSettings(Context context) {
        startSettings(context, new Intent(Settings.ACTION_SETTINGS));
    }

    private static boolean hiddenApiExempted;

    /**
     * Lets the reflective calls on hidden framework methods (removing a bond, the notch size,
     * registering the inject service) through: on Android 9 and later every hidden API is exempted
     * through VMRuntime, looked up by reflection on reflection so the runtime's own check does not
     * block the lookup. Where that fails nothing changes.
     */
    public static synchronized void refresh() {
        if (hiddenApiExempted || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        hiddenApiExempted = true;
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
            Method setExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "setHiddenApiExemptions", new Class[]{String[].class});
            Object runtime = getRuntime.invoke(null);
            setExemptions.invoke(runtime, new Object[]{new String[]{"L"}});
        } catch (Throwable e) {
            Log.e("PermissionHelper", "hidden API exemption failed: " + e);
        }
    }

    /**
     * refresh() under the names of the other callers that reflect on hidden methods.
     */
    public static void ensurePermissions() {
        refresh();
    }

    public static void checkPermission() {
        refresh();
    }

    public static void release() {
        refresh();
    }

    public static void getSystemVersion() {
        refresh();
    }

    private static void startSettings(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
