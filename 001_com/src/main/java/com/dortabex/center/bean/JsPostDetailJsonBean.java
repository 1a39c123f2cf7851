package com.dortabex.center.bean;

import java.io.Serializable;

public class JsPostDetailJsonBean implements Serializable {
    private String img;
    private int isAdmin;
    private int isCreator;
    private int isFollow;
    private int isSelf;
    private String medalIcon;
    private String postId;
    private String postTime;
    private String trophyImg;
    private String userId;
    private String userName;

    public String getImg() {
        return img;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public int getIsCreator() {
        return isCreator;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public int getIsSelf() {
        return isSelf;
    }

    public String getMedalIcon() {
        return medalIcon;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostTime() {
        return postTime;
    }

    public String getTrophyImg() {
        return trophyImg;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
