package com.dortabex.center.ui.weapon;

import com.dortabex.center.utils.LogUtils;

/**
 * 日志缓冲
 */

public class FpsLogger {
    private static StringBuilder buffer = new StringBuilder();

    public static void append(String msg) {
    }

    /**
     * Writes the buffered text once and empties the buffer. Nothing is written when it is empty.
     */
    public static void flush() {
        if (buffer.length() > 0) {
            LogUtils.writeLog(buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }
}
