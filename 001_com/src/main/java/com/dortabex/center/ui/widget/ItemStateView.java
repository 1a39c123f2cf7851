package com.dortabex.center.ui.widget;

/**
 * Contract for views updated with a selection flag and reporting a status.
 */
public interface ItemStateView {
    void updateState(boolean selected, int returnValue);

    int getStatus();

    void setHint(String currentCount);

    /**
     * The same callback under the older setting views' interface, so the newer key setting panel
     * can host them: getLevel reads the status and setLabel sets the hint.
     */
    static StatusCallback asStatusCallback(final ItemStateView view) {
        return new StatusCallback() {
            @Override
            public int getLevel() {
                return view.getStatus();
            }

            @Override
            public void setLabel(String label) {
                view.setHint(label);
            }

            @Override
            public void updateState(boolean isHight, int material) {
                view.updateState(isHight, material);
            }
        };
    }
}
