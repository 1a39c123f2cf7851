package com.dortabex.center.business.otto;

/**
 * Posted when the main screen switches to another bottom tab.
 */
public class MainTabChangeEvent extends BaseEvent {

    private int tab;

    public MainTabChangeEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
