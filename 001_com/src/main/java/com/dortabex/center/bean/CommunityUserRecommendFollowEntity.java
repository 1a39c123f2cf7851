package com.dortabex.center.bean;

import java.io.Serializable;

public class CommunityUserRecommendFollowEntity implements Serializable {
    private String nickName;
    private String portrait;
    private String postNum;
    private String userId;

    public String getNickName() {
        return nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getPostNum() {
        return postNum;
    }

    public String getUserId() {
        return userId;
    }
}
