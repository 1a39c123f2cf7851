package com.dortabex.center.bean;

import java.io.Serializable;

public class LoginFlag implements Serializable {
    private int qq;
    private int wb;
    private int wx;

    public int getQq() {
        return qq;
    }

    public void setQq(int qq) {
        this.qq = qq;
    }

    public int getWb() {
        return wb;
    }

    public void setWb(int wb) {
        this.wb = wb;
    }

    public int getWx() {
        return wx;
    }

    public void setWx(int wx) {
        this.wx = wx;
    }
}
