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

    public List<CommunityAllRegionDataEntity.RecommendRegionListBean> getRecommendRegionList() {
        return recommendRegionList;
    }

    public List<CommunityAllRegionDataEntity.RegionListBean> getRegionList() {
        return regionList;
    }

    public List<CommunityTopicListBean> getTopicList() {
        return topicList;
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

        public String getRegionId() {
            return regionId;
        }

        public String getRegionName() {
            return regionName;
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

        public int getIsFollow() {
            return isFollow;
        }

        public int getPostNum() {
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
