// A small replacement of small-video-record2: its log utility, writing to Android's log.
package com.mabeijianxi.smallvideorecord2;

public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg == null ? "null" : msg);
    }
}
