/*
 * Groups the lists for a community recommend page's top area: banners, top posts, followed regions
 * and a second top post list of PostItemEntity. The outer bean only wraps one rows object, and all
 * the lists live in that nested class, so callers read them through getRows() first. getRows()
 * returns null until setRows is called, so check it before reading any list.
 */
package com.dortabex.center.bean;

import java.util.List;

public class CommunityRecommendBannerTopDataBean {
    private CommunityRecommendBannerTopDataRows rows;

    public CommunityRecommendBannerTopDataRows getRows() {
        return rows;
    }

    public void setRows(CommunityRecommendBannerTopDataRows rows) {
        this.rows = rows;
    }

    @Override
    public String toString() {
        return "CommunityRecommendBannerTopDataBean{" +
                "rows=" + rows +
                '}';
    }

    /**
     * Because the class is static, rows can be built on their own, without an outer bean instance,
     * and then attached with setRows.
     */
    public static class CommunityRecommendBannerTopDataRows{
        private List<UnifyBannerBean> banner;
        private List<TopPost> topPost;
        private List<CommunityRecommendFollowRegion> followRegion;
        private List<PostItemEntity> topPostList;

        public List<UnifyBannerBean> getBanner() {
            return banner;
        }

        public void setBanner(List<UnifyBannerBean> banner) {
            this.banner = banner;
        }

        public List<TopPost> getTopPost() {
            return topPost;
        }

        public void setTopPost(List<TopPost> topPost) {
            this.topPost = topPost;
        }

        public List<CommunityRecommendFollowRegion> getFollowRegion() {
            return followRegion;
        }

        public void setFollowRegion(List<CommunityRecommendFollowRegion> followRegion) {
            this.followRegion = followRegion;
        }

        public List<PostItemEntity> getTopPostList() {
            return topPostList;
        }

        public void setTopPostList(List<PostItemEntity> topPostList) {
            this.topPostList = topPostList;
        }

        @Override
        public String toString() {
            // Prints only the banner and topPost lists; followRegion and topPostList do not appear
            // in this text.
            return "CommunityRecommendBannerTopDataRows{" +
                    "banner=" + banner +
                    ", topPost=" + topPost +
                    '}';
        }
    }
}
