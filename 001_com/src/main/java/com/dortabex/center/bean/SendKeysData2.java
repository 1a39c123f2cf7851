package com.dortabex.center.bean;

import java.io.Serializable;

public class SendKeysData2 implements Serializable {
    private String action;
    private String keys;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getKeys() {
        return keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }
}
