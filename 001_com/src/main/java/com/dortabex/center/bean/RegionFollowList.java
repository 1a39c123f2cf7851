package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class RegionFollowList implements Serializable {
    private List<RegionFollowList.FollowRegion> followRegionList;
    private List<RegionFollowList.RecommendRegion> recommendRegionList;

    public List<RegionFollowList.FollowRegion> getFollowRegionList() {
        return followRegionList;
    }

    public void setFollowRegionList(List<RegionFollowList.FollowRegion> followRegionList) {
        this.followRegionList = followRegionList;
    }

    public List<RegionFollowList.RecommendRegion> getRecommendRegionList() {
        return recommendRegionList;
    }

    public void setRecommendRegionList(List<RegionFollowList.RecommendRegion> recommendRegionList) {
        this.recommendRegionList = recommendRegionList;
    }

    public static class FollowRegion implements Serializable {
        private String postNum;
        private String regionIcon;
        private String regionId;
        private String regionName;

        public String getPostNum() {
            return postNum;
        }

        public void setPostNum(String postNum) {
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

    public static class RecommendRegion implements Serializable {
        private String postNum;
        private String regionIcon;
        private String regionId;
        private String regionName;

        public String getPostNum() {
            return postNum;
        }

        public void setPostNum(String postNum) {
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
