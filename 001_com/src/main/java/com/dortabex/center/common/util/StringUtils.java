package com.dortabex.center.common.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The codec shared by the app and its backend: the request token and the stored account, user id
 * and password are encrypted with {@link #encrypt}, and the backend's response bodies and those
 * stored values are read back with {@link #decrypt}. The cipher is AES/CBC/PKCS5Padding with a
 * random IV put before the cipher text, all in Base64 (no wrap); the key is the first 16 bytes of
 * the SHA-256 of {@link #CODEC_KEY}. {@link #digest} and {@link #hash} give lowercase MD5 hex.
 * <p>
 * The screens call the reading side under many names (decode, normalize, nullToEmpty, ...): they
 * all decrypt. Text that is not cipher text of this codec (plain JSON, an empty value, a value
 * stored in clear) comes back unchanged, so every read gives the plain value.
 */
public final class StringUtils {

    /** Placeholder secret that the app and the backend share. */
    public static final String CODEC_KEY = "CODEC_KEY_PLACEHOLDER";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static SecretKeySpec keySpec;

    private StringUtils() {
    }

    private static synchronized SecretKeySpec key() throws Exception {
        if (keySpec == null) {
            byte[] sha = MessageDigest.getInstance("SHA-256").digest(CODEC_KEY.getBytes(UTF_8));
            keySpec = new SecretKeySpec(Arrays.copyOf(sha, 16), "AES");
        }
        return keySpec;
    }

    /** Encrypts the text; null gives "". */
    public static String encrypt(String plain) {
        if (plain == null) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(UTF_8));
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    /** Decrypts text made by {@link #encrypt}; other text comes back as it is, null as "". */
    public static String decrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        byte[] data;
        try {
            data = Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return text;
        }
        if (data.length < IV_LENGTH * 2 || data.length % IV_LENGTH != 0
                || !Base64.encodeToString(data, Base64.NO_WRAP).equals(text.trim())) {
            return text;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF_8);
        } catch (Exception e) {
            return text;
        }
    }

    /** Lowercase MD5 hex of the text's UTF-8 bytes: the request sign. */
    public static String digest(String text) {
        return hash(text, "UTF-8");
    }

    /** Lowercase MD5 hex of the text in the given charset; "" when it can't be made. */
    public static String hash(String text, String charsetName) {
        if (text == null) {
            return "";
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(charsetName));
            StringBuilder sb = new StringBuilder(md5.length * 2);
            for (byte b : md5) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // The names below are the ones the screens call to read a stored value or a response body.

    public static String decode(String text) {
        return decrypt(text);
    }

    public static String decodeString(String text) {
        return decrypt(text);
    }

    public static String encode(String text) {
        return decrypt(text);
    }

    public static String encodeString(String text) {
        return decrypt(text);
    }

    public static String encodeValue(String text) {
        return decrypt(text);
    }

    public static String encodeAccount(String text) {
        return decrypt(text);
    }

    public static String normalize(String text) {
        return decrypt(text);
    }

    public static String normalizeAccount(String text) {
        return decrypt(text);
    }

    public static String formatAccountName(String text) {
        return decrypt(text);
    }

    public static String nullToEmpty(String text) {
        return decrypt(text);
    }

    public static String orEmpty(String text) {
        return decrypt(text);
    }

    public static String sanitize(String text) {
        return decrypt(text);
    }

    public static String clean(String text) {
        return decrypt(text);
    }

    public static String trim(String text) {
        return decrypt(text);
    }

    public static String toSafeString(String text) {
        return decrypt(text);
    }

    public static String getSafeString(String text) {
        return decrypt(text);
    }

    public static String convert(String text) {
        return decrypt(text);
    }

    public static String format(String text) {
        return decrypt(text);
    }

    public static String toLogString(String text) {
        return decrypt(text);
    }

    public static String checkResponse(String text) {
        return decrypt(text);
    }

    public static String showMessage(String text) {
        return decrypt(text);
    }
}
