package com.dortabex.center.ui.weapon;

/**
 * 图片数据与约定的数据模板进行匹配。
 */

public class ImagePattern extends MatchBase {

    private int[] pixels;
    public int width;
    public int height;

    public String name;
    /**
     * Stored only. similarity does not compare against it.
     */
    public float threshold; // 匹配度阈值

    public ImagePattern(int[] radixPixels, int width, int height, float threshold, int tolerance, String name) {
        this.tolerance = tolerance;
        this.name = name;
        setPattern(radixPixels, width, height, threshold);
    }


    private void setPattern(int[] pixels, int width, int height, float threshold) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.threshold = threshold;
    }

    /**
     * 图片相似度。
     *
     * @return 相似度
     */
    public float similarity(int[] image, int width, int height) {
        int hmax = height - this.height;
        int wmax = width - this.width;
        int minMissPixelCount = Integer.MAX_VALUE; // 最少的不匹配像素数
        for (int y = 0; y <= hmax; y += 1) {
            for (int x = 0; x <= wmax; x += 1) {
                int missPixelCount = 0;
                for (int pY = 0; pY < this.height; pY++) {
                    for (int pX = 0; pX < this.width; pX++) {
                        int p = this.pixels[pY * this.width + pX];// 模板匹配点
                        if (p != 0 && p != image[(y + pY) * width + x + pX])
                            missPixelCount++;
                    }
                }
                if (missPixelCount < minMissPixelCount)
                    minMissPixelCount = missPixelCount;
            }
        }
        return 1 - (float) minMissPixelCount / pixels.length;
    }
}
