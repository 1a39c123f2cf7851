package com.dortabex.center.business.otto;

/**
 * Asks the home page to show its pop-up; a tag of 1 asks for none.
 */
public class ShowDialogEvent extends BaseEvent {

    private int tag;

    public ShowDialogEvent() {
    }

    public ShowDialogEvent(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
