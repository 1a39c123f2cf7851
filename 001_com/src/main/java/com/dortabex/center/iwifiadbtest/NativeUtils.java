package com.dortabex.center.iwifiadbtest;

/**
 * Bridge to the native adbc library, which is loaded the first time this class is used.
 */
public class NativeUtils {
    public static native boolean startServer();

    public static native String execCommand(String command);

    public static native void setTmpPath(String path);

    public static native void setPin(String pin);

    static {
        System.loadLibrary("adbc");
    }
}
