package com.zennemex.injectmotionevent.listener;

/**
 * Told of every press (0) and release (1) of the key it is registered for in
 * KeyMapManager.keyListeners.
 */
public interface KeyActionListener {
    void onKeyAction(int action);
}
