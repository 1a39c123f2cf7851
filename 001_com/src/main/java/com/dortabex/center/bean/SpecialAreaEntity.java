package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;
import java.io.Serializable;
import java.util.List;

public class SpecialAreaEntity extends CommonItemType implements Serializable {
    private List<CommunitySpecialAreaEntity.FollowSpecialArea> followRegion;
    private int id;
    private String photo;
    private String postNum;
    private String regionName;
    private String regionUrl;
    private int tagId;
    private String tagName;
    private int viewType;

    public List<CommunitySpecialAreaEntity.FollowSpecialArea> getFollowRegion() {
        return followRegion;
    }

    public void setFollowRegion(List<CommunitySpecialAreaEntity.FollowSpecialArea> followRegion) {
        this.followRegion = followRegion;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPostNum() {
        return postNum;
    }

    public void setPostNum(String postNum) {
        this.postNum = postNum;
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

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
