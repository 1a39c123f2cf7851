package com.dortabex.center.bean;

import java.io.Serializable;

public class SendKeyboardData implements Serializable {
    private String action;
    private String keys;

    public void setAction(String action) {
        this.action = action;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }
}
