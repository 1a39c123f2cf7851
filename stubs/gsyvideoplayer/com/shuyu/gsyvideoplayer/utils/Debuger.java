// A small replacement of GSYVideoPlayer: switches the players' debug log on.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {

    private static boolean debug;

    public static void enable() {
        debug = true;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void printfLog(String log) {
        if (debug) {
            Log.i("GSYVideoPlayer", log);
        }
    }
}
