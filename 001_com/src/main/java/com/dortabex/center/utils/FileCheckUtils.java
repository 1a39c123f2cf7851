package com.dortabex.center.utils;

/**
 * Validator's contact-number check under the name the community web page uses.
 */
public class FileCheckUtils extends Validator {

    public static boolean isRiskText(String text) {
        return containsLongNumber(text);
    }
}
