package com.dortabex.center.utils;

import android.text.TextUtils;

/**
 * KeyNameUtils under the name KeyAdapterView1 and KeyAdapterView2 use; a built-in key is a named
 * key of the controller itself, not a virtual one.
 */
public class KeyTypeUtils extends KeyNameUtils {

    public static boolean isBuiltInKey(String keyName) {
        return !TextUtils.isEmpty(keyName) && !isVirtualKey(keyName);
    }
}
