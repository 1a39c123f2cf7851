package com.dortabex.center.common.util;

import android.util.Base64;

/**
 * Encodings for request parameters: raw bytes (e.g. a nickname) go as Base64, and a stored value
 * is read back in clear through {@link StringUtils#decrypt}.
 */
public final class EncodeUtils {

    private EncodeUtils() {
    }

    public static String encode(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static String encode(String stored) {
        return StringUtils.decrypt(stored);
    }
}
