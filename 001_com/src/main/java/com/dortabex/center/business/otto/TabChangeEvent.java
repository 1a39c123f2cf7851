package com.dortabex.center.business.otto;

/**
 * Asks a community tab strip to select the tab at position.
 */
public class TabChangeEvent extends BaseEvent {

    private int position;

    public TabChangeEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
