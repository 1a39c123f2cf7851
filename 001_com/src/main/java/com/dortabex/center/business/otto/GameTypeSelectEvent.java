package com.dortabex.center.business.otto;

/**
 * Posted when a game type is picked.
 */
public class GameTypeSelectEvent extends BaseEvent {

    private int position;

    public GameTypeSelectEvent(int position) {
        this.position = position;
    }
}
