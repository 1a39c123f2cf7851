package com.dortabex.center.business.otto;

/**
 * Posted when the main screen resumes (1) or pauses (2).
 */
public class ActivityLifecycleChangeEvent extends BaseEvent {

    private int state;

    public ActivityLifecycleChangeEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
