package com.dortabex.center.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.dortabex.center.application.ZApplication;

/**
 * Bitmaps of the app's images, of views as they are drawn, and of picture files scaled down on
 * decoding.
 */
public class BitmapUtils {

    public static Bitmap getBitmap(int resId) {
        return BitmapFactory.decodeResource(ZApplication.getAppContext().getResources(), resId);
    }

    public static Bitmap getResBitmap(int resId) {
        return getBitmap(resId);
    }

    public static Bitmap loadBitmapRes(int resId) {
        return getBitmap(resId);
    }

    /**
     * The view as it draws now, at its laid-out size; null before it has been laid out.
     */
    public static Bitmap getViewBitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap viewToBitmap(View view) {
        return getViewBitmap(view);
    }

    /**
     * The largest power of two that keeps both sides at or above the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes the file with neither side much above maxSize.
     */
    public static Bitmap loadBitmap(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, maxSize, maxSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
