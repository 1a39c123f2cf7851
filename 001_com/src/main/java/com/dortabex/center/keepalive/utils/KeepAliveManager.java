/*
 * Lazily created singleton that starts a one-pixel activity in a new task from the application
 * context and later finishes whichever activity was last passed to setActivity. The static
 * userPresent flag is cleared when the activity is started and set when it is finished. Finishing
 * only has an effect after setActivity was called with an activity that has not yet been
 * collected.
 */
package com.dortabex.center.keepalive.utils;

import android.app.Activity;
import android.content.Intent;

import com.dortabex.center.application.ZApplication;
import com.dortabex.center.keepalive.SinglePixelActivity;

import java.lang.ref.WeakReference;

public class KeepAliveManager {
    private static KeepAliveManager instance;
    private WeakReference<Activity> activityRef;
    public static boolean userPresent = false;

    private KeepAliveManager() {

    }

    public static KeepAliveManager getInstance() {
        if (instance == null) {
            synchronized (KeepAliveManager.class) {
                if (instance == null) {
                    instance = new KeepAliveManager();
                }
            }
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void startPixelActivity() {
        userPresent = false;
        Intent intent = new Intent(ZApplication.getAppContext(), SinglePixelActivity.class);
        // Starting an activity from an application context rather than an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ZApplication.getAppContext().startActivity(intent);
    }

    // 结束了保活界面
    public void finishPixelActivity() {
        userPresent = true;
        // Nothing happens when setActivity was never called or the held activity has already been
        // garbage-collected.
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }

}
