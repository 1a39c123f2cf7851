package com.dortabex.center.ui.weapon;

/**
 * 模板匹配器
 */

public class TemplateMatcher {

    private int[] pixels; // 模板数据
    public int width;
    public int height;
    public float threshold; // 匹配度阈值

    private String name;

    /**
     * (0, 0) doubles as "no stored position", so a real hit at the origin cannot be told apart
     * from none.
     */
    private int trackX = 0, trackY = 0; // 第一个跟踪对象上次命中的位置

    private int lastX = 0, lastY = 0; // 第二个跟踪对象上次命中的位置

    public boolean trackingFirst = false; // 第一个跟踪对象是否从上次命中的位置开始查找
    public boolean trackingSecond = false; // 第二个跟踪对象是否从上次命中的位置开始查找

    public TemplateMatcher(int[] radixPixels, int width, int height, float threshold, String name) {
        this.name = name;
        setPattern(radixPixels, width, height, threshold);
    }


    private void setPattern(int[] pixels, int width, int height, float threshold) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.threshold = threshold;
        // For example, threshold 0.9 on a 200-pixel template gives 20.
        this.missingCount = (int) ((1 - this.threshold) * this.pixels.length);// 判定阈值
    }

    private int missingCount;

    /**
     * 模板相似度匹配
     *
     * @param frame      #子弹数字区域图片数组
     * @param frameW     #子弹数字区域图片尺寸宽
     * @param frameH     #子弹数字区域图片尺寸高
     * @param isFirstObj #是当前枪第一个跟踪对象
     * @return #数字相似度
     */
    public float matchTemplate(int[] frame, int frameW, int frameH, boolean isFirstObj) {
        int hmax = frameH - height;
        int wmax = frameW - width;
        int offsetY = 0;
        int indexX = 0;
        int indexY = 0;
        int minMissPixelCount = Integer.MAX_VALUE; // 最少的不匹配像素数

        int[] offset = getSearchOffset(isFirstObj);
        offsetY = offset[1];

        // Every row starts from the offset column, so columns left of it are never visited once
        // tracking is active.
        for (int y = offsetY; y <= hmax; y += 1) {
            for (int x = offset[0]; x <= wmax; x += 1) {
                int missPixelCount = 0;
                for (int pY = 0; pY < height; pY++) {
                    for (int pX = 0; pX < width; pX++) {
                        int p = pixels[pY * width + pX];// 模板匹配点
                        if (p != 0 && p != frame[(y + pY) * frameW + x + pX]) {
                            missPixelCount++;
                        }
                    }
                }

                if (missPixelCount < minMissPixelCount) {
                    if (isFirstObj && (trackX != 0 || trackY != 0)) {//第一个跟踪对象
                        return 1 - (float) missPixelCount / pixels.length;
                    }
                    if (!isFirstObj && (lastX != 0 || lastY != 0)) { //第二个跟踪对象
                        return 1 - (float) missPixelCount / pixels.length;
                    }
                    minMissPixelCount = missPixelCount;
                    indexX = x;
                    indexY = y;
                }
            }
        }
        if (isFirstObj) { //第一个跟踪对象
            trackX = indexX;
            trackY = indexY;
        } else { //第二个跟踪对象
            lastX = indexX;
            lastY = indexY;
        }
        return 1 - (float) minMissPixelCount / pixels.length; // 此处用float防止计算结果为0
    }

    /**
     * Turning a tracking flag off clears that object's stored position. The offset stays (0, 0)
     * for whichever object is not being tracked.
     */
    private int[] getSearchOffset(boolean isFirstObj) {
        int[] offset = new int[2];
        if (trackingFirst) {
            if (isFirstObj) {
                offset[0] = trackX;
                offset[1] = trackY;
            }
        } else {
            trackX = 0;
            trackY = 0;
        }

        if (trackingSecond) {
            if (!isFirstObj) {
                offset[0] = lastX;
                offset[1] = lastY;
            }
        } else {
            lastX = 0;
            lastY = 0;
        }
        return offset;
    }

}
