package com.dortabex.center.business.otto;

/**
 * Carries the number of games that have an update.
 */
public class RefreshUpdateGameCountEvent extends BaseEvent {

    private int count;

    public RefreshUpdateGameCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
