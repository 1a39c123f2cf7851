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

    public void setContent(String content) {
        this.content = content;
    }

    public String getEventflag() {
        return eventflag;
    }

    public void setEventflag(String eventflag) {
        this.eventflag = eventflag;
    }

    public String getGourl() {
        return gourl;
    }

    public void setGourl(String gourl) {
        this.gourl = gourl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }
}
