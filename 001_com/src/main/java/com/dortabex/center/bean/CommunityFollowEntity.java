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

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getHotTotal() {
        return hotTotal;
    }

    public void setHotTotal(String hotTotal) {
        this.hotTotal = hotTotal;
    }

    public List<String> getImg() {
        return img;
    }

    public void setImg(List<String> img) {
        this.img = img;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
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

    public String getRegionUrl() {
        return regionUrl;
    }

    public void setRegionUrl(String regionUrl) {
        this.regionUrl = regionUrl;
    }

    public List<String> getSignImg() {
        return signImg;
    }

    public void setSignImg(List<String> signImg) {
        this.signImg = signImg;
    }

    public CommunityRecommendEntity.User getUser() {
        return user;
    }

    public void setUser(CommunityRecommendEntity.User user) {
        this.user = user;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }
}
