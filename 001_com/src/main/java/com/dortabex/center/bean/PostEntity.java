package com.dortabex.center.bean;

import java.io.Serializable;

public class PostEntity implements Serializable {
    private String postName;
    private String sketch;
    private String url;

    public String getPostName() {
        return postName;
    }

    public String getSketch() {
        return sketch;
    }

    public String getUrl() {
        return url;
    }
}
