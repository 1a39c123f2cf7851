package com.dortabex.center.business.otto;

/**
 * Asks the personal page tab strip to select the tab at position.
 */
public class PersonTabEvent extends BaseEvent {

    private int position;

    public PersonTabEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
