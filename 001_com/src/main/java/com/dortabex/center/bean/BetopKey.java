package com.dortabex.center.bean;

import java.io.Serializable;

public class BetopKey implements Serializable {
    private int flag;
    private String name;
    private int keyCode;
    private String label;

    public int getFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }

    /** A pad key: its key code, its mapping name ("KEY_A"), the label shown, and flag bits. */
    public BetopKey(int keyCode, String name, String label, int flag) {
        this.keyCode = keyCode;
        this.name = name;
        this.label = label;
        this.flag = flag;
    }
}
