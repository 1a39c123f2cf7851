/*
 * Callback for stick transitions; isLeft tells which stick produced the event.
 */
package com.dortabex.center.fwTouch.convert.Joystick;

public interface JoystickListener {
    void onJoystickEvent(JoystickEvent event, boolean isLeft);
}
