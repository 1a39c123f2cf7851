package com.zennemex.injectmotionevent.pattern;

/**
 * Whether the scope is open, and its level.
 */
public class SightState {
    private static final SightState instance = new SightState();
    public boolean open;
    public int level;

    public static SightState getInstance() {
        return instance;
    }

    public void reset() {
        open = false;
        level = 0;
    }
}
