package com.dortabex.center.bean;

import java.io.Serializable;

public class MappingAct implements Serializable {
    private String name;
    private int type;
    private String url;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
