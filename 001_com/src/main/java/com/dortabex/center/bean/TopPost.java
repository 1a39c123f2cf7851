package com.dortabex.center.bean;

import java.io.Serializable;

public class TopPost implements Serializable {
    private String postName;
    private String postUrl;

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }
}
