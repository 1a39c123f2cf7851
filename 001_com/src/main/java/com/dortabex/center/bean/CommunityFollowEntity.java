package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class CommunityFollowEntity implements Serializable {
    private String desc;
    private String hotTotal;
    private List<String> img;
    private String postName;
    private String postUrl;
    private String regionId;
    private String regionName;
    private String regionUrl;
    private List<String> signImg;
    private CommunityRecommendEntity.User user;
    private String videoImg;

    public String getDesc() {
        return desc;
    }

    public String getHotTotal() {
        return hotTotal;
    }

    public List<String> getImg() {
        return img;
    }

    public String getPostName() {
        return postName;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getRegionUrl() {
        return regionUrl;
    }

    public List<String> getSignImg() {
        return signImg;
    }

    public CommunityRecommendEntity.User getUser() {
        return user;
    }

    public String getVideoImg() {
        return videoImg;
    }
}
