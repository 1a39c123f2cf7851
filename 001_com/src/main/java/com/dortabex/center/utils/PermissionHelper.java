package com.dortabex.center.utils;

import android.app.Activity;

/**
 * PermissionRequester with PermissionItem for its requests, under the name BluetoothStickFragment
 * uses.
 */
public class PermissionHelper extends PermissionRequester {

    public PermissionHelper(Activity activity, PermissionItem[] items) {
        super(activity, items);
    }

    public static class PermissionItem extends PermissionRequest {

        public PermissionItem(String name, String permission, String explain, int requestCode,
                              boolean required, boolean showExplain, boolean promptWhenDenied) {
            super(name, permission, explain, requestCode, required, showExplain, promptWhenDenied);
        }
    }
}
