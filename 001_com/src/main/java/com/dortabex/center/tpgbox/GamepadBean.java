package com.dortabex.center.tpgbox;

import java.io.Serializable;

/**
 * One pad input read from the handle: a key code with its action (KeyEvent.ACTION_DOWN or
 * ACTION_UP), or a stick or mouse motion (x, y). The setters return the bean so that it is built in
 * one chain, e.g. new GamepadBean().action(0).keyCode(96).
 */
public class GamepadBean implements Serializable {
    private int keyCode;
    private int action;
    private Motion motion = new Motion();

    public static class Motion implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public GamepadBean keyCode(int keyCode) {
        this.keyCode = keyCode;
        return this;
    }

    public GamepadBean action(int action) {
        this.action = action;
        return this;
    }

    public GamepadBean motion(float x, float y) {
        motion.x = x;
        motion.y = y;
        return this;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getAction() {
        return action;
    }

    public Motion getMotion() {
        return motion;
    }
}
