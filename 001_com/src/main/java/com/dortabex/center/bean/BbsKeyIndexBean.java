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

        public void setBanner(List<UnifyBannerBean> banner) {
            this.banner = banner;
        }

        public List<KeyPositionSquareBean> getHotList() {
            return hotList;
        }

        public void setHotList(List<KeyPositionSquareBean> hotList) {
            this.hotList = hotList;
        }

        public List<BbsKeyIndexBean.RecommendSpecialBean> getRecommendSpecialList() {
            return recommendSpecialList;
        }

        public void setRecommendSpecialList(List<BbsKeyIndexBean.RecommendSpecialBean> recommendSpecialList) {
            this.recommendSpecialList = recommendSpecialList;
        }

        public List<BbsKeyIndexBean.SpecialListBean> getSpecialList() {
            return specialList;
        }

        public void setSpecialList(List<BbsKeyIndexBean.SpecialListBean> specialList) {
            this.specialList = specialList;
        }
    }

    public static class RecommendSpecialBean implements Serializable {
        private int id;
        private String name;
        private List<KeyPositionSquareBean> postList;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<KeyPositionSquareBean> getPostList() {
            return postList;
        }

        public void setPostList(List<KeyPositionSquareBean> postList) {
            this.postList = postList;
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

        public void setCoverImage(String coverImage) {
            this.coverImage = coverImage;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRegionIcon() {
            return regionIcon;
        }

        public void setRegionIcon(String regionIcon) {
            this.regionIcon = regionIcon;
        }
    }
}
