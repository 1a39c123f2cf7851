/*
 * Collects sample points, called pieces, for matching against a screen image. It scales their
 * coordinates for the current screen and shifts them so the smallest x and y become 0. bounds then
 * spans the pieces' extent, and construction fails if that extent is wider than the given capture
 * area. Subclasses search with pieces and bounds.
 */
package com.zennemex.injectmotionevent.control;

import android.graphics.Rect;

import com.zennemex.injectmotionevent.bean.ZFpsConfig;
import com.zennemex.injectmotionevent.util.Config;

import java.util.ArrayList;
import java.util.List;

public class Shape {
    /**
     * Kept for subclass matchers to remember a previous hit, with -1 meaning none.
     */
    public int lastMatchIndex=-1;
    public int anchor=-1;
    public List<Piece> pieces = new ArrayList<Piece>();
    public int sampleCount;

    /**
     * -1 marks a side not yet set. After construction, bounds holds the min and max unshifted
     * piece coordinates, so pieces at x 10 and 40 give left 10 and right 40.
     */
    public Rect bounds = new Rect(-1,-1,-1,-1);
    public int defaultTolerance=3;

    public Shape(Rect bounds, Piece... whitePieces) throws Exception {
        scalePieces(defaultTolerance,bounds,whitePieces);
    }

    private void scalePieces(final int offset, final Rect bounds, final Piece... whitePieces) throws Exception {
        // A screen height of 1080 is the reference, so a height of 720 gives a ratio of about
        // 0.667.
        float ratio = Config.screenHeight / 1080f;
        // Above this height-to-width ratio, the configured scale is used instead. It is multiplied
        // by 2/3 at heights up to 960 and by 4/3 at heights of 1440 or more.
        if ((float) Config.screenHeight / Config.screenWidth > 0.5625) {// 超长屏
            ZFpsConfig config = WeaponsMgr.getInstance().getConfig();
            if (Config.screenHeight <= 960) {
                ratio = config.scale * 0.6666667f;
            }else if(Config.screenHeight >= 1440){
                ratio = config.scale * 1.3333334f;
            }else{
                ratio = config.scale;
            }
        }

        for (Piece p: whitePieces) {
            // Pieces are scaled in place, so the caller's Piece objects change as well.
            p.x =(int)(p.x * ratio);
            p.y =(int)(p.y * ratio);

            pieces.add(p);
            if (this.bounds.left == -1) {
                this.bounds.left = this.bounds.right = p.x;
            } else {
                if (p.x < this.bounds.left) {
                    this.bounds.left = p.x;
                } else if (p.x > this.bounds.right) {
                    this.bounds.right = p.x;
                }
            }
            if (this.bounds.top == -1) {
                this.bounds.top = this.bounds.bottom = p.y;
            } else {
                if (p.y < this.bounds.top) {
                    this.bounds.top = p.y;
                } else if (p.y > this.bounds.bottom) {
                    this.bounds.bottom = p.y;
                }
            }
        }
        for (Piece p : pieces) {
            p.x -= this.bounds.left;
            p.y -= this.bounds.top;
        }
        // Only the widths are compared here.
        if(this.bounds.width()>bounds.width()){
            throw new Exception("WeaponDiff err!  diff area > shot area ???");
        }
    }

}
