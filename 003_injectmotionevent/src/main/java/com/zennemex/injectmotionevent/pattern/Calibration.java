package com.zennemex.injectmotionevent.pattern;

/**
 * The offset by which touches are shifted to fit the game's view, in pixels.
 */
public class Calibration {
    private static final Calibration instance = new Calibration();
    public float offsetX;
    public float offsetY;

    public static Calibration getInstance() {
        return instance;
    }

    public void reset() {
        offsetX = 0;
        offsetY = 0;
    }
}
