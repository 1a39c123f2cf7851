package com.dortabex.center.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dortabex.center.application.ZApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for a set of runtime permissions and keeps which of them the app holds. The static calls
 * that follow reflective Bluetooth and display calls re-read (checkPermission, refresh) or drop
 * (release) that record.
 */
public class PermissionHelper {

    private static final Map<String, Boolean> grantedPermissions = new HashMap<>();

    private final Activity activity;
    private final PermissionItem[] items;

    public PermissionHelper(Activity activity, PermissionItem[] items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Asks for the items not yet granted, each under its own request code, in one request per code.
     */
    public void request() {
        if (activity == null || items == null) {
            return;
        }
        Map<Integer, List<String>> byCode = new HashMap<>();
        for (PermissionItem item : items) {
            boolean granted = ContextCompat.checkSelfPermission(activity, item.permission) == PackageManager.PERMISSION_GRANTED;
            grantedPermissions.put(item.permission, granted);
            if (!granted) {
                List<String> list = byCode.get(item.requestCode);
                if (list == null) {
                    list = new ArrayList<>();
                    byCode.put(item.requestCode, list);
                }
                list.add(item.permission);
            }
        }
        for (Map.Entry<Integer, List<String>> entry : byCode.entrySet()) {
            ActivityCompat.requestPermissions(activity, entry.getValue().toArray(new String[0]), entry.getKey());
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

    /**
     * One permission to ask for: its label and explanation for the user, the request code, and
     * whether it is required, whether the reason is shown first and whether a refusal leads to the
     * app's settings.
     */
    public static class PermissionItem {
        public String name;
        public String permission;
        public String explain;
        public int requestCode;
        public boolean required;
        public boolean showRationale;
        public boolean openSettingsOnDeny;

        public PermissionItem(String name, String permission, String explain, int requestCode,
                              boolean required, boolean showRationale, boolean openSettingsOnDeny) {
            this.name = name;
            this.permission = permission;
            this.explain = explain;
            this.requestCode = requestCode;
            this.required = required;
            this.showRationale = showRationale;
            this.openSettingsOnDeny = openSettingsOnDeny;
        }
    }
}
