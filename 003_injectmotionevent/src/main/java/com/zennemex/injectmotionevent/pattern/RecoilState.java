package com.zennemex.injectmotionevent.pattern;

/**
 * The recoil pull-down collected while firing, in pixels.
 */
public class RecoilState {
    private static final RecoilState instance = new RecoilState();
    public float offsetY;

    public static RecoilState getInstance() {
        return instance;
    }

    public void reset() {
        offsetY = 0;
    }
}
