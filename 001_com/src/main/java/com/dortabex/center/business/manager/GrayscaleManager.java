/*
 * Renders views in grayscale by giving each one a hardware layer whose Paint carries a
 * zero-saturation color filter, and reads a stored marker that decides whether that look applies.
 * The Paint and matrix are built on first use and shared by every view passed in.
 */
package com.dortabex.center.business.manager;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.prefs.PrefsBase;

/**
 * 灰度显示组件
 */
public class GrayscaleManager {
    private static GrayscaleManager instance;
    private ColorMatrix colorMatrix;
    private Paint paint;

    private GrayscaleManager() {
    }

    public static GrayscaleManager getInstance() {
        if (instance == null) {
            synchronized (GrayscaleManager.class) {
                if (instance == null) {
                    instance = new GrayscaleManager();
                }
            }
        }
        return instance;
    }

    private void initGrayFilter() {
        // 饱和度为0的颜色矩阵，用于灰白显示
        colorMatrix = new ColorMatrix();
        paint = new Paint();
        colorMatrix.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /**
     * 设置灰色图层过滤
     */
    public void applyGrayFilter(View view) {
        if (colorMatrix == null || paint == null) {
            initGrayFilter();
        }
        // Drawing the view through a hardware layer with this paint applies the filter to the
        // whole view and its children.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    /**
     * 是否灰度标记
     *
     * @return true:是 false:否
     */
    public boolean isGrayMarking() {
        return checkGrayMarking(false);
    }

    /**
     * 是否灰度标记
     *
     * @param fullGray true:标记值为1或2均算灰度 false:仅标记值为2
     * @return true:是 false:否
     */
    public boolean checkGrayMarking(boolean fullGray) {
        PrefsBase prefs = DefaultPrefs.getInstance();
        boolean isGray = false;
        // A missing key reads as 0. For example, a stored 1 gives false from isGrayMarking but
        // true from checkGrayMarking(true), and a stored 2 gives true from both.
        int gray = prefs.getInt("app_gray_marking", 0);
        if (fullGray) {
            isGray = gray == 1 || gray == 2;
        } else {
            isGray = gray == 2;
        }
        return isGray;
    }


    /**
     * Gives the same result as isGrayMarking; setGrayscale below likewise only forwards to
     * applyGrayFilter.
     */
    public boolean isGrayMarked() {
        return isGrayMarking();
    }

    public void setGrayscale(View view) {
        applyGrayFilter(view);
    }
}
