package com.dortabex.center.common.util;

/**
 * Reads a raw reply body in clear, as {@link StringUtils#decrypt}.
 */
public final class MessageUtils {

    private MessageUtils() {
    }

    public static String showMessage(String message) {
        return StringUtils.decrypt(message);
    }
}
