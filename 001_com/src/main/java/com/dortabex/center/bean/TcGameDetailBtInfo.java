package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class TcGameDetailBtInfo implements Serializable {
    private String desc;
    private String imageUrl;
    private String jumpUrl;
    private int resType;
    private List<String> tags;
    private String videoUrl;

    public String getDesc() {
        return desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public int getResType() {
        return resType;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
