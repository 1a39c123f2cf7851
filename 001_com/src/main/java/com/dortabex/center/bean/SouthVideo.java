package com.dortabex.center.bean;

import java.io.Serializable;

public class SouthVideo implements Serializable {
    private String picUrl;
    private String playUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }
}
