package com.dortabex.center.business.otto;

/**
 * Posted from the activation tip dialog with the option chosen.
 */
public class ActivateTipEvent extends BaseEvent {

    private int type;

    public ActivateTipEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
