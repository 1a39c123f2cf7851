package com.dortabex.center.bean;

import java.io.Serializable;

public class SearchTag implements Serializable {
    private String flag;
    private String index;
    private String keyname;
    private String keyword;
    private String photoPath;
    private String typeId;
    private String typeName;

    public String getFlag() {
        return flag;
    }

    public String getIndex() {
        return index;
    }

    public String getKeyname() {
        return keyname;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }
}
