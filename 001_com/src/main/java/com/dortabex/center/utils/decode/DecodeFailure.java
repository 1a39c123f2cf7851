package com.dortabex.center.utils.decode;

import com.dortabex.center.utils.camera.PreviewData;
import com.google.zxing.RGBLuminanceSource;

/**
 * A picture chosen from the album, as ARGB pixels of the given size. Unlike a camera frame, a
 * failed decode of it is final, so the scanner reports it.
 */
public class DecodeFailure extends DecodeResult {

    private final RGBLuminanceSource source;

    public DecodeFailure(int[] pixels, PreviewData size) {
        super(size.width, size.height);
        source = new RGBLuminanceSource(size.width, size.height, pixels);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}
