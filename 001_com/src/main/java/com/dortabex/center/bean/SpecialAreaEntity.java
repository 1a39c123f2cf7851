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

    public String getPhoto() {
        return photo;
    }

    public String getPostNum() {
        return postNum;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getRegionUrl() {
        return regionUrl;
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
