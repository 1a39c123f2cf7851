package com.dortabex.center.business.concurrent;

import android.os.Handler;

/**
 * MainHandler's shared main-thread handler under the name the feedback and robot chat pages use.
 */
public class TaskScheduler {

    public static Handler getHandler() {
        return MainHandler.getHandler();
    }

    public static Handler getInstance() {
        return MainHandler.getHandler();
    }
}
