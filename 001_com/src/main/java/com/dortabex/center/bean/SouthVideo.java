package com.dortabex.center.bean;

import java.io.Serializable;

public class SouthVideo implements Serializable {
    private String picUrl;
    private String playUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }
}
