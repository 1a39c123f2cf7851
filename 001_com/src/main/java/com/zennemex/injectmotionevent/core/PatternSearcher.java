/*
 * Finds a sparse pixel pattern in a row-major image and returns 1 on a match, 0 otherwise. Each
 * pattern point is an offset whose pixel must be nonzero or zero, and up to tolerance points may
 * disagree. findMatch first tries origins in a window around the last match and only falls back to
 * a full scan of the other origins, so lastIndex and hitCount must persist between calls.
 */
package com.zennemex.injectmotionevent.core;

import android.graphics.Rect;

/**
 * 查找全局模板
 *
 */
public class PatternSearcher extends PixelPattern
{
    /**
     * Number of disagreeing points a candidate may have and still match; 0 requires every point to
     * agree.
     */
    public int tolerance;//允许的误差，这个值不能过大，会容易误判断

    public PatternSearcher(int tolerance, Rect bounds, PatternPoint... points) throws Exception
    {
        super(bounds, points);
        this.tolerance = tolerance;
    }

    /*查找匹配模板,查到尽快返回*/
    public int findMatch(int[] imagePixels, int w, int h)
    {
        int startX;
        int endX;
        int startY;
        int endY;
        //先查找上一次匹配点周围区域
        if (lastIndex > -1)
        {
            // For example, lastIndex 1005 with w 100 gives x 5, y 10, so the window covers x 2 to
            // 8 and y 7 to 13 before clamping.
            int x = lastIndex % w;
            int y = lastIndex / w;
            startX = x - 3;
            endX = x + 3;
            startY = y - 3;
            endY = y + 3;
            if (startX < 0)
            {
                startX = 0;
            }
            // The clamps keep the whole pattern bounds inside the image, the same limits the full
            // scan uses.
            if (endX > w - bounds.width() - 1)
            {
                endX = w - bounds.width() - 1;
            }
            if (startY < 0)
            {
                startY = 0;
            }
            if (endY > h - bounds.height() - 1)
            {
                endY = h - bounds.height() - 1;
            }
            for (int yi = startY; yi <= endY; yi++)
            {
                for (int xi = startX; xi <= endX; xi++)
                {
                    int diff = 0;
                    int i;
                    for (PatternPoint item : points)
                    {
                        i = w * yi + xi
                                + item.dy * w + item.dx; //定位到模板的坐标点
                        // An index past the image ends the whole search with 0, not just this
                        // candidate.
                        if (i >= imagePixels.length)
                        {
                            return 0;
                        }
                        //如果不相同，此点就认为不匹配
                        if (item.expectSet)
                        {
                            // The point loop stops once diff exceeds tolerance, because the
                            // candidate can no longer match.
                            if (imagePixels[i] == 0 && ++diff > tolerance)
                            {
                                break;
                            }
                        }
                        else
                        {
                            if (imagePixels[i] != 0 && ++diff > tolerance)
                            {
                                break;
                            }
                        }
                    }
                    if (diff <= tolerance)
                    {
                        hitCount++;
                        return 1;
                    }
                }
            }
            // 在上次匹配点附近已多次命中，不再进行全屏查找
            if (hitCount >= 5)
            {
                // After five or more window hits, a window miss returns 0 and keeps lastIndex, so
                // the next call retries the window before any full scan.
                hitCount = 0;
                return 0;
            }
            lastIndex = -1;
        }
        else
        {
            // With no previous origin, these bounds make the skip test below true everywhere, so
            // no origin is excluded.
            startX = Integer.MAX_VALUE;
            startY = Integer.MAX_VALUE;
            endY = -1;
            endX = -1;
        }
        //在整屏范围内查找
        int yMax = h - bounds.height();
        int xMax = w - bounds.width();
        for (int y = 0; y < yMax; y++)
        {
            for (int x = 0; x < xMax; x++)
            {
                if (y < startY || y > endY || x < startX || x > endX)//已经查找过
                {
                    int diff = 0;
                    int i;
                    for (PatternPoint item : points)
                    {
                        i = w * y + x
                                + item.dy * w
                                + item.dx; //定位到模板的坐标点
                        if (i >= imagePixels.length)
                        {
                            return 0;
                        }
                        //如果不相同，此点就认为不匹配
                        if (item.expectSet)
                        {
                            if (imagePixels[i] == 0 && ++diff > tolerance)
                            {
                                break;
                            }
                        }
                        else
                        {
                            if (imagePixels[i] != 0 && ++diff > tolerance)
                            {
                                break;
                            }
                        }
                    }
                    if (diff <= tolerance)
                    {
                        // Store the flat origin so the next call searches around it first, and
                        // restart the run of window hits.
                        lastIndex = w * y + x;
                        hitCount = 0;
                        return 1;
                    }
                }
            }
        }
        return 0;
    }
}
