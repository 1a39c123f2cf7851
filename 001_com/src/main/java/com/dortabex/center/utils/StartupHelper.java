package com.dortabex.center.utils;

import com.dortabex.center.ui.tools.PermissionHelper;

/**
 * Lets the inject service reach the window manager's hidden interfaces: the hidden-API exemption
 * of {@link PermissionHelper#refresh()}.
 */
public class StartupHelper {

    public static void init() {
        PermissionHelper.refresh();
    }
}
