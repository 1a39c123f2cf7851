package com.dortabex.center.bean;

import java.io.Serializable;

public class TopPost implements Serializable {
    private String postName;
    private String postUrl;

    public String getPostName() {
        return postName;
    }

    public String getPostUrl() {
        return postUrl;
    }
}
