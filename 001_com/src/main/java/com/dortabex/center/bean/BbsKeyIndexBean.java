package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class BbsKeyIndexBean implements Serializable {

    public static class BbsKeyIndexRows implements Serializable {
        private List<UnifyBannerBean> banner;
        private List<KeyPositionSquareBean> hotList;
        private List<BbsKeyIndexBean.RecommendSpecialBean> recommendSpecialList;
        private List<BbsKeyIndexBean.SpecialListBean> specialList;

        public List<UnifyBannerBean> getBanner() {
            return banner;
        }

        public List<KeyPositionSquareBean> getHotList() {
            return hotList;
        }

        public List<BbsKeyIndexBean.RecommendSpecialBean> getRecommendSpecialList() {
            return recommendSpecialList;
        }

        public List<BbsKeyIndexBean.SpecialListBean> getSpecialList() {
            return specialList;
        }
    }

    public static class RecommendSpecialBean implements Serializable {
        private int id;
        private String name;
        private List<KeyPositionSquareBean> postList;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<KeyPositionSquareBean> getPostList() {
            return postList;
        }
    }

    public static class SpecialListBean implements Serializable {
        private String coverImage;
        private int id;
        private String name;
        private String regionIcon;

        public String getCoverImage() {
            return coverImage;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRegionIcon() {
            return regionIcon;
        }
    }
}
