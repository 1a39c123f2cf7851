/*
 * Holds one community region's display data: id, name, icon, photo, description, post count and
 * follow flag. Each field is only stored and returned by a plain getter and setter pair, with no
 * checks, and toString prints all seven for logging. It is Serializable, so a whole instance can
 * be written with Java serialization, for example as an Intent extra.
 */
package com.dortabex.center.bean;

import java.io.Serializable;

/**
 * 类型分类-group信息
 */
public class CommunityClassifyRegionInfo implements Serializable{

    private String regionId;
    private String regionName;
    private String regionIcon;
    private String regionPhoto;
    private String regionDesc;
    /**
     * The post count is kept as text, so callers format or parse it themselves; it is null until
     * set.
     */
    private String postNum;
    /**
     * The follow state is an int and stays 0 until set.
     */
    private int isFollow;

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

    public String getRegionIcon() {
        return regionIcon;
    }

    public void setRegionIcon(String regionIcon) {
        this.regionIcon = regionIcon;
    }

    public String getRegionPhoto() {
        return regionPhoto;
    }

    public void setRegionPhoto(String regionPhoto) {
        this.regionPhoto = regionPhoto;
    }

    public String getRegionDesc() {
        return regionDesc;
    }

    public void setRegionDesc(String regionDesc) {
        this.regionDesc = regionDesc;
    }

    public String getPostNum() {
        return postNum;
    }

    public void setPostNum(String postNum) {
        this.postNum = postNum;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    @Override
    public String toString() {
        // Text fields appear in single quotes and unset ones as 'null'; for example, regionId "7"
        // prints as regionId='7'.
        return "CommunityClassifyRegionInfo{" +
                "regionId='" + regionId + '\'' +
                ", regionName='" + regionName + '\'' +
                ", regionIcon='" + regionIcon + '\'' +
                ", regionPhoto='" + regionPhoto + '\'' +
                ", regionDesc='" + regionDesc + '\'' +
                ", postNum='" + postNum + '\'' +
                ", isFollow=" + isFollow +
                '}';
    }
}
