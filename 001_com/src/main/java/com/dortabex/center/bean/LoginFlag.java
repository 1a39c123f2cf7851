package com.dortabex.center.bean;

import java.io.Serializable;

public class LoginFlag implements Serializable {
    private int qq;
    private int wb;
    private int wx;

    public int getQq() {
        return qq;
    }

    public int getWb() {
        return wb;
    }

    public int getWx() {
        return wx;
    }
}
