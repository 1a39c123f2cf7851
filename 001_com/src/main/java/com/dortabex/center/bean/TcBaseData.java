package com.dortabex.center.bean;

import java.io.Serializable;

public class TcBaseData implements Serializable {
    private int ret;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
}
