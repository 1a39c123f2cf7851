package com.dortabex.center.business.otto;

/**
 * Carries the number of games that have an update, for the update tip.
 */
public class GameUpdateTipsEvent extends BaseEvent {

    private int size;

    public GameUpdateTipsEvent(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
