package com.dortabex.center.business.otto;

/**
 * Posted when the main screen resumes.
 */
public class ActivityResumeEvent extends BaseEvent {

    private int type;

    public ActivityResumeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
