package com.dortabex.center.bean;

import java.io.Serializable;

public class GesturePosition implements Serializable {
    private int sid;
    private float x;
    private float y;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
