package com.dortabex.center.bean;

import java.io.Serializable;

public class UserCenterData implements Serializable {
    private String account;
    private String address;
    private String birthday;
    private String email;
    private String fansTotal;
    private String followTotal;
    private int isCreator;
    private String isSign;
    private String levelIcon;
    private String levelImage;
    private String likeTotal;
    private String medalIcon;
    private int messageNum;
    private String nickName;
    private String phone;
    private String portrait;
    private String sex;
    private String signature;
    private String trophyImg;
    private String userId;

    public String getAccount() {
        return account;
    }

    public String getAddress() {
        return address;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getEmail() {
        return email;
    }

    public String getFansTotal() {
        return fansTotal;
    }

    public String getFollowTotal() {
        return followTotal;
    }

    public int getIsCreator() {
        return isCreator;
    }

    public String getIsSign() {
        return isSign;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public String getLevelImage() {
        return levelImage;
    }

    public String getLikeTotal() {
        return likeTotal;
    }

    public String getMedalIcon() {
        return medalIcon;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getSex() {
        return sex;
    }

    public String getSignature() {
        return signature;
    }

    public String getTrophyImg() {
        return trophyImg;
    }

    public String getUserId() {
        return userId;
    }
}
