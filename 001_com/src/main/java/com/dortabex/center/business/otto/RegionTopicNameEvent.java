/*
 * Event carrying a region name and a topic name. There is no constructor with arguments, so both
 * stay null until their setters run.
 */
package com.dortabex.center.business.otto;

/**
 * description：跟新版块名称,
 */
public class RegionTopicNameEvent extends BaseEvent {


    private String regionName;
    private String topicsName;


    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getTopicsName() {
        return topicsName;
    }

    public void setTopicsName(String topicsName) {
        this.topicsName = topicsName;
    }
}
