/*
 * Compresses a byte array with java.util.zip.Deflater at default settings, then overwrites the
 * first two bytes of the output with fixed values.
 */
package com.dortabex.center.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

public class Compressor {

    public static byte[] deflate(byte[] bytes) {
        Deflater deflater = new Deflater();
        deflater.reset();
        deflater.setInput(bytes);
        deflater.finish();
        // The buffer starts at the input length and grows if the compressed data turns out larger.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(bytes.length);
        try {
            byte[] buffer = new byte[1024];
            // finish was called before this loop, so deflate keeps emitting output in 1024-byte
            // chunks until all input is consumed.
            while (!deflater.finished()) {
                int count = deflater.deflate(buffer);
                outputStream.write(buffer, 0, count);
            }
            bytes = outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        deflater.end();
        // Skips the header write when the output is shorter than two bytes.
        if (bytes.length > 1) {
            setMagicHeader(bytes);
        }
        return bytes;
    }

    private static void setMagicHeader(byte[] data) {
        // Overwrite the first two header bytes with 0x38, 0x8D
        data[0] = (byte) 56;
        data[1] = (byte) -115;
    }

    public static byte[] compress(byte[] bytes) {
        return deflate(bytes);
    }
}
