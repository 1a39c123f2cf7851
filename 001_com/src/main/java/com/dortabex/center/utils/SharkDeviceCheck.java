/*
 * Reports whether the current device is supported. Two listed models are unsupported when
 * RootChecker finds them rooted; every other device is supported.
 */
package com.dortabex.center.utils;

import android.os.Build;

import com.dortabex.center.application.ZApplication;

public class SharkDeviceCheck {
    /**
     * SHARK 机型在已ROOT时不支持
     */
    public static boolean isSupported() {
        if (("SHARK MBU-A0".equals(Build.MODEL) || "SHARK KLE-A0".equals(Build.MODEL))
                && RootChecker.isDeviceRooted(ZApplication.getAppContext())) {
            return false;
        } else {
            return true;
        }
    }
}
