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

    public String getFollowTotal() {
        return followTotal;
    }

    public int getIsSelf() {
        return isSelf;
    }

    public String getLikeTotal() {
        return likeTotal;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getSex() {
        return sex;
    }

    public String getSignature() {
        return signature;
    }

    public String getTrophy() {
        return trophy;
    }
}
