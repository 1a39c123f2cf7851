/*
 * Wraps a BaseResult response around a single CommunityRecommendBannerTopDataBean payload.
 * toString prints only that payload, using the payload's own toString, and leaves out the
 * inherited fields.
 */
package com.dortabex.center.bean;

public class CommunityRecommendBannerTopBean extends BaseResult {
    private CommunityRecommendBannerTopDataBean data;

    public CommunityRecommendBannerTopDataBean getData() {
        return data;
    }

    public void setData(CommunityRecommendBannerTopDataBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CommunityRecommendBannerTopBean{" +
                "data=" + data +
                '}';
    }
}
