package com.dortabex.center.bean;

import java.io.Serializable;

public class CommunityRecommendBannerBean implements Serializable {
    private String action;
    private String actionType;
    private String imgUrl;

    public String getAction() {
        return action;
    }

    public String getActionType() {
        return actionType;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
