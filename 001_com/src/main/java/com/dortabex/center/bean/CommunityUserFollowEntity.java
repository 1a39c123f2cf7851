package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;
import java.io.Serializable;
import java.util.List;

public class CommunityUserFollowEntity extends PostItemEntity implements Serializable {
    private List<CommunityUserRecommendFollowEntity> communityUserRecommendFollowList;

    public List<CommunityUserRecommendFollowEntity> getCommunityUserRecommendFollowList() {
        return communityUserRecommendFollowList;
    }

    public void setCommunityUserRecommendFollowList(List<CommunityUserRecommendFollowEntity> communityUserRecommendFollowList) {
        this.communityUserRecommendFollowList = communityUserRecommendFollowList;
    }
}
