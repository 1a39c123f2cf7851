/*
 * Turns two-byte frames into press, release and hold callbacks for two channels, the first byte
 * and the second byte. Each byte is decoded into a KeyState holding a percentage and a pressed
 * flag. That flag is compared with the flag stored for its channel, which picks the callback. The
 * first byte is always handled before the second, so listeners receive first-channel callbacks
 * first within a frame. Frames shorter than two bytes are ignored, and bytes past the second are
 * not read.
 */
package com.dortabex.center.fwTouch.convert.signal;

import java.util.ArrayList;
import java.util.List;

public class ByteStateDispatcher {

    /**
     * Duplicates are rejected through contains, which uses equals. Listeners are notified in the
     * order they were added.
     */
    private final List<StateListener> listeners = new ArrayList<>();
    // 记录首字节和次字节的状态
    private boolean firstPressed = false;
    private boolean secondPressed = false;

    public interface StateListener {
        void onFirstPressed(KeyState keyState);

        void onFirstReleased(KeyState keyState);

        void onSecondPressed(KeyState keyState);

        void onSecondReleased(KeyState keyState);

        /**
         * Default no-ops, so a listener needs to implement only the four edge callbacks.
         */
        default void onFirstHeld(KeyState keyState) {}//按住

        default void onSecondHeld(KeyState keyState) {}//按住
    }

    public static class KeyState {
        private final int percent;
        private final boolean pressed;
        private final int rawValue;

        public KeyState(int percent, boolean pressed, int rawValue) {
            this.percent = percent;
            this.pressed = pressed;
            this.rawValue = rawValue;
        }

        public int getPercent() {
            return percent;
        }

        public boolean isPressed() {
            return pressed;
        }
    }

    public void addListener(StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Synchronized so that one frame's compare, update and notify steps finish before the next
     * frame reads the flags.
     */
    public synchronized void dispatchBytes(byte[] bytes) {
        if (bytes.length >= 2) {
            processFirstByte(bytes[0]);
            processSecondByte(bytes[1]);
        }
    }

    private void processFirstByte(byte firstByte) {
        KeyState firstState = decodeByte(firstByte);

        // 检测状态变化
        if (firstState.isPressed() != firstPressed) {
            firstPressed = firstState.isPressed();
            if (firstPressed) {
                notifyFirstPressed(firstState);
            } else {
                notifyFirstReleased(firstState);
            }
        } else if (firstState.isPressed()) {
            notifyFirstHeld(firstState);  // 按住状态回调
        }
    }

    private void processSecondByte(byte secondByte) {
        KeyState secondState = decodeByte(secondByte);

        // 检测状态变化
        if (secondState.isPressed() != secondPressed) {
            secondPressed = secondState.isPressed();
            if (secondPressed) {
                notifySecondPressed(secondState);
            } else {
                notifySecondReleased(secondState);
            }
        } else if (secondState.isPressed()) {
            notifySecondHeld(secondState);  // 按住状态回调
        }
    }

    private KeyState decodeByte(byte rawByte) {
        // Masking with 0xFF turns negative bytes into 128–255.
        int unsigned = rawByte & 0xFF;
        // Truncates toward zero. For example, 0x80 gives 128 / 255 × 100 ≈ 50.2, which becomes 50,
        // and 0xFF gives 100.
        int percent = (int) ((unsigned / 255.0f) * 100);
        // Raw 0 and raw 1 both count as released; 2 and above count as pressed.
        boolean pressed = unsigned > 1;
        return new KeyState(percent, pressed, unsigned);
    }

    // 回调通知方法
    private void notifyFirstPressed(KeyState keyState) {
        for (StateListener listener : listeners) {
            listener.onFirstPressed(keyState);
        }
    }

    private void notifyFirstReleased(KeyState keyState) {
        for (StateListener listener : listeners) {
            listener.onFirstReleased(keyState);
        }
    }

    private void notifyFirstHeld(KeyState keyState) {
        for (StateListener listener : listeners) {
            listener.onFirstHeld(keyState);
        }
    }

    private void notifySecondPressed(KeyState keyState) {
        for (StateListener listener : listeners) {
            listener.onSecondPressed(keyState);
        }
    }

    private void notifySecondReleased(KeyState keyState) {
        for (StateListener listener : listeners) {
            listener.onSecondReleased(keyState);
        }
    }

    private void notifySecondHeld(KeyState keyState) {
        for (StateListener listener : listeners) {
            listener.onSecondHeld(keyState);
        }
    }
}
