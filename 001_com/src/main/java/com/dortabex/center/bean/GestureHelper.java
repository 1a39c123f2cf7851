package com.dortabex.center.bean;

import java.io.Serializable;

public class GestureHelper implements Serializable {
    private long interval;
    private int offsetX;
    private int offsetY;

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public GestureHelper(long interval, int offsetX, int offsetY) {
        this.interval = interval;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
