package com.dortabex.center.bean;

import java.io.Serializable;

public class BetopKey implements Serializable {
    private int flag;
    private String name;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
