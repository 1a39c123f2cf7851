package com.dortabex.center.bean;

import java.io.Serializable;

public class PersonalHomepageUserInfoBean implements Serializable {
    private String fansTotal;
    private String followTotal;
    private String isCreator;
    private int isFollow;
    private int isSelf;
    private String likeTotal;
    private String medalIcon;
    private String medalShowStatus;
    private String nickName;
    private String portrait;
    private String replyShowStatus;
    private int sex;
    private String signature;
    private String trophy;
    private String trophyImg;
    private String userId;

    public String getFansTotal() {
        return fansTotal;
    }

    public String getFollowTotal() {
        return followTotal;
    }

    public String getIsCreator() {
        return isCreator;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getIsSelf() {
        return isSelf;
    }

    public String getLikeTotal() {
        return likeTotal;
    }

    public String getMedalIcon() {
        return medalIcon;
    }

    public String getMedalShowStatus() {
        return medalShowStatus;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getReplyShowStatus() {
        return replyShowStatus;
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

    public String getTrophyImg() {
        return trophyImg;
    }

    public String getUserId() {
        return userId;
    }

    /** Takes every value of a newer copy, so the views that hold this object show it. */
    public void notifyData(PersonalHomepageUserInfoBean other) {
        this.fansTotal = other.fansTotal;
        this.followTotal = other.followTotal;
        this.isCreator = other.isCreator;
        this.isFollow = other.isFollow;
        this.isSelf = other.isSelf;
        this.likeTotal = other.likeTotal;
        this.medalIcon = other.medalIcon;
        this.medalShowStatus = other.medalShowStatus;
        this.nickName = other.nickName;
        this.portrait = other.portrait;
        this.replyShowStatus = other.replyShowStatus;
        this.sex = other.sex;
        this.signature = other.signature;
        this.trophy = other.trophy;
        this.trophyImg = other.trophyImg;
        this.userId = other.userId;
    }
}
