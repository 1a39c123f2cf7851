package com.dortabex.center.business.otto;

/**
 * Carries a text to show as a toast over the mapping screen.
 */
public class MappingToastEvent extends BaseEvent {

    private String text;

    public MappingToastEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
