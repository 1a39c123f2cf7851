package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;
import java.io.Serializable;

public class CommunityUserEntity extends CommonItemType implements Serializable {
    private String fansTotal;
    private String isCreator;
    private int isFollow;
    private String medalIcon;
    private String nickName;
    private String portrait;
    private String trophyImg;
    private String url;
    private String userId;

    public String getFansTotal() {
        return fansTotal;
    }

    public String getIsCreator() {
        return isCreator;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public String getMedalIcon() {
        return medalIcon;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getTrophyImg() {
        return trophyImg;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }
}
