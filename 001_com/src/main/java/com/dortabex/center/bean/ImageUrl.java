package com.dortabex.center.bean;

import java.io.Serializable;

public class ImageUrl implements Serializable {
    private String path;
    private String tag;
    private String url;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
