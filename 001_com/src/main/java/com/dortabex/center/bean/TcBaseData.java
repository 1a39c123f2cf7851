package com.dortabex.center.bean;

import java.io.Serializable;

public class TcBaseData implements Serializable {
    private int ret;

    public int getRet() {
        return ret;
    }
}
