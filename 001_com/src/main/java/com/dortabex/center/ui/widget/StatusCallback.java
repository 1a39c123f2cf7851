package com.dortabex.center.ui.widget;

/**
 * Reports a level and accepts a label and a state with a material value.
 */
public interface StatusCallback {
    int getLevel();
    void setLabel(String label);
    void updateState(boolean isHight, int material);

    /**
     * The same callback under the newer setting views' interface, so the older key setting panel
     * can host them: getStatus reads the level and setHint sets the label.
     */
    static ItemStateView asItemState(final StatusCallback callback) {
        return new ItemStateView() {
            @Override
            public void updateState(boolean selected, int returnValue) {
                callback.updateState(selected, returnValue);
            }

            @Override
            public int getStatus() {
                return callback.getLevel();
            }

            @Override
            public void setHint(String currentCount) {
                callback.setLabel(currentCount);
            }
        };
    }
}
