package com.dortabex.center.business.otto;

/**
 * Posted when screen projection sync changes: 1 synced, 2 not synced.
 */
public class ProjectionChangeEvent extends BaseEvent {

    private int type;

    public ProjectionChangeEvent(int type) {
        this.type = type;
    }
}
