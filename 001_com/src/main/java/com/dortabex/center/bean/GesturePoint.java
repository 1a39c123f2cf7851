package com.dortabex.center.bean;

import java.io.Serializable;

public class GesturePoint implements Serializable {
    private int action;
    private long time;
    private float x;
    private float y;

    public int getAction() {
        return action;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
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

    public GesturePoint() {
    }

    public GesturePoint(float x, float y, int action, long time) {
        this.x = x;
        this.y = y;
        this.action = action;
        this.time = time;
    }
}
