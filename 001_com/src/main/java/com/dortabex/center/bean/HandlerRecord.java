package com.dortabex.center.bean;

import java.io.Serializable;

public class HandlerRecord implements Serializable {
    private String name;
    private long time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
