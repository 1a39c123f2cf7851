/*
 * Plain data holder for one forum region, built on CommonItemType. It keeps a region id and name,
 * a photo, a hot total, a url, a post count and a follow flag. Every value is a String except the
 * int follow flag.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;

public class CommunityForumEntity extends CommonItemType {

    private String regionId;
    private String regionName;
    private String photo;
    private String hotTotal;
    private String url;
    private String postNum;
    private int isFollow;

    public CommunityForumEntity() {
    }

    /**
     * Fills only the five display fields, so postNum stays null and isFollow stays 0; this class
     * has no setter for either.
     */
    public CommunityForumEntity(String regionId, String regionName, String photo, String hotTotal, String url) {
        this.regionId = regionId;
        this.regionName = regionName;
        this.photo = photo;
        this.hotTotal = hotTotal;
        this.url = url;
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getHotTotal() {
        return hotTotal;
    }

    public void setHotTotal(String hotTotal) {
        this.hotTotal = hotTotal;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Read-only here, like getIsFollow, because the class declares no setter for postNum.
     */
    public String getPostNum() {
        return postNum;
    }

    public int getIsFollow() {
        return isFollow;
    }
}
