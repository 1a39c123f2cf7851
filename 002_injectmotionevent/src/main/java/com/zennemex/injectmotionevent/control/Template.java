/*
 * Holds a named pixel template and measures how closely it appears at the best position within a
 * larger row-major pixel array. Template pixels equal to 0 are ignored.
 */
package com.zennemex.injectmotionevent.control;

public class Template {
    public int width,height;
    private int maxErrors;
    public float threshold;
    private int[] pixels;
    private String name;

    public Template(int[] pixels, int w, int h , float threshold, String name) {
        this.name = name;
        setup(pixels, w, h, threshold);
    }
    private void setup(int[] pixels, int w, int h, float threshold) {
        this.pixels = pixels;
        this.width = w;
        this.height = h;
        this.threshold = threshold;
        // This is the mismatch count the threshold allows. For example, a threshold of 0.9 over
        // 200 pixels gives 20.
        this.maxErrors = (int)((1.0f - threshold) * pixels.length);
    }

    /**
     * Slides the template over each offset, counts template pixels that differ from shot, and
     * keeps the smallest count.
     */
    public float similarity(final int[] shot, int w, int h) {
        int errDis = Integer.MAX_VALUE, errTmp;
        int ow = width;//模板大小
        int oh = height;

        int rw=w-ow;//可匹配范围
        int rh=h-oh;
        // Offsets up to and including rw and rh are tried. If shot is smaller than the
        // template, the loop runs zero times.
        for (int y = 0; y <= rh; y++) {
            for (int x = 0; x <= rw; x++) {
                errTmp=0;
                for (int y2 = 0; y2 < oh; y2++) {
                    for (int x2 = 0; x2 < ow; x2++) {
                        int q = pixels[y2*ow+x2];
                        if(q!=0){
                            int r = shot[(y+y2)*w+x+x2];
                            if(r!=q)errTmp++;
                        }
                    }
                }
                if(errTmp<errDis){
                    errDis=errTmp;
                }
            }
        }
        // The score is 1 minus the best mismatch count over the total template pixels, so 3
        // mismatches over 60 pixels gives 0.95.
        return 1f-(float)errDis/pixels.length;
    }

}
