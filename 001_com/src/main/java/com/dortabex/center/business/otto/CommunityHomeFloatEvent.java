package com.dortabex.center.business.otto;

/**
 * Carries the scroll state of a community list, to show or hide the floating button.
 */
public class CommunityHomeFloatEvent extends BaseEvent {

    private int newState;

    public CommunityHomeFloatEvent(int newState) {
        this.newState = newState;
    }

    public int getNewState() {
        return newState;
    }
}
