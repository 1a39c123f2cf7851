/*
 * Stores a pixel template with a threshold and scores an image by the best placement of the
 * template anywhere inside it.
 */
package com.zennemex.injectmotionevent.core;

public class Template
{
    private String name;//模板的名称
    private int[] pixels;//分析之后的模板值
    private int maxMismatch;//由阈值算出的允许的最大不匹配数
    public int width;
    public int height;
    public float threshold;

    public Template(int[] pixels, int tw, int th, float threshold, String name)
    {
        this.name=name;
        setTemplate(pixels, tw, th, threshold);
    }

    private void setTemplate(int[] pixels, int tw, int th, float threshold)
    {
        this.pixels = pixels;
        this.width = tw;
        this.height = th;
        this.threshold = threshold;
        // For 100 pixels and threshold 0.9f this truncates to 10 allowed mismatches.
        maxMismatch = (int) (pixels.length * (1 - threshold));
    }

    public float matchScore(int[] imagePixels, int w, int h)
    {
        int mismatch = Integer.MAX_VALUE;
        int ref;
        for (int y = 0, maxY = h - height; y <= maxY; y++)
        {
            for (int x = 0, diff, maxX = w - width; x <= maxX; x++)
            {
                diff = 0;

                for (int ty = 0; ty < height; ty++)
                {
                    for (int tx = 0; tx < width; tx++)
                    {
                        ref = pixels[ty * width + tx];
                        // Zero template pixels are ignored; every other pixel must equal the image
                        // pixel exactly.
                        if (ref != 0 && ref != imagePixels[(y + ty) * w + x + tx])
                            diff++;

                    }
                }

                if (diff < mismatch)
                {
                    mismatch = diff;
                }
            }
        }

        // Zero pixels still count in the denominator: 20 pixels with 3 best mismatches score 0.85.
        // If the image is smaller than the template, no placement is tried and the score falls far
        // below zero.
        return 1 - (float) mismatch / pixels.length;
    }
}
