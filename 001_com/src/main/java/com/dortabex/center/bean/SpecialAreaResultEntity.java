package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class SpecialAreaResultEntity implements Serializable {
    private List<SpecialAreaEntity> regionList;
    private int tagId;
    private String tagName;

    public List<SpecialAreaEntity> getRegionList() {
        return regionList;
    }

    public void setRegionList(List<SpecialAreaEntity> regionList) {
        this.regionList = regionList;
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
}
