/*
 * Keeps a static list of activities so they can be finished together. push ignores an activity
 * that is already listed, and finishAll finishes each listed activity and then empties the list.
 */
package com.dortabex.center.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {
    public static List<Activity> activities = new LinkedList<Activity>();
    public static void push(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }
    public static void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();

    }

    public static void addActivity(Activity activity) {
        push(activity);
    }
}
