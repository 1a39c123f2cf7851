package com.dortabex.center.ui.weapon;

import android.graphics.Rect;

/**
 * 开枪包检测
 */

public class PatternMatcher extends FpsRegion {

    /**
     * @param tolerance    误差容忍度
     * @param imageRect    图片尺寸
     * @param samplePoints 枪匹配的数据
     */
    public PatternMatcher(int tolerance, Rect imageRect, DiffPoint... samplePoints) throws Exception {
        super(tolerance, imageRect, samplePoints);
    }

    /**
     * Returns 1 on a match and 0 otherwise. A pixel counts only as zero or non-zero: filled
     * samples need non-zero, the others need zero, and up to tolerance mismatches are allowed. The
     * ±3 window around the last hit is tried before the full scan.
     */
    public int matchShot(int[] checkPixel, int width, int height) {
        //当前帧是否跟上一帧匹配

        int cx1 = Integer.MAX_VALUE;
        int cx2 = -1;
        int cy1 = Integer.MAX_VALUE;
        int cy2 = -1;
        if (lastIndex > -1) {//优先拿上一帧的结果进行匹配
            // lastIndex is a flat row-major index. With width 100, index 250 gives x 50 and y 2.
            int cLastX = lastIndex % width;
            int cLastY = lastIndex / width;
            cx1 = cLastX - 3;
            cx2 = cLastX + 3;
            cy1 = cLastY - 3;
            cy2 = cLastY + 3;
            if (cx1 < 0)
                cx1 = 0;
            if (cx2 > width - diffArea.width() - 1)
                cx2 = width - diffArea.width() - 1;
            if (cy1 < 0)
                cy1 = 0;
            if (cy2 > height - diffArea.height() - 1)
                cy2 = height - diffArea.height() - 1;


            for (int y = cy1; y <= cy2; y++) {
                for (int x = cx1; x <= cx2; x++) {
                    int diffCount = 0;
                    for (DiffPoint p : samples) {
                        int at = y * width + x + p.y * width + p.x;
                        //可能越界
                        if (at >= checkPixel.length) {
                            // A sample that falls past the array rules out only this position.
                            diffCount = tolerance + 1;
                            break;
                        }
                        if (p.filled) {
                            if (checkPixel[at] == 0) {
                                if (++diffCount > tolerance) {
                                    break;
                                }
                            }
                        } else {
                            if (checkPixel[at] != 0) {
                                if (++diffCount > tolerance) {
                                    break;
                                }
                            }
                        }
                    }
                    if (diffCount <= tolerance) {
                        trackHits++;
                        return 1;
                    }
                }
            }
            // After five or more hits near the same spot, a miss there returns 0 without a full
            // scan and keeps lastIndex; the count starts again, so the next frame's miss there
            // goes on to the full scan.
            if (trackHits >= 5) {
                trackHits = 0;
                return 0;
            }
            lastIndex = -1;
        }


        // Positions whose sample box would run past the bottom or right edge are not tried.
        int hmax = height - diffArea.height();
        int wmax = width - diffArea.width();
        for (int y = 0; y < hmax; y++) {
            for (int x = 0; x < wmax; x++) {
                //因为上面刚检测过，这里跳过
                if (y >= cy1 && y <= cy2 && x >= cx1 && x <= cx2) {
                    continue;
                }
                int diffCount = 0;
                for (DiffPoint p : samples) {
                    int at = y * width + x + p.y * width + p.x;
                    //可能越界
                    if (at >= checkPixel.length) {
                        return 0;
                    }
                    if (p.filled) {
                        if (checkPixel[at] == 0) {
                            if (++diffCount > tolerance) {
                                break;
                            }
                        }
                    } else {
                        if (checkPixel[at] != 0) {
                            if (++diffCount > tolerance) {
                                break;
                            }
                        }
                    }
                }
                if (diffCount <= tolerance) {
                    // A hit from the full scan becomes the new tracking origin, and the streak
                    // count restarts.
                    lastIndex = y * width + x;
                    trackHits = 0;
                    return 1;
                }
            }
        }
        return 0;
    }
}
