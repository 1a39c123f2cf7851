/*
 * Removes files from the app cache directory and from the search-history and request directories
 * that StorageDirs provides.
 */
package com.dortabex.center.utils;

import android.content.Context;

import com.dortabex.center.common.storage.StorageDirs;

import java.io.File;

public class CacheCleaner {

    /**
     * 清空应用缓存目录及应用目录中的文件
     */
    public static void clearCache(Context context) {
        deleteRecursive(context.getCacheDir());
        clearAppDirs();
    }

    /**
     * Descends into directories and deletes only the non-directory entries it reaches, so the
     * directory tree itself stays in place.
     */
    private static void deleteRecursive(File file) {
        if (file != null && file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteRecursive(files[i]);
            }
        } else {
            file.delete();
        }
    }

    /**
     * Each directory is checked with exists first, so a missing one is skipped.
     */
    public static void clearAppDirs() {
        File searchHistoryDir = StorageDirs.getSearchHistoryDir();
        if (searchHistoryDir.exists()) {
            deleteRecursive(searchHistoryDir);
        }
        File requestDir = StorageDirs.getRequestDir();
        if (requestDir.exists()) {
            deleteRecursive(requestDir);
        }
    }

}
