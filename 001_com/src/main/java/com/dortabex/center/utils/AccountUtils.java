package com.dortabex.center.utils;

/**
 * EmailUtil's password checks, and the log-out, under the names the account pages use.
 */
public class AccountUtils extends EmailUtil {

    public static boolean hasLetterAndDigit(CharSequence text) {
        return isPasswordCharsValid(text);
    }

    public static boolean isPasswordValid(CharSequence text) {
        return isPasswordFormatValid(text);
    }

    public static void logout() {
        SystemUtils.logout();
    }
}
