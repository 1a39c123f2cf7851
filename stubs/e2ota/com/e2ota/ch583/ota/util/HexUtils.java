// A small replacement of the E2OTA (CH583) SDK's hex utility: bytes to hex text and back.
package com.e2ota.ch583.ota.util;

public class HexUtils {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /** Two upper-case hex digits per byte, with no separators; "" for null. */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }

    /** Parses hex text (spaces ignored, upper or lower case); an odd last digit is dropped. */
    public static byte[] toBytes(String hex) {
        String s = hex == null ? "" : hex.replaceAll("\\s", "");
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }

    public static byte[] hexToBytes(String hex) {
        return toBytes(hex);
    }
}
