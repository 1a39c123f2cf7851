package com.dortabex.center.tpgbox;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The key store of the tpgbox SSL client and its password, masked with the rolling xor that
 * SSLClientService takes off. Their values are not in this copy of the project: they are a
 * setting, the files named by the system properties "tpgbox.keystore" and "tpgbox.password"
 * (masked bytes; the password one byte a char). Unset, both are empty and the SSL client cannot
 * load its key store.
 */
public final class CryptoKeys {
    public static final byte[] keyBytes = read("tpgbox.keystore");
    public static final char[] passwordChars = new String(read("tpgbox.password"), StandardCharsets.ISO_8859_1).toCharArray();

    private CryptoKeys() {
    }

    private static byte[] read(String property) {
        String path = System.getProperty(property);
        if (path == null) {
            return new byte[0];
        }
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
