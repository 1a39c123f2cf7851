package com.dortabex.center.bean;

import com.dortabex.center.common.bean.PageItemType;

public class VideoBannerBean implements PageItemType {

    private String photoUrl;
    private String videoType;
    private String goUrl;
    private String eventFlag;
    private String id;
    private ShuoyouDetail content;

    public ShuoyouDetail getContent() {
        return content;
    }

    public void setContent(ShuoyouDetail content) {
        this.content = content;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getGoUrl() {
        return goUrl;
    }

    public void setGoUrl(String goUrl) {
        this.goUrl = goUrl;
    }

    public String getEventFlag() {
        return eventFlag;
    }

    public void setEventFlag(String eventFlag) {
        this.eventFlag = eventFlag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
