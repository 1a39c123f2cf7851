/*
 * Key entry without a bit value. The constructor's keycode argument is stored in virtualKeycode.
 */
package com.dortabex.center.bean;

public class KeyVirtualData {
    public int virtualKeycode;
    public String keyName;
    public int imgRes;

    public KeyVirtualData(int keycode, String name, int imgRes) {
        this.virtualKeycode = keycode;
        this.keyName = name;
        this.imgRes = imgRes;
    }
}
