package com.dortabex.center.bean;

import java.io.Serializable;

public class GesturePosition implements Serializable {
    private int sid;
    private float x;
    private float y;

    public int getSid() {
        return sid;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public GesturePosition(float x, float y, int sid) {
        this.x = x;
        this.y = y;
        this.sid = sid;
    }
}
