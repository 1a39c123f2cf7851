package com.dortabex.center.bean;

import java.io.Serializable;

public class InjectGameData implements Serializable {
    private String action;

    public void setAction(String action) {
        this.action = action;
    }
}
