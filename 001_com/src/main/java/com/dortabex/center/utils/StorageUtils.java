package com.dortabex.center.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.dortabex.center.common.storage.StorageDirs;

import java.io.File;

/**
 * The shared storage the firmware pages download into: whether it is there, whether the app may
 * write it, and its folder made ready.
 */
public class StorageUtils {

    public static boolean hasExternalStorage(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isPermissionNeeded(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    public static void initStorage(Context context) {
        File dir = StorageDirs.getDownloadDir();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void initDirectories(Context context) {
        initStorage(context);
    }
}
