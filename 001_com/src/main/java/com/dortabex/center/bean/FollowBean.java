package com.dortabex.center.bean;

import java.io.Serializable;

public class FollowBean implements Serializable {
    private String postNum;
    private String regionIcon;
    private String regionId;
    private String regionName;
    private String title;
    private int viewType;

    public String getPostNum() {
        return postNum;
    }

    public void setPostNum(String postNum) {
        this.postNum = postNum;
    }

    public String getRegionIcon() {
        return regionIcon;
    }

    public void setRegionIcon(String regionIcon) {
        this.regionIcon = regionIcon;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
