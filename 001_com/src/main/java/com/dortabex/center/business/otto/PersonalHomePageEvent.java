package com.dortabex.center.business.otto;

/**
 * Asks the personal home page to reload.
 */
public class PersonalHomePageEvent extends BaseEvent {

    private int type;

    public PersonalHomePageEvent(int type) {
        this.type = type;
    }
}
