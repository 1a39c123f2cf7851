package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class CommunityAllRegionDataEntity implements Serializable {
    private List<CommunityAllRegionDataEntity.FollowRegionListBean> followRegionList;
    private List<CommunityAllRegionDataEntity.RecommendRegionListBean> recommendRegionList;
    private List<CommunityAllRegionDataEntity.RegionListBean> regionList;
    private List<CommunityTopicListBean> topicList;

    public List<CommunityAllRegionDataEntity.FollowRegionListBean> getFollowRegionList() {
        return followRegionList;
    }

    public void setFollowRegionList(List<CommunityAllRegionDataEntity.FollowRegionListBean> followRegionList) {
        this.followRegionList = followRegionList;
    }

    public List<CommunityAllRegionDataEntity.RecommendRegionListBean> getRecommendRegionList() {
        return recommendRegionList;
    }

    public void setRecommendRegionList(List<CommunityAllRegionDataEntity.RecommendRegionListBean> recommendRegionList) {
        this.recommendRegionList = recommendRegionList;
    }

    public List<CommunityAllRegionDataEntity.RegionListBean> getRegionList() {
        return regionList;
    }

    public void setRegionList(List<CommunityAllRegionDataEntity.RegionListBean> regionList) {
        this.regionList = regionList;
    }

    public List<CommunityTopicListBean> getTopicList() {
        return topicList;
    }

    public void setTopicList(List<CommunityTopicListBean> topicList) {
        this.topicList = topicList;
    }

    public static class FollowRegionListBean implements Serializable {
        private boolean isRadioSelect;
        private String regionIcon;
        private String regionId;
        private String regionName;

        public boolean isRadioSelect() {
            return isRadioSelect;
        }

        public void setRadioSelect(boolean isRadioSelect) {
            this.isRadioSelect = isRadioSelect;
        }

        public String getRegionIcon() {
            return regionIcon;
        }

        public void setRegionIcon(String regionIcon) {
            this.regionIcon = regionIcon;
        }

        public String getRegionId() {
            return regionId;
        }

        public void setRegionId(String regionId) {
            this.regionId = regionId;
        }

        public String getRegionName() {
            return regionName;
        }

        public void setRegionName(String regionName) {
            this.regionName = regionName;
        }
    }

    public static class RecommendRegionListBean implements Serializable {
        private int isFollow;
        private String regionIcon;
        private String regionId;
        private String regionName;

        public int getIsFollow() {
            return isFollow;
        }

        public void setIsFollow(int isFollow) {
            this.isFollow = isFollow;
        }

        public String getRegionIcon() {
            return regionIcon;
        }

        public void setRegionIcon(String regionIcon) {
            this.regionIcon = regionIcon;
        }

        public String getRegionId() {
            return regionId;
        }

        public void setRegionId(String regionId) {
            this.regionId = regionId;
        }

        public String getRegionName() {
            return regionName;
        }

        public void setRegionName(String regionName) {
            this.regionName = regionName;
        }
    }

    public static class RegionListBean implements Serializable {
        private String acronym;
        private int isFollow;
        private int postNum;
        private String regionIcon;
        private String regionId;
        private String regionName;

        public String getAcronym() {
            return acronym;
        }

        public void setAcronym(String acronym) {
            this.acronym = acronym;
        }

        public int getIsFollow() {
            return isFollow;
        }

        public void setIsFollow(int isFollow) {
            this.isFollow = isFollow;
        }

        public int getPostNum() {
            return postNum;
        }

        public void setPostNum(int postNum) {
            this.postNum = postNum;
        }

        public String getRegionIcon() {
            return regionIcon;
        }

        public void setRegionIcon(String regionIcon) {
            this.regionIcon = regionIcon;
        }

        public String getRegionId() {
            return regionId;
        }

        public void setRegionId(String regionId) {
            this.regionId = regionId;
        }

        public String getRegionName() {
            return regionName;
        }

        public void setRegionName(String regionName) {
            this.regionName = regionName;
        }
    }
}
