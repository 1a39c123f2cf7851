package com.dortabex.center.fwTouch.util;

import java.util.Arrays;

/**
 * Byte helpers of the firmware-touch link: comparing packets and writing them as hex for the log.
 */
public final class HexFormatter {

    private HexFormatter() {
    }

    /**
     * True when both are null or hold the same bytes.
     */
    public static boolean isEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /**
     * The bytes as two-digit hex values separated by spaces, e.g. "46 00 1A"; "" for null.
     */
    public static String toHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (byte b : data) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static String toHexString(byte[] data) {
        return toHex(data);
    }

    public static String format(byte[] data) {
        return toHex(data);
    }
}
