// A small replacement of RichEditor: tells a media file's kind from its name.
package com.yuruiyin.richeditor.utils;

import java.util.Locale;

public class FileUtil {

    /** "gif", "static_image", "video", or "unknown", by the file's extension. */
    public static String getFileType(String path) {
        if (path == null) {
            return "unknown";
        }
        String lower = path.toLowerCase(Locale.ROOT);
        int query = lower.indexOf('?');
        if (query >= 0) {
            lower = lower.substring(0, query);
        }
        String ext = lower.substring(lower.lastIndexOf('.') + 1);
        switch (ext) {
            case "gif":
                return "gif";
            case "jpg":
            case "jpeg":
            case "png":
            case "webp":
            case "bmp":
            case "heic":
                return "static_image";
            case "mp4":
            case "3gp":
            case "mkv":
            case "webm":
            case "mov":
            case "avi":
                return "video";
            default:
                return "unknown";
        }
    }
}
