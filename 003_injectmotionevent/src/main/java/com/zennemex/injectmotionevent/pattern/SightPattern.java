package com.zennemex.injectmotionevent.pattern;

import android.graphics.Rect;

import com.zennemex.injectmotionevent.util.Config;

import java.util.ArrayList;
import java.util.List;

public class SightPattern {
    public int primaryIndex;
    public int secondaryIndex;
    public List<PixelOffset> offsets;
    public Rect bounds;
    public int primaryFound;
    public int secondaryFound;
    private int tolerance;
    public int level;

    public SightPattern(int tolerance, int level, Rect area, PixelOffset... args) throws Exception {
        this.primaryIndex = -1;
        this.secondaryIndex = -1;
        this.offsets = new ArrayList();
        this.bounds = new Rect(-1, -1, -1, -1);
        this.level = level;
        this.tolerance = tolerance;
        float scale = ((float) Config.screenWidth) / 1080f;
        for (PixelOffset offset : args) {
            offset.x = (int) (offset.x * scale);
            offset.y = (int) (offset.y * scale);
            this.offsets.add(offset);
            if (this.bounds.left == -1) {
                Rect rect = this.bounds;
                this.bounds.right = offset.x;
                rect.left = offset.x;
            } else if (offset.x < this.bounds.left) {
                this.bounds.left = offset.x;
            } else if (offset.x > this.bounds.right) {
                this.bounds.right = offset.x;
            }
            if (this.bounds.top == -1) {
                Rect rect2  = this.bounds;
                bounds.bottom = offset.y;
                rect2.top = offset.y;
            } else if (offset.y < this.bounds.top) {
                this.bounds.top = offset.y;
            } else if (offset.y > this.bounds.bottom) {
                this.bounds.bottom = offset.y;
            }
        }

        for (PixelOffset offset2 : this.offsets) {
            offset2.x -= this.bounds.left;
            offset2.y -= this.bounds.top;
        }
        if (this.bounds.width() > area.width()) {
            throw new Exception("WeaponDiff err!  sight diff area > shot area ???");
        }
    }

    public int match(int[] pixels, int w, int h, boolean primary) {
        int hd = this.bounds.height();
        int wd = this.bounds.width();
        for (int offy = 0; offy < h - hd; offy++) {
            for (int offx = 0; offx < w - wd; offx++) {
                int cnt = 0;
                for (PixelOffset offset : this.offsets) {
                    int pix = (((w * offy) + offx) + (offset.y * w)) + offset.x;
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
                    if (primary) {
                        this.primaryIndex = (w * offy) + offx;
                        this.primaryFound = 1;
                    } else {
                        this.secondaryIndex = (w * offy) + offx;
                        this.secondaryFound = 1;
                    }
                    return 1;
                }
            }
        }
        return 0;
    }
}
