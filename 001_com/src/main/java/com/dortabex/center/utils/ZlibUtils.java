/*
 * Declares native compress and uncompress routines backed by the zlib library, which is loaded on
 * class init.
 */
package com.dortabex.center.utils;

public class ZlibUtils {
    public native static byte[] compress(byte[] bytes);
    public native static byte[] uncompress(byte[] bytes);

    static{
        System.loadLibrary("zlib");
    }
}
