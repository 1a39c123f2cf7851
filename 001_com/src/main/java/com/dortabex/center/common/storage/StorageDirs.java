/*
 * Hands out directories under app-private or external storage and creates them on demand.
 * getStorageDir picks the base by type, getCacheDir appends "caches/", getSubDir appends a sub
 * path to that, and the named getters fix the type and sub path for each use. init must run first
 * because every lookup reads the stored context.
 */
package com.dortabex.center.common.storage;

import android.content.Context;
import android.os.Environment;

import com.dortabex.center.common.util.PermissionChecker;

import java.io.File;
import java.io.IOException;

/**
 * Resolves storage directories by type: 0 external cache, 1 internal cache, 2 the shared
 * "dortabex/data" folder. Any other case falls back to the internal files dir.
 */
public class StorageDirs {


    /***
     * 存储上下文信息
     */
    private static Context appContext;

    /**
     * Must be called before any getter; without it appContext is null and every lookup throws
     * NullPointerException.
     */
    public static void init(Context context) {
        appContext = context;

    }

    /**
     * When the storage permission check fails for type 0 or 2, file stays null and the internal
     * files dir below is used instead.
     */
    public static File getStorageDir(int type, String path) {
        File file = null;
        switch (type) {
            case 0:
                if (PermissionChecker.hasStoragePermission(appContext)) {
                    if (appContext.getExternalCacheDir() != null) {
                        file = new File(appContext.getExternalCacheDir(), path);
                    }
                    // Reached when getExternalCacheDir returned null; builds
                    // Android/data/<package>/files on external storage by hand.
                    if (file == null) {
                        File externalStorage = Environment.getExternalStorageDirectory();
                        File androidDir = new File(externalStorage, "Android");
                        File dataDir = new File(androidDir, "data");
                        File appDir = new File(dataDir, appContext.getPackageName());
                        File filesDir = new File(appDir, "files");
                        if (!filesDir.exists()) {
                            filesDir.mkdirs();
                        }
                        file = new File(filesDir, path);
                    }
                }
                break;
            case 1:
                file = new File(appContext.getCacheDir(), path);
                break;
            // Type 2 ignores path and returns the data folder itself; the .nomedia file is written
            // only when that folder is first created.
            case 2:
                if (PermissionChecker.hasStoragePermission(appContext)) {
                    File externalStorage = Environment.getExternalStorageDirectory();
                    File dortabexDir = new File(externalStorage, "dortabex");
                    File dataDir = new File(dortabexDir, "data");
                    if (!dataDir.exists()) {
                        dataDir.mkdirs();
                        try {
                            File noMediaFile = new File(dataDir, ".nomedia");
                            noMediaFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    file = dataDir;
                }
                break;
        }
        if (file == null) {
            File filesDir = appContext.getFilesDir();
            if (filesDir == null) {
                // Used only if getFilesDir returns null, building the path from the
                // /data/data/<package>/files layout.
                String filesPath = "/data/data/" + appContext.getPackageName() + "/files";
                filesDir = new File(filesPath);
            }
            file = new File(filesDir, path);
        }
        // Creates any missing parents as well; the mkdirs result is ignored, so the File is
        // returned either way.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getSubDir(int type, String subPath) {
        String cacheDir = getCacheDir(type).getAbsolutePath();
        // Plain string concatenation, so subPath must start with a slash: type 1 with
        // "/search_history" gives <cache>/caches/search_history.
        File file = new File(cacheDir + subPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists()) {
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        }
        return file;
    }

    public static File getCacheDir(int type) {
        return getStorageDir(type, "caches/");
    }


    /**
     * Type 0 falls back to internal storage when the permission check fails, so downloads and
     * requests can land in the app files dir.
     */
    public static File getDownloadDir() {
        return getSubDir(0, "/" + Environment.DIRECTORY_DOWNLOADS);
    }

    public static File getSearchHistoryDir() {
        return getSubDir(1, "/search_history");
    }

    public static File getMessageListDir() {
        return getSubDir(1, "/message_list");
    }

    public static File getRequestDir() {
        return getSubDir(0, "/request");
    }

    public static File getStatisticsDir() {
        return getSubDir(1, "/Statistics");
    }
}
