/*
 * Turns a d-pad bit value into press and release callbacks by comparing it with the previous
 * value. Each direction is decoded with its own mask and is reported only when its matched state
 * flips, in the order up, down, left, right.
 */
package com.dortabex.center.fwTouch.convert.dpad;

import com.dortabex.center.utils.LogUtils2;

public class DpadHandler {

    private int lastState = 0;
    private DpadListener listener;

    public void setListener(DpadListener listener) {
        this.listener = listener;
    }

    public interface DpadListener {
        void pressUp();
        void releaseUp();
        void pressDown();
        void releaseDown();
        void pressLeft();
        void releaseLeft();
        void pressRight();
        void releaseRight();
    }

    public synchronized void onDpadData(int value) {
        LogUtils2.logDebug("DpadHandler", "handleDpadData: " + Integer.toHexString(value));
        // Repeating the same value returns before any callback, so a held direction is never
        // pressed twice.
        if (value == lastState) return;

        boolean wasUp = matchesUp(lastState), wasDown = matchesDown(lastState),
                wasLeft = matchesLeft(lastState), wasRight = matchesRight(lastState);
        boolean isUp = matchesUp(value), isDown = matchesDown(value),
                isLeft = matchesLeft(value), isRight = matchesRight(value);

        // lastState is updated even when there is no listener, so changes made during that time
        // are not replayed later.
        if (listener != null) {
            if (!wasUp && isUp) listener.pressUp();
            else if (wasUp && !isUp) listener.releaseUp();

            if (!wasDown && isDown) listener.pressDown();
            else if (wasDown && !isDown) listener.releaseDown();

            if (!wasLeft && isLeft) listener.pressLeft();
            else if (wasLeft && !isLeft) listener.releaseLeft();

            if (!wasRight && isRight) listener.pressRight();
            else if (wasRight && !isRight) listener.releaseRight();
        }

        lastState = value;
    }

    // 非零且所有置位都落在该方向的掩码内
    private boolean matchesUp(int v) {
        // The masks share bits, so 0x80 matches both up and left, while 0x05 fits neither 0x83 nor
        // 0x0E and matches no direction at all.
        return v != 0 && (v & 0x83) == v;
    }

    private boolean matchesDown(int v) {
        return v != 0 && (v & 0x38) == v;
    }

    private boolean matchesLeft(int v) {
        return v != 0 && (v & 0xE0) == v;
    }

    private boolean matchesRight(int v) {
        return v != 0 && (v & 0x0E) == v;
    }
}
