package com.dortabex.center.utils;

import com.dortabex.center.ui.widget.kmp.keycode.KeyMappingUtils;

/**
 * KeyMappingUtils' gamepad key table under the names KeyAdapterView2 uses: a key's "device" code
 * and name are those of the key a multi-click copy belongs to.
 */
public class KeyCodeUtils extends KeyMappingUtils {

    public static String[] deviceKeyNames = keyNames;

    public static int getDeviceKeyCode(int keyCode) {
        return toBaseKeyCode(keyCode);
    }

    public static String getGroupKeyName(int keyCode) {
        return findKeyName(keyCode);
    }

    public static String getDeviceKeyName(String keyName) {
        return stripMultiSuffix(keyName);
    }

    public static int getDeviceIndex(int keyCode) {
        return indexOfKeyCode(keyCode);
    }
}
