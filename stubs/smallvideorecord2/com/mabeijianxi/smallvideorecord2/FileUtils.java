// A small replacement of small-video-record2: its file-size utility.
package com.mabeijianxi.smallvideorecord2;

import java.io.File;

public class FileUtils {

    /** The file's size in bytes, 0 when the path is empty or names no file. */
    public static long getFileSize(String path) {
        if (path == null || path.isEmpty()) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }
}
