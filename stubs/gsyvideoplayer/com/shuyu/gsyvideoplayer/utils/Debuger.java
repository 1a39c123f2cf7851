// A small replacement of GSYVideoPlayer: the players here write no debug log, so switching it on changes nothing.
package com.shuyu.gsyvideoplayer.utils;

public class Debuger {

    public static void enable() {
    }
}
