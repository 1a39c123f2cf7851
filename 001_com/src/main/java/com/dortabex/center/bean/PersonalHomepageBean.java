package com.dortabex.center.bean;

import java.io.Serializable;

public class PersonalHomepageBean implements Serializable {
    private String fansTotal;
    private String followTotal;
    private int isSelf;
    private String likeTotal;
    private String nickName;
    private String portrait;
    private int sex;
    private String signature;
    private String trophy;

    public String getFansTotal() {
        return fansTotal;
    }

    public void setFansTotal(String fansTotal) {
        this.fansTotal = fansTotal;
    }

    public String getFollowTotal() {
        return followTotal;
    }

    public void setFollowTotal(String followTotal) {
        this.followTotal = followTotal;
    }

    public int getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    public String getLikeTotal() {
        return likeTotal;
    }

    public void setLikeTotal(String likeTotal) {
        this.likeTotal = likeTotal;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTrophy() {
        return trophy;
    }

    public void setTrophy(String trophy) {
        this.trophy = trophy;
    }
}
