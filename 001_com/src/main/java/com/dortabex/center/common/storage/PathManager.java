package com.dortabex.center.common.storage;

import java.io.File;

/**
 * Another name for the {@link StorageDirs} folders: the click log shares the statistics folder,
 * the request cache the request folder.
 */
public final class PathManager {

    private PathManager() {
    }

    public static File getLogDir() {
        return StorageDirs.getStatisticsDir();
    }

    public static File getCacheDir() {
        return StorageDirs.getRequestDir();
    }
}
