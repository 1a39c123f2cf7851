package com.dortabex.center.ui.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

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
