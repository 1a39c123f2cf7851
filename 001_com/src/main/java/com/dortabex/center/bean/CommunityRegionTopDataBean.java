/*
 * Bundles a region's info with its pinned post list and its region links into one Serializable
 * object. The setters keep the lists by reference, so later changes the caller makes to a passed
 * list show through the getters.
 */
package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 社区group信息实体
 */
public class CommunityRegionTopDataBean implements Serializable{

    private CommunityClassifyRegionInfo regionInfo;
    private List<PostItemEntity> topPostList;
    private List<RegionLinkBean> regionLink;

    public CommunityClassifyRegionInfo getRegionInfo() {
        return regionInfo;
    }

    public void setRegionInfo(CommunityClassifyRegionInfo regionInfo) {
        this.regionInfo = regionInfo;
    }

    public List<PostItemEntity> getTopPostList() {
        return topPostList;
    }

    public void setTopPostList(List<PostItemEntity> topPostList) {
        this.topPostList = topPostList;
    }

    public List<RegionLinkBean> getRegionLink() {
        return regionLink;
    }

    public void setRegionLink(List<RegionLinkBean> regionLink) {
        this.regionLink = regionLink;
    }

    @Override
    public String toString() {
        // Calls the region info's toString and each list's toString, so the output includes every
        // post and link entry.
        return "CommunityRegionTopDataBean{" +
                "regionInfo=" + regionInfo +
                ", topPostList=" + topPostList +
                ", regionLink=" + regionLink +
                '}';
    }
}
