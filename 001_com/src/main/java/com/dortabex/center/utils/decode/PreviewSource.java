package com.dortabex.center.utils.decode;

import android.graphics.Rect;

import com.dortabex.center.utils.camera.PreviewData;
import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * The part of a camera preview frame (YUV, luminance first) inside the scan frame.
 */
public class PreviewSource extends DecodeResult {

    private final PlanarYUVLuminanceSource source;

    public PreviewSource(byte[] data, PreviewData frameInfo, Rect framingRect) {
        this(new PlanarYUVLuminanceSource(data, frameInfo.width, frameInfo.height,
                framingRect.left, framingRect.top, framingRect.width(), framingRect.height(), false));
    }

    private PreviewSource(PlanarYUVLuminanceSource source) {
        super(source.getWidth(), source.getHeight());
        this.source = source;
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
