package com.dortabex.center.utils;

/**
 * Leaving key editing closes the key setting window, as DialogUtils does.
 */
public class KeyEditUtil {

    public static void exitEdit() {
        DialogUtils.dismiss();
    }
}
