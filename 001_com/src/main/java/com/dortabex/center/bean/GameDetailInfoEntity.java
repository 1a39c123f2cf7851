package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class GameDetailInfoEntity implements Serializable {
    private String agent;
    private String compatible;
    private String desc;
    private String gameName;
    private String icon;
    private List<String> imageList;
    private int imageType;
    private List<KeyPositionSquareBean> keyPostList;
    private String size;
    private String typeName;

    public String getAgent() {
        return agent;
    }

    public String getCompatible() {
        return compatible;
    }

    public String getDesc() {
        return desc;
    }

    public String getGameName() {
        return gameName;
    }

    public String getIcon() {
        return icon;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public int getImageType() {
        return imageType;
    }

    public List<KeyPositionSquareBean> getKeyPostList() {
        return keyPostList;
    }

    public String getSize() {
        return size;
    }

    public String getTypeName() {
        return typeName;
    }
}
