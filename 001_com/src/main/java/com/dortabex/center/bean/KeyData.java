/*
 * Plain holder for a key's code, display name, image resource id and bit value. All four fields
 * are public, mutable and set in the constructor.
 */
package com.dortabex.center.bean;

public class KeyData {
    public int keycode;
    public String keyName;
    public int imgRes;
    public int keyBit;

    public KeyData(int keycode, String name, int imgRes, int keyBit) {
        this.keycode = keycode;
        this.keyName = name;
        this.imgRes = imgRes;
        this.keyBit = keyBit;
    }
}
