/*
 * Finds a sparse point pattern in a binary screen image while allowing up to tolerance wrong
 * points. match first retries a 7 by 7 window around the last hit stored in lastMatchIndex, and it
 * counts local hits in sampleCount. Otherwise it scans every top-left position. It returns 1 on a
 * match and 0 otherwise, and each call depends on the state left by the one before.
 */
package com.zennemex.injectmotionevent.control;

import android.graphics.Rect;

public class TolerantPattern extends Shape{

    /**
     * This is the number of wrong pieces allowed. Tolerance 2 accepts a position with two
     * mismatches and rejects one with three.
     */
    public int tolerance;

    public TolerantPattern(int tolerance, Rect bounds, Piece... whitePieces) throws Exception {
        super(bounds, whitePieces);
        this.tolerance=tolerance;
    }

    /**
     * data is row-major with width w, and any nonzero value counts as white.
     */
    public int match(final int[] data, int w, int h) {
        int minX = Integer.MAX_VALUE;
        int maxX = -1;
        int minY = Integer.MAX_VALUE;
        int maxY = -1;
        if(lastMatchIndex>-1){
            // first search a small window around the last match
            int baseX=lastMatchIndex%w;
            int baseY=lastMatchIndex/w;
            // Tries a 7 by 7 window clamped to the valid corner range. For example, a last match at (10, 2)
            // scans x 7..13 and y 0..5.
            minX=baseX-3;
            maxX=baseX+3;
            minY=baseY-3;
            maxY=baseY+3;
            if(minX<0)minX=0;
            // Caps the corners so the pattern's bounds stay inside the image.
            if(maxX>w-bounds.width()-1)maxX=w-bounds.width()-1;
            if(minY<0)minY=0;
            if(maxY>h-bounds.height()-1)maxY=h-bounds.height()-1;
            for(int y=minY;y<=maxY;y++){
                for(int x= minX;x<=maxX;x++){
                    int errCount = 0, pa, pb, index;
                    for (Piece piece : pieces) {
                        pa=piece.x;
                        pb=piece.y;
                        // This is the offset of piece (pa, pb) from corner (x, y). With w 100,
                        // corner (5, 2) and piece (3, 1), the index is 308.
                        index= y*w+x+pb*w+pa;
                        // An index past the end rejects this candidate.
                        if(index>=data.length){errCount=tolerance+1;break;}
                        boolean color=data[index]!=0;
                        // A white piece needs a nonzero pixel and a black piece needs zero. Each
                        // miss adds one error, and the loop stops once the errors exceed
                        // tolerance.
                        if (piece.white&&!color) {
                            if(++errCount > tolerance) {
                                break;
                            }
                        } else if (!piece.white&&color){
                            if(++errCount > tolerance) {
                                break;
                            }
                        }
                    }
                    if (errCount <= tolerance) {//匹配成功
                        // A local hit keeps lastMatchIndex unchanged and grows the hit count.
                        sampleCount++;
                        return 1;
                    }
                }
            }
            // After five or more local hits, a local miss returns 0 without a full scan. Either way
            // the remembered position is dropped.
            if(sampleCount>=5){
                lastMatchIndex=-1;
                sampleCount=0;
                return 0;
            }else{
                lastMatchIndex=-1;
            }
        }

        // Scans every corner where the bounds fit and skips the window already tried. minX stays
        // MAX_VALUE when no window ran, so nothing is skipped then.
        int rw = bounds.width();
        int rh = bounds.height();
        for (int y = 0; y < h-rh; y++) {
            for (int x = 0; x < w-rw; x++) {
                if(y>=minY&&y<=maxY&&x>=minX&&x<=maxX){
                    continue;
                }
                int errCount = 0, pa, pb, index;
                for (Piece piece : pieces) {
                    pa=piece.x;
                    pb=piece.y;
                    index= y*w+x+pb*w+pa;
                    // Unlike the window search, an index past the end ends the whole search with
                    // 0.
                    if(index>=data.length)return 0;
                    boolean color=data[index]!=0;
                    if (piece.white) {
                        if(!color){
                            if(++errCount > tolerance) {
                                break;
                            }
                        }
                    } else {
                        if(color){
                            if(++errCount > tolerance) {
                                break;
                            }
                        }
                    }
                }
                if (errCount <= tolerance){//匹配成功
                    // Stores the hit as a flat index for the next call's window and restarts the
                    // hit count.
                    lastMatchIndex=y*w+x;
                    sampleCount=0;
                    return 1;
                }
            }

        }
        // No position matched, and lastMatchIndex is -1 at this point.
        return 0;
    }


}
