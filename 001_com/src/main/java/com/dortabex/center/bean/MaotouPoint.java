package com.dortabex.center.bean;

import java.io.Serializable;

public class MaotouPoint implements Serializable {
    private int x;
    private int y;
    private int w;
    private int h;

    public MaotouPoint() {
    }

    /** The floating ball's place on the screen; the injection server reads x, y, w and h. */
    public MaotouPoint(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }
}
