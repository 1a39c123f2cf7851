// A plain stand-in for the QQ open SDK's thread utility: a Handler on one background thread, for work off the main thread.
package com.tencent.open.utils;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadManager {

    private static Handler subThreadHandler;

    public static synchronized Handler getSubThreadHandler() {
        if (subThreadHandler == null) {
            HandlerThread thread = new HandlerThread("SDK_SUB");
            thread.start();
            subThreadHandler = new Handler(thread.getLooper());
        }
        return subThreadHandler;
    }
}
