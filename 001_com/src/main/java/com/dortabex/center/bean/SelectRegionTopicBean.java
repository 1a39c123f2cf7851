/*
 * Holds the names, icon and ids of a region and a topic, with plain accessors and a toString that
 * prints all five fields. Identity is defined by the topic name alone, through equals and hashCode
 * below.
 */
package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.Objects;

public class SelectRegionTopicBean implements Serializable {

    /**区名字**/
    private String regionName;

    /**区图标**/
    private String regionIcon;

    /**专题名字**/
    private String topicsName;

    /**区ID**/
    private String regionId;

    /**专题ID**/
    private String topicsId;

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

    public String getTopicsName() {
        return topicsName;
    }

    public void setTopicsName(String topicsName) {
        this.topicsName = topicsName;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getTopicsId() {
        return topicsId;
    }

    public void setTopicsId(String topicsId) {
        this.topicsId = topicsId;
    }

    @Override
    public String toString() {
        return "SelectRegionTopicBean{" +
                "regionName='" + regionName + '\'' +
                ", regionIcon='" + regionIcon + '\'' +
                ", topicsName='" + topicsName + '\'' +
                ", regionId=" + regionId +
                ", topicsId=" + topicsId +
                '}';
    }


    /**
     * Compares only topicsName: two beans with topicsName "A" but different regionId or topicsId
     * are equal, so a HashSet keeps just one of them; Objects.equals treats two null names as
     * equal, and the getClass check makes a subclass instance never equal to this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SelectRegionTopicBean topic = (SelectRegionTopicBean) o;
        return Objects.equals(topicsName, topic.topicsName);
    }

    /**
     * Hashes the same single field that equals compares, so equal beans always share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(topicsName);
    }
}
