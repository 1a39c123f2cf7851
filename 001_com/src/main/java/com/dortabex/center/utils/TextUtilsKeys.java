package com.dortabex.center.utils;

/**
 * KeyNameUtils2 under the names MaotouToolController1 and DeviceView2 use.
 */
public class TextUtilsKeys extends KeyNameUtils2 {

    public static String toStoredKey(String label) {
        return toKeyName(label);
    }
}
