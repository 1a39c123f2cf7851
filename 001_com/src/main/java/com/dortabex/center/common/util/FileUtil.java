package com.dortabex.center.common.util;

/**
 * The name some screens use for {@link FileUtils}; its static helpers are reached through it.
 */
public final class FileUtil extends FileUtils {

    private FileUtil() {
    }
}
