package com.dortabex.center.bean;

import java.io.Serializable;

public class CommunityRecommendFollowRegion implements Serializable {
    private String photo;
    private String regionId;
    private String regionName;
    private int viewStatus;

    public String getPhoto() {
        return photo;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public int getViewStatus() {
        return viewStatus;
    }
}
