package com.dortabex.center.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Whether the storage permission that downloads and caches need, the one the app asks for (WRITE), is granted.
 */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    public static boolean hasStoragePermission(Context context) {
        return context != null
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context) {
        return hasStoragePermission(context);
    }
}
