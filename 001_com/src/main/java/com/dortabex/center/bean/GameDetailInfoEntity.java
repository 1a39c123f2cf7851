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

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getCompatible() {
        return compatible;
    }

    public void setCompatible(String compatible) {
        this.compatible = compatible;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public List<KeyPositionSquareBean> getKeyPostList() {
        return keyPostList;
    }

    public void setKeyPostList(List<KeyPositionSquareBean> keyPostList) {
        this.keyPostList = keyPostList;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
