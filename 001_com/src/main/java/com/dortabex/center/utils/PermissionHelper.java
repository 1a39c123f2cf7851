package com.dortabex.center.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.dortabex.center.application.ZApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * PermissionRequester with PermissionItem for its requests. It also keeps which permissions the
 * app was found to hold: the static calls that follow reflective Bluetooth and display calls
 * re-read (checkPermission, refresh) or drop (release) that record.
 */
public class PermissionHelper extends PermissionRequester {

    private static final Map<String, Boolean> grantedPermissions = new HashMap<>();

    public PermissionHelper(Activity activity, PermissionItem[] items) {
        super(activity, items);
        if (items != null) {
            synchronized (grantedPermissions) {
                for (PermissionItem item : items) {
                    grantedPermissions.put(item.permission,
                            ContextCompat.checkSelfPermission(activity, item.permission) == PackageManager.PERMISSION_GRANTED);
                }
            }
        }
    }

    /**
     * Re-reads every recorded permission's state.
     */
    public static void checkPermission() {
        Context context = ZApplication.getAppContext();
        synchronized (grantedPermissions) {
            for (String permission : new ArrayList<>(grantedPermissions.keySet())) {
                grantedPermissions.put(permission, ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
            }
        }
    }

    public static void refresh() {
        checkPermission();
    }

    public static void release() {
        synchronized (grantedPermissions) {
            grantedPermissions.clear();
        }
    }

    /**
     * The SDK level that decides which permissions apply.
     */
    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static class PermissionItem extends PermissionRequest {

        public PermissionItem(String name, String permission, String explain, int requestCode,
                              boolean required, boolean showExplain, boolean promptWhenDenied) {
            super(name, permission, explain, requestCode, required, showExplain, promptWhenDenied);
        }
    }
}
