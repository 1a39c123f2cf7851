package com.dortabex.center.bean;

import java.io.Serializable;

public class BannerJumpBean implements Serializable {
    private String action;
    private ShuoyouDetail content;
    private int specialType;
    private String type;
    private String videoType;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public ShuoyouDetail getContent() {
        return content;
    }

    public void setContent(ShuoyouDetail content) {
        this.content = content;
    }

    public int getSpecialType() {
        return specialType;
    }

    public void setSpecialType(int specialType) {
        this.specialType = specialType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }
}
