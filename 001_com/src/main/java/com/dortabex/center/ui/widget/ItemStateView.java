package com.dortabex.center.ui.widget;

/**
 * Contract for views updated with a selection flag and reporting a status.
 */
public interface ItemStateView {
    void updateState(boolean selected, int returnValue);

    int getStatus();

    void setHint(String currentCount);
}
