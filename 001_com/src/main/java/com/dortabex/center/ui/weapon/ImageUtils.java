package com.dortabex.center.ui.weapon;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * 图片工具
 */

public class ImageUtils {

    /**
     * A single shared paint with saturation 0, so anything drawn with it comes out grayscale.
     */
    private static Paint grayPaint = new Paint();

    static {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        grayPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * 缩放图片
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap.getWidth() == newWidth && bitmap.getHeight() == newHeight) {
            return bitmap;
        }

        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        bitmap.recycle();
        return newBitmap;
    }

    public static void saveBitmap(Bitmap bmp, int quality, String filename) {
    }

    public static void logPixels(int[] pixels, int width, int height, int rowAt, String filename) {
    }
}
