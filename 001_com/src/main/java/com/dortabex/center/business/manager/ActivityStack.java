/*
 * Keeps a process-wide stack of activities that callers push as they appear and remove through
 * finishActivity. The stack is a static field, so every access through the singleton reads the
 * same list, and an activity stays in it until finishActivity is called with it.
 */
package com.dortabex.center.business.manager;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    private  static ActivityStack instance;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }
    private ActivityFinishListener listener;

    /**
     * The newest push sits at index size-1, and the lookups below read from that end.
     */
    private static Stack<Activity> activities = new Stack<>();

    public void push(Activity activity) {
        activities.add(activity);
    }

    public Activity getTopActivity() {
        if (!activities.isEmpty()) {
            return activities.lastElement();
        }
        return null;
    }

    /**
     * Needs at least two entries and returns the one pushed just before the top.
     */
    public Activity getPreviousActivity(){
        if (!activities.isEmpty() && activities.size()>1) {
            return activities.get(activities.size() - 2);
        }
        return null;
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            // The entry is removed and the listener told before finish() runs, so the listener
            // already sees a stack without this activity.
            activities.remove(activity);
            if (listener!=null){
                listener.onActivityFinished(activity);
            }
            activity.finish();
        }
    }

    public boolean hasActivity( Class<?> cls) {
        for (Activity activity : activities) {
            // Uses exact class equality, so an instance of a subclass of cls does not match.
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }


    public void setFinishListener(ActivityFinishListener listener) {
        this.listener = listener;
    }

    public interface ActivityFinishListener {
        void onActivityFinished(Activity activity);
    }

    public Activity top() {
        return getTopActivity();
    }
}
