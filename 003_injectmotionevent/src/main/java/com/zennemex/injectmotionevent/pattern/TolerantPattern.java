package com.zennemex.injectmotionevent.pattern;

import android.graphics.Rect;

public class TolerantPattern extends PixelPattern {
    private int tolerance;

    public TolerantPattern(int tolerance, Rect area, PixelOffset... args) throws Exception {
        super( area, args);
        this.tolerance = tolerance;
    }

    public int matchNear(int[] pixels, int w, int h) {
        int top;
        int bottom;
        int left;
        int right;
        int cnt;
        int pix;
        int offy;
        // first look around the last match, then scan the rest of the image
        if (this.primaryIndex > -1) {
            int pixY = this.primaryIndex / w;
            int pixX = this.primaryIndex % w;
            left = pixX - 3;
            right = pixX + 3;
            top = pixY - 3;
            bottom = pixY + 3;
            if (left < 0) {
                left = 0;
            }
            if (right > w - this.bounds.width() - 1) {
                right = w - this.bounds.width() - 1;
            }
            if (top < 0) {
                top = 0;
            }
            if (bottom > h - this.bounds.height() - 1) {
                bottom = h - this.bounds.height() - 1;
            }
            for (offy = top; offy <= bottom; offy++) {
                for (int x = left; x <= right; x++) {
                    cnt = 0;
                    for (PixelOffset offset : this.offsets) {
                        pix = (((w * offy) + x) + (offset.y * w)) + offset.x;
                        if (pix >= pixels.length) {
                            return 0;
                        }
                        if (offset.zero) {
                            if (pixels[pix] == 0) {
                                cnt++;
                                if (cnt > this.tolerance) {
                                    break;
                                }
                            }
                        } else if (pixels[pix] != 0) {
                            cnt++;
                            if (cnt > this.tolerance) {
                                break;
                            }
                        }
                    }
                    if (cnt <= this.tolerance) {
                        this.primaryHits++;
                        return 1;
                    }
                }
            }
            if (this.primaryHits >= 5) {
                this.primaryHits = 0;
                return 0;
            }
            this.primaryIndex = -1;
        } else {
            right = -1;
            left = Integer.MAX_VALUE;
            bottom = -1;
            top = Integer.MAX_VALUE;
        }
        int hd = this.bounds.height();
        int wd = this.bounds.width();
        for (offy = 0; offy < h - hd; offy++) {
            for (int offx = 0; offx < w - wd; offx++) {
                if (offy < top || offy > bottom || offx < left || offx > right) {
                    cnt = 0;
                    for (PixelOffset offset22 : this.offsets) {
                        pix = offx + (offy * w) + (offset22.y * w) + offset22.x;
                        if (pix >= pixels.length) {
                            return 0;
                        }
                        if (offset22.zero) {
                            if (pixels[pix] == 0) {
                                cnt++;
                                if (cnt > this.tolerance) {
                                    break;
                                }
                            }
                        } else if (pixels[pix] != 0) {
                            cnt++;
                            if (cnt > this.tolerance) {
                                break;
                            }
                        }
                    }
                    if (cnt <= this.tolerance) {
                        this.primaryIndex = (offy * w) + offx;
                        this.primaryHits = 0;
                        return 1;
                    }
                }
            }
        }
        return 0;
    }
}
