package com.dortabex.center.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Checks what users type into the account forms: e-mail addresses, mainland mobile numbers,
 * identity card numbers and passwords. A password must hold a letter and a digit (the "rule"
 * names) and only printable ASCII characters without spaces (the "format" names).
 */
public class EmailUtil {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    private static final Pattern LETTER = Pattern.compile(".*[A-Za-z].*");
    private static final Pattern DIGIT = Pattern.compile(".*\\d.*");
    private static final Pattern PASSWORD_CHARS = Pattern.compile("^[\\x21-\\x7E]+$");

    public static boolean isEmail(CharSequence text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isValidEmail(CharSequence text) {
        return isEmail(text);
    }

    public static boolean isPhone(CharSequence text) {
        return !TextUtils.isEmpty(text) && PHONE.matcher(text).matches();
    }

    public static boolean isPhoneNumber(CharSequence text) {
        return isPhone(text);
    }

    public static boolean isMobileNumber(CharSequence text) {
        return isPhone(text);
    }

    public static boolean isPhoneOrEmail(CharSequence text) {
        return isPhone(text) || isEmail(text);
    }

    public static boolean isIdCardNumber(CharSequence text) {
        return !TextUtils.isEmpty(text) && ID_CARD.matcher(text).matches();
    }

    /**
     * Holds at least one letter and one digit.
     */
    public static boolean isPasswordCharsValid(CharSequence text) {
        return !TextUtils.isEmpty(text) && LETTER.matcher(text).matches() && DIGIT.matcher(text).matches();
    }

    public static boolean isPwdCharsValid(CharSequence text) {
        return isPasswordCharsValid(text);
    }

    public static boolean matchesPasswordRule(CharSequence text) {
        return isPasswordCharsValid(text);
    }

    /**
     * Only printable ASCII characters, no spaces.
     */
    public static boolean isPasswordFormatValid(CharSequence text) {
        return !TextUtils.isEmpty(text) && PASSWORD_CHARS.matcher(text).matches();
    }

    public static boolean isPwdFormatValid(CharSequence text) {
        return isPasswordFormatValid(text);
    }

    public static boolean matchesPasswordFormat(CharSequence text) {
        return isPasswordFormatValid(text);
    }

    /**
     * The whole rule: 6 to 20 characters, a letter and a digit, printable ASCII only.
     */
    public static boolean isValidPassword(CharSequence text) {
        return text != null && text.length() >= 6 && text.length() <= 20
                && isPasswordCharsValid(text) && isPasswordFormatValid(text);
    }
}
