/*
 * Classifies key identifiers by substring: whether they contain "EXKEY", whether they are also
 * copies containing "copy", and which of V1 to V10 they name.
 */
package com.dortabex.center.utils;

public class ExKeyUtils {
    public static boolean containsExKey(String exkey) {
        if (exkey == null) {
            return false;
        }
        // The match is case-sensitive and may occur anywhere in the string.
        if (exkey.contains("EXKEY")) {
            return true;
        }
        return false;
    }
    public static boolean isCopyExKey(String exkey) {
        if (exkey == null) {
            return false;
        }
        if (exkey.contains("EXKEY") && exkey.contains("copy")) {
            return true;
        }
        return false;
    }
    public static String getExKeyVersion(String exkey) {
        if (exkey == null) {
            return "";
        }
        // Matches either the exact name or the name followed by four more characters, trying 1 to
        // 10 in order. e.g. "EXKEY3copy" drops "copy" and gives "V3", and "EXKEY10copy" reaches
        // the EXKEY10 branch because its seven-character prefix is not "EXKEY1". Anything else
        // gives an empty string.
        if (exkey.equals("EXKEY1") || exkey.substring(0, exkey.length() - 4).equals("EXKEY1")) {
            return "V1";
        } else if (exkey.equals("EXKEY2") || exkey.substring(0, exkey.length() - 4).equals("EXKEY2")) {
            return "V2";
        } else if (exkey.equals("EXKEY3") || exkey.substring(0, exkey.length() - 4).equals("EXKEY3")) {
            return "V3";
        } else if (exkey.equals("EXKEY4") || exkey.substring(0, exkey.length() - 4).equals("EXKEY4")) {
            return "V4";
        } else if (exkey.equals("EXKEY5") || exkey.substring(0, exkey.length() - 4).equals("EXKEY5")) {
            return "V5";
        } else if (exkey.equals("EXKEY6") || exkey.substring(0, exkey.length() - 4).equals("EXKEY6")) {
            return "V6";
        } else if (exkey.equals("EXKEY7") || exkey.substring(0, exkey.length() - 4).equals("EXKEY7")) {
            return "V7";
        } else if (exkey.equals("EXKEY8") || exkey.substring(0, exkey.length() - 4).equals("EXKEY8")) {
            return "V8";
        } else if (exkey.equals("EXKEY9") || exkey.substring(0, exkey.length() - 4).equals("EXKEY9")) {
            return "V9";
        } else if (exkey.equals("EXKEY10") || exkey.substring(0, exkey.length() - 4).equals("EXKEY10")) {
            return "V10";
        }
        return "";
    }
}
