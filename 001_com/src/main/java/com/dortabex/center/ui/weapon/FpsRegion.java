package com.dortabex.center.ui.weapon;

import android.graphics.Rect;

import com.dortabex.center.bean.ZFpsConfig;
import com.dortabex.center.application.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 开枪检测区域
 */

public class FpsRegion {

    public int trackHits; //在上一帧位置附近连续命中的次数
    public int lastIndex = -1;

    /**
     * -1 on each edge marks "not yet set" while the sample bounds are being built.
     */
    public Rect diffArea = new Rect(-1, -1, -1, -1); //采样点的包围矩形
    public List<DiffPoint> samples = new ArrayList<>();

    /**
     * @param tolerance    误差容忍度
     * @param imageRect    图片尺寸
     * @param samplePoints 枪匹配的数据
     */
    public FpsRegion(int tolerance, Rect imageRect, DiffPoint... samplePoints) throws Exception {

        this.tolerance = tolerance;
        initArea(imageRect, samplePoints);
    }

    public int tolerance;

    private void initArea(Rect imageRect, DiffPoint... samplePoints) throws Exception {
        // The scale is relative to a 1080-pixel height, so a 720-pixel screen gives 0.667.
        float scaleXOrY = (float) AppConfig.screenShortSide / 1080;
        // Screens taller than 16:9 (for example 4:3, ratio 0.75) take the configured scale,
        // adjusted by height band.
        if ((float) AppConfig.screenShortSide / AppConfig.screenLongSide > 0.5625) {//屏幕比例不是16:9
            ZFpsConfig zFpsConfig = WeaponsMgr.getInstance().getConfig();
            if (AppConfig.screenShortSide <= 960) {
                scaleXOrY = 0.666666667f * zFpsConfig.scale;
            } else if (AppConfig.screenShortSide >= 1440 && AppConfig.screenShortSide < 1790) {
                scaleXOrY = 1.33333334f * zFpsConfig.scale;
            } else {
                scaleXOrY = zFpsConfig.scale;
            }
        }
        for (DiffPoint point : samplePoints) {
            // The passed DiffPoint objects are changed in place, so reusing them scales them
            // again. The compound assignment truncates back to the integer field.
            point.x *= scaleXOrY;
            point.y *= scaleXOrY;
            samples.add(point);
            // The first point sets both edges. After that each point can move at most one of the
            // two edges.
            if (diffArea.left == -1) {
                diffArea.left = diffArea.right = point.x;
            } else if (point.x < diffArea.left) {
                diffArea.left = point.x;
            } else if (point.x > diffArea.right) {
                diffArea.right = point.x;
            }

            if (diffArea.top == -1) {
                diffArea.top = diffArea.bottom = point.y;
            } else if (point.y < diffArea.top) {
                diffArea.top = point.y;
            } else if (point.y > diffArea.bottom) {
                diffArea.bottom = point.y;
            }
        }

        // Samples become offsets from the box's top-left corner, which is what the scanners add to
        // each candidate position.
        for (DiffPoint diffPoint : samples) {
            diffPoint.x -= diffArea.left;
            diffPoint.y -= diffArea.top;
        }
        // Only the width is checked against the image.
        if (diffArea.width() > imageRect.width()) {
            throw new Exception("WeaponDiff err!  diff area > shot area ???");
        }
    }
}
