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

    public int getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }
}
