package com.dortabex.center.utils.decode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * A frame handed to DecodeThread: the luminance that zxing reads, and a picture of it.
 */
public abstract class DecodeResult extends LuminanceSource {

    protected DecodeResult(int width, int height) {
        super(width, height);
    }

    /**
     * A grey picture of the frame's luminance.
     */
    public Bitmap toBitmap() {
        int width = getWidth();
        int height = getHeight();
        byte[] matrix = getMatrix();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int grey = matrix[i] & 0xff;
            pixels[i] = 0xFF000000 | (grey * 0x00010101);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
