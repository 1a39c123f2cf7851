package com.dortabex.center.bean;

import java.io.Serializable;

public class UserFollowLikeRow implements Serializable {
    private String isFollow;
    private int isMutuality;
    private int isSelf;
    private String portrait;
    private String signature;
    private int userId;
    private String userName;

    public String getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(String isFollow) {
        this.isFollow = isFollow;
    }

    public int getIsMutuality() {
        return isMutuality;
    }

    public void setIsMutuality(int isMutuality) {
        this.isMutuality = isMutuality;
    }

    public int getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
