package com.dortabex.center.bean;

import java.io.Serializable;

public class MappingAct implements Serializable {
    private String name;
    private int type;
    private String url;
    private String text;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setText(String text) {
        this.text = text;
    }
}
