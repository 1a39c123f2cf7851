package com.dortabex.center.bean;

import java.io.Serializable;

public class BannerBean implements Serializable {
    private String content;
    private String eventflag;
    private String gourl;
    private String id;
    private boolean isGdtAd;
    private String photourl;
    private int type;
    private String videoType;

    public String getContent() {
        return content;
    }

    public String getEventflag() {
        return eventflag;
    }

    public String getGourl() {
        return gourl;
    }

    public String getId() {
        return id;
    }

    public boolean isGdtAd() {
        return isGdtAd;
    }

    public void setGdtAd(boolean isGdtAd) {
        this.isGdtAd = isGdtAd;
    }

    public String getPhotourl() {
        return photourl;
    }

    public int getType() {
        return type;
    }

    public String getVideoType() {
        return videoType;
    }
}
