package com.dortabex.center.business.otto;

/**
 * Shows or hides the key setting panel; carries a View visibility value.
 */
public class KeySettingVisibleEvent extends BaseEvent {

    private int visibility;

    public KeySettingVisibleEvent(int visibility) {
        this.visibility = visibility;
    }

    public int getVisibility() {
        return visibility;
    }
}
