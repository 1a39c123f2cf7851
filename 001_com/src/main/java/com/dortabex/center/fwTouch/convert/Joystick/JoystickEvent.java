package com.dortabex.center.fwTouch.convert.Joystick;

/**
 * A stick leaving the centre (DOWN), moving (MOVE) or coming back (UP), with its position in
 * -1.0 to 1.0 on each axis and its distance from the centre.
 */
public class JoystickEvent {

    public enum Type {
        DOWN, MOVE, UP
    }

    private final Type type;
    private final float x;
    private final float y;
    private final float strength;

    public JoystickEvent(Type type, float x, float y, float strength) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.strength = strength;
    }

    public Type getType() {
        return type;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getStrength() {
        return strength;
    }
}
