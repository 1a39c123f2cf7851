package com.dortabex.center.business.otto;

/**
 * Posted when a theme is acquired from a web page.
 */
public class ObtainedThemeEvent extends BaseEvent {

    private String themeId;

    public ObtainedThemeEvent(String themeId) {
        this.themeId = themeId;
    }

    public String getThemeId() {
        return themeId;
    }
}
