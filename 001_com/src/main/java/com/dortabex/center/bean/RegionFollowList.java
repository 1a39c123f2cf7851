package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class RegionFollowList implements Serializable {
    private List<RegionFollowList.FollowRegion> followRegionList;
    private List<RegionFollowList.RecommendRegion> recommendRegionList;

    public List<RegionFollowList.FollowRegion> getFollowRegionList() {
        return followRegionList;
    }

    public List<RegionFollowList.RecommendRegion> getRecommendRegionList() {
        return recommendRegionList;
    }

    public static class FollowRegion implements Serializable {
        private String postNum;
        private String regionIcon;
        private String regionId;
        private String regionName;

        public String getPostNum() {
            return postNum;
        }

        public String getRegionIcon() {
            return regionIcon;
        }

        public String getRegionId() {
            return regionId;
        }

        public String getRegionName() {
            return regionName;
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

        public String getRegionIcon() {
            return regionIcon;
        }

        public String getRegionId() {
            return regionId;
        }

        public String getRegionName() {
            return regionName;
        }
    }
}
