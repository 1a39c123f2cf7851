package com.dortabex.center.ui.callback;

/**
 * Told when the custom FPS panel closes, so the host can bring back its key views.
 */
public interface FpsCallback {

    void onClose();
}
