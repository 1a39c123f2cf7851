package com.zennemex.injectmotionevent.pattern;

import android.os.SystemClock;

import com.zennemex.injectmotionevent.core.KeyDispatcher;

/**
 * The last key whose touch went down, and when (uptime ms). The key dispatcher steps a key's
 * functions on when the same key goes down again.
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
        KeyDispatcher.getInstance().setLastKeycode(keyCode);
    }

    public void reset() {
        lastKeyCode = -1;
        lastDownTime = 0;
    }
}
