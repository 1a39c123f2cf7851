package com.zennemex.injectmotionevent.pattern;

import android.graphics.Rect;

import com.zennemex.injectmotionevent.util.Config;

import java.util.ArrayList;
import java.util.List;

public class PixelPattern {
    public int primaryIndex;
    public int secondaryIndex;
    public List<PixelOffset> offsets;
    public Rect bounds;
    public int primaryHits;
    public int secondaryHits;
    public int threshold;

    public PixelPattern(Rect area, PixelOffset... args) throws Exception {
        this.primaryIndex = -1;
        this.secondaryIndex = -1;
        this.offsets = new ArrayList();
        this.bounds = new Rect(-1, -1, -1, -1);
        this.threshold = 3;
        initOffsets(threshold, area, args);
    }

    private void initOffsets(int threshold, Rect area, PixelOffset... args) throws Exception {
        float scale = ((float) Config.screenWidth) / 1080f;
        for (PixelOffset offset : args) {
            offset.x = (int) (offset.x * scale);
            offset.y = (int) (offset.y * scale);
            this.offsets.add(offset);
            if (this.bounds.left == -1) {
                this.bounds.left = offset.x;
                this.bounds.right = offset.x;
            } else if (offset.x < this.bounds.left) {
                this.bounds.left = offset.x;
            } else if (offset.x > this.bounds.right) {
                this.bounds.right = offset.x;
            }
            if (this.bounds.top == -1) {
                this.bounds.top = offset.y;
                this.bounds.bottom = offset.y;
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
            throw new Exception("WeaponDiff err!  diff area > shot area ???");
        }
    }

    public int match(int[] pixels, int w, int h, boolean primary) {
        int top;
        int bottom;
        int left;
        int right;
        int cnt;
        int offy;
        int pix;
        // first look around the last match, then scan the rest of the image
        if (primary ? this.primaryIndex > -1 : this.secondaryIndex > -1) {
            int pixY = (primary ? this.primaryIndex : this.secondaryIndex) / w;
            int pixX = (primary ? this.primaryIndex : this.secondaryIndex) % w;
            left = pixX - 4;
            right = pixX + 4;
            top = pixY - 4;
            bottom = pixY + 4;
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
                                if (cnt >= this.threshold) {
                                    break;
                                }
                            }
                        } else if (pixels[pix] != 0) {
                            cnt++;
                            if (cnt >= this.threshold) {
                                break;
                            }
                        }
                    }
                    if (cnt < this.threshold) {
                        if (primary) {
                            this.primaryHits++;
                        } else {
                            this.secondaryHits++;
                        }
                        return 1;
                    }
                }
            }
            if (primary) {
                if (this.primaryHits >= 5) {
                    this.primaryHits = 0;
                    return 0;
                }
                this.primaryIndex = -1;
            } else if (this.secondaryHits >= 5) {
                this.secondaryHits = 0;
                return 0;
            } else {
                this.secondaryIndex = -1;
            }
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
                                if (cnt >= this.threshold) {
                                    break;
                                }
                            }
                        } else if (pixels[pix] != 0) {
                            cnt++;
                            if (cnt >= this.threshold) {
                                break;
                            }
                        }
                    }
                    if (cnt < this.threshold) {
                        if (primary) {
                            this.primaryIndex = (offy * w) + offx;
                            this.primaryHits = 0;
                            return 1;
                        }
                        this.secondaryIndex = (offy * w) + offx;
                        this.secondaryHits = 0;
                        return 1;
                    }
                }
            }
        }
        return 0;
    }
}
