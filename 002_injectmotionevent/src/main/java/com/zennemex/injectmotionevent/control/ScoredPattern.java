/*
 * Holds a named pixel template with a threshold and a value in the inherited level field. It
 * scores how well the template matches at the best position inside a larger pixel array, by exact
 * comparison of template pixels.
 */
package com.zennemex.injectmotionevent.control;

public class ScoredPattern extends MatchResult {
    public int width,height;
    public float threshold;
    private int[] pixels;
    public String name;

    public ScoredPattern(int[] pixels, int w, int h , float threshold, int errorOrientation, String name) {
        this.level = errorOrientation;
        this.name = name;
        setup(pixels, w, h, threshold);
    }

    private void setup(int[] pixels, int w, int h, float threshold) {
        this.pixels = pixels;
        this.width = w;
        this.height = h;
        this.threshold = threshold;
    }

    /**
     * Both arrays are row-major, so pixel (x, y) sits at y*width+x. data must hold at least w*h
     * values.
     */
    public float similarity(final int[] data, int w, int h) {
        int errDis = Integer.MAX_VALUE, errTmp;
        int ow = width;
        int oh = height;

        int rw=w-ow;
        int rh=h-oh;
        // If data is smaller than the template in either direction, no offset runs and errDis
        // stays MAX_VALUE.
        for (int y = 0; y <= rh; y++) {
            for (int x = 0; x <= rw; x++) {
                errTmp=0;
                for (int y2 = 0; y2 < oh; y2++) {
                    for (int x2 = 0; x2 < ow; x2++) {
                        // Template pixels equal to 0 are skipped, so they match any value in data.
                        int q = pixels[y2*ow+x2];
                        if(q!=0){
                            int r = data[(y+y2)*w+x+x2];
                            if(r!=q)errTmp++;
                        }
                    }
                }
                if(errTmp<errDis){
                    errDis=errTmp;
                }
            }
        }
        // The best mismatch count is divided by all template pixels, zeros included. For 100
        // pixels and 5 mismatches this gives 0.95.
        return 1f-(float)errDis/pixels.length;
    }

}
