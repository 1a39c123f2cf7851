package com.zennemex.injectmotionevent.util;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class BitmapUtils {

    private static Method screenshotMethod;
    private static Paint grayPaint = new Paint();

    static {
        try {
            Class<?> aClass = Class.forName("android.view.SurfaceControl");
            if (Build.VERSION.SDK_INT >= 28) {
                // android P
                screenshotMethod = aClass.getMethod("screenshot", Rect.class, int.class, int.class, int.class);
            } else {
                screenshotMethod = aClass.getMethod("screenshot", Rect.class, int.class, int.class, int.class, int.class, boolean.class, int.class);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            FileLogger.logError(BitmapUtils.class.getSimpleName() + e.toString());
        }
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        grayPaint.setColorFilter(new ColorMatrixColorFilter(cm));
    }


    public static Bitmap scaleBitmap(Bitmap src, int dstWidth, int dstHeight) {
        if (src.getWidth() != dstWidth || src.getHeight() != dstHeight) {
            if (dstWidth != 0 && dstHeight != 0) {
                Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
                src.recycle();
                return dst;
            }
        }
        return src;
    }

    public static Bitmap screenshot(Rect frame) {
        Bitmap _bitmap = null;
        int captureMode = Config.captureMode;
        if (captureMode == 1 || captureMode == 3) {
            try {
                Object result = null;
                if (Build.VERSION.SDK_INT >= 28) {
                    result = screenshotMethod.invoke(null, frame, frame.width(), frame.height(), Config.captureMode);
                } else {
                    result = screenshotMethod.invoke(null, frame, frame.width(), frame.height(), 0, 0, false, Config.captureMode);
                }

                _bitmap = (Bitmap) result;
                // android 8.0 优化, 需要copy
                if (Build.VERSION.SDK_INT >= 26) {
                    // 这个Hardware内容是8.0之后才有
                    Object HardwareConfig = Bitmap.Config.class.getField("HARDWARE").get(null);
                    if (_bitmap.getConfig() == HardwareConfig) {
                        Bitmap copyBitmap = _bitmap.copy(Bitmap.Config.ARGB_8888, false);
                        _bitmap.recycle();
                        _bitmap = copyBitmap;
                    }
                }
            } catch (Exception e) {
                FileLogger.logError("shot err " + e);
            }
        }
        return _bitmap;
    }

    public static void saveBitmap(final Bitmap bitmap, final int quality, final String path) {
    }

    public static void writeBitmap(Bitmap bitmap, int quality, String path) {
        if (!TextUtils.isEmpty(path)) {
            FileOutputStream fos = null;
            try {
                File file = new File(path);
                File p = file.getParentFile();
                if (!p.exists()) {
                    p.mkdirs();
                }
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void savePixels(final int array[], final int w, final int h, final int quality, final String path) {
    }

    public static void writePixels(int array[], int w, int h, int quality, String path) {
        if (!TextUtils.isEmpty(path) && w > 0 && h > 0) {
            Bitmap bitmap = Bitmap.createBitmap(array, w, h, Bitmap.Config.ARGB_8888);
            FileOutputStream fos = null;
            try {
                File file = new File(path);
                File p = file.getParentFile();
                if (!p.exists()) {
                    p.mkdirs();
                }
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
