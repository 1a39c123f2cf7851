/*
 * Tracks both sticks and turns each new raw reading into at most one DOWN, MOVE or UP event. Each
 * stick has its own normalizer and a centred flag. process compares that flag with the new
 * reading, stores the new flag, and then notifies the listener. A stick that stays centred
 * produces no event.
 */
package com.dortabex.center.fwTouch.convert.Joystick;

import android.util.Log;

public class JoystickManager {

    private final AxisNormalizer leftStick;
    private final AxisNormalizer rightStick;

    private JoystickListener listener;

    private boolean isLeftCentered = true;
    private boolean isRightCentered = true;

    public JoystickManager() {
        this.leftStick = new AxisNormalizer();
        this.rightStick = new AxisNormalizer();
    }

    public JoystickManager(float deadzone) {
        this.leftStick = new AxisNormalizer(deadzone);
        this.rightStick = new AxisNormalizer(deadzone);
    }

    public void setListener(JoystickListener listener) {
        this.listener = listener;
    }

    public void updateLeft(int rawX, int rawY) {
        process(rawX, rawY, true, leftStick, isLeftCentered);
    }

    public void updateRight(int rawX, int rawY) {
        process(rawX, rawY, false, rightStick, isRightCentered);
    }

    /**
     * isCentered is the stored flag passed in by value; the new flag is written back to the field
     * for the stick chosen by isLeft.
     */
    private synchronized void process(int rawX, int rawY, boolean isLeft, AxisNormalizer stick, boolean isCentered) {
        try {
            float[] norm = stick.normalize(rawX, rawY);
            float x = norm[0], y = norm[1];
            float strength = (float) Math.hypot(x, y);

            // A strength below 0.001 counts as centred; after the deadzone, any centred axis is
            // exactly zero.
            boolean nowCentered = strength < 0.001f;
            JoystickEvent.Type type = null;

            if (isCentered && !nowCentered) {
                type = JoystickEvent.Type.DOWN;
            } else if (!isCentered && !nowCentered) {
                type = JoystickEvent.Type.MOVE;
            } else if (!isCentered && nowCentered) {
                type = JoystickEvent.Type.UP;
            }

            if (isLeft) isLeftCentered = nowCentered;
            else isRightCentered = nowCentered;

            if (type != null && listener != null) {
                listener.onJoystickEvent(new JoystickEvent(type, x, y, strength), isLeft);
            }

        } catch (IllegalArgumentException e) {
            // An out-of-range reading is logged and dropped without changing the centred flag.
            Log.e("JoystickManager", "无效的摇杆数据: " + e.getMessage());
        }
    }
}
