package com.dortabex.center.utils.decode;

/**
 * An empty frame that stands for a decode that could not run; its matrix is all black.
 */
public class DecodeFailure extends DecodeResult {

    public DecodeFailure(int width, int height) {
        super(width, height);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        byte[] result = row != null && row.length >= getWidth() ? row : new byte[getWidth()];
        java.util.Arrays.fill(result, 0, getWidth(), (byte) 0);
        return result;
    }

    @Override
    public byte[] getMatrix() {
        return new byte[getWidth() * getHeight()];
    }
}
