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

    public ShuoyouDetail getContent() {
        return content;
    }

    public int getSpecialType() {
        return specialType;
    }

    public String getType() {
        return type;
    }

    public String getVideoType() {
        return videoType;
    }
}
