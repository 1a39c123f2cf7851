package com.dortabex.center.ui.widget;

/**
 * Reports a level and accepts a label and a state with a material value.
 */
public interface StatusCallback {
    int getLevel();
    void setLabel(String label);
    void updateState(boolean isHight, int material);
}
