package com.dortabex.center;

import com.dortabex.center.iwifiadbtest.NativeUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plain stand-in for the app's native library libadbc (the wireless-debugging adb client that
 * {@link NativeUtils} binds and the APK would carry; it is not in the tree). Here, with Robolectric
 * standing in for the phone, there is no adbd to reach: the server does not start and every adb
 * command answers with an error, as adb does when it finds no daemon.
 */
@Implements(NativeUtils.class)
public class ShadowNativeUtils {
    private static String tmpPath;
    private static String pin;

    @Implementation
    protected static void __staticInitializer__() {
        // no System.loadLibrary("adbc"): the library is this class
    }

    @Implementation
    protected static boolean startServer() {
        return false;
    }

    @Implementation
    protected static String execCommand(String command) {
        return "error: no adb daemon here for '" + command + "' (tmp " + tmpPath + ", pin " + pin + ")";
    }

    @Implementation
    protected static void setTmpPath(String path) {
        tmpPath = path;
    }

    @Implementation
    protected static void setPin(String code) {
        pin = code;
    }
}
