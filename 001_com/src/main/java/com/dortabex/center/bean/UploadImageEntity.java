package com.dortabex.center.bean;

import java.io.Serializable;

public class UploadImageEntity implements Serializable {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
