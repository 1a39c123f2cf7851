package com.zennemex.injectmotionevent.pattern;

import android.os.SystemClock;

/**
 * The last key whose touch went down, and when (uptime ms).
 */
public class KeyTracker {
    private static final KeyTracker instance = new KeyTracker();
    public int lastKeyCode = -1;
    public long lastDownTime;

    public static KeyTracker getInstance() {
        return instance;
    }

    public void onKeyDown(int keyCode) {
        lastKeyCode = keyCode;
        lastDownTime = SystemClock.uptimeMillis();
    }

    public void reset() {
        lastKeyCode = -1;
        lastDownTime = 0;
    }
}
