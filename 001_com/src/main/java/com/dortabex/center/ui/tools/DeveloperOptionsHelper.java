package com.dortabex.center.ui.tools;

/**
 * PermissionHelper under the name the Bluetooth and notch helpers use; prepare() comes before a
 * reflective call on a hidden framework method.
 */
public class DeveloperOptionsHelper extends PermissionHelper {

    public static void prepare() {
        refresh();
    }
}
