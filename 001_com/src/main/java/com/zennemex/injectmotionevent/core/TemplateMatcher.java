/*
 * Holds a template with a caller-supplied score and maximum mismatch count, and scores an image by
 * sliding the template over every position the same way Template does.
 */
package com.zennemex.injectmotionevent.core;

public class TemplateMatcher extends BagResult
{
    public String name;//模板的名称
    private int[] pixels;//分析之后的模板值
    public int width;//模板宽
    public int height;//模板高
    public float score;//匹配时的分数

    /**
     * @param pixels      模板
     * @param tw          模板的宽
     * @param th          模板的高
     * @param score       模板匹配时的分数
     * @param maxMismatch 最大允许出现的容错率
     * @param name        模板的名称
     */
    public TemplateMatcher(int[] pixels, int tw, int th, float score, int maxMismatch, String name)
    {
        // maxMismatch is inherited and is taken as given here rather than derived from a
        // threshold.
        this.maxMismatch = maxMismatch;
        this.name = name;
        setTemplate(pixels, tw, th, score);
    }

    private void setTemplate(int[] pixels, int tw, int th, float score)
    {
        this.pixels = pixels;
        width = tw;
        height = th;
        this.score = score;
    }

    /**
     * Returns the best-placement similarity; neither score nor maxMismatch affects the result.
     */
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
                        // Only nonzero template pixels are compared, and only exact equality
                        // counts as agreement.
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

        // For example, a 4 by 5 template whose best placement has 2 mismatches scores 1 - 2/20 =
        // 0.9.
        return 1 - (float) mismatch / pixels.length;
    }
}
