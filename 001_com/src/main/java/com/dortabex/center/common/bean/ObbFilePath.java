package com.dortabex.center.common.bean;

import java.io.Serializable;

public class ObbFilePath implements Serializable {
    private long size;

    public long getSize() {
        return size;
    }
}
