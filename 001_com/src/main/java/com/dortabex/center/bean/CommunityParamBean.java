/*
 * Holds the parameters for one community region request: a region id, name and URL, plus a
 * home-page flag that defaults to true. Because it implements Serializable and its fields are only
 * strings and a boolean, instances can go through Java serialization.
 */
package com.dortabex.center.bean;

import java.io.Serializable;

public class CommunityParamBean implements Serializable {

    /**
     * The field starts true, so a bean that is never given setHomePage(false) reads as the home
     * page.
     */
    private boolean isHomePage = true;
    private String regionId;
    private String regionName;
    private String url;

    public String getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHomePage() {
        return isHomePage;
    }

    public void setHomePage(boolean homePage) {
        isHomePage = homePage;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
