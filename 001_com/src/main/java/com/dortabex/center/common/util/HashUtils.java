package com.dortabex.center.common.util;

/**
 * Names for files kept in caches: the lowercase MD5 hex of a text (see {@link StringUtils#digest}).
 */
public final class HashUtils {

    private HashUtils() {
    }

    public static String hash(String text) {
        return StringUtils.digest(text);
    }

    public static String hashString(String text) {
        return StringUtils.digest(text);
    }

    public static String md5(String text) {
        return StringUtils.digest(text);
    }
}
