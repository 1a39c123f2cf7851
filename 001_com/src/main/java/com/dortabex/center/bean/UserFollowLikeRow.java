package com.dortabex.center.bean;

import java.io.Serializable;

public class UserFollowLikeRow implements Serializable {
    private int isFollow;
    private int isMutuality;
    private int isSelf;
    private String portrait;
    private String signature;
    private int userId;
    private String userName;

    public int getIsFollow() {
        return isFollow;
    }

    public int getIsMutuality() {
        return isMutuality;
    }

    public int getIsSelf() {
        return isSelf;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getSignature() {
        return signature;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
