package com.dortabex.center.bean;

import java.io.Serializable;

public class FirmwareTipsBean implements Serializable {
    private String content;
    private String contentEn;
    private String image;
    private String imageEn;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentEn() {
        return contentEn;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageEn() {
        return imageEn;
    }
}
