package com.dortabex.center.utils;

import android.text.TextUtils;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Checks for the community's publish and reply pages: numbers, existing media files, and text
 * that carries contact numbers (a run of five or more digits, as a QQ or phone number has), which
 * the pages warn about.
 */
public class Validator {

    private static final Pattern LONG_NUMBER = Pattern.compile("\\d{5,}");
    private static final Pattern POSITIVE_INTEGER = Pattern.compile("^\\d+$");

    public static boolean containsLongNumber(String text) {
        return !TextUtils.isEmpty(text) && LONG_NUMBER.matcher(text).find();
    }

    public static boolean containsRiskWords(String text) {
        return containsLongNumber(text);
    }

    public static boolean containsRiskContent(String text) {
        return containsLongNumber(text);
    }

    public static boolean isPositiveInteger(String text) {
        return !TextUtils.isEmpty(text) && POSITIVE_INTEGER.matcher(text).matches();
    }

    public static boolean isNumeric(String text) {
        return isPositiveInteger(text);
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
