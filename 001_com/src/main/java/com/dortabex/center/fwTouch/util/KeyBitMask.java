/*
 * Maps a mapping index from 0 to 7 to the single-bit mask 1 << index, so 3 becomes 8; any other
 * index, including 15, becomes 0.
 */
package com.dortabex.center.fwTouch.util;

//按键生成bit
public class KeyBitMask {

    public static int toBit(int mappingIndex) {
        if (mappingIndex < 0 || mappingIndex > 7) {
            if(mappingIndex != 15){
                return 0;
            }
        }
        if(mappingIndex == 15){
            return 0;
        }
        return 1 << mappingIndex;
    }

}
