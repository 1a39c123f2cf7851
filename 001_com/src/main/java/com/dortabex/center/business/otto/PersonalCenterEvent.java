package com.dortabex.center.business.otto;

/**
 * Posted to the main screen from the personal center.
 */
public class PersonalCenterEvent extends BaseEvent {

    private int type;

    public PersonalCenterEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
