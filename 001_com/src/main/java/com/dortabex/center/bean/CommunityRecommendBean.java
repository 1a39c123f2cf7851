/*
 * Wraps a BaseResult response around one CommunityRecommendDataBean payload. toString shows only
 * data, and prints "null" when no payload was set.
 */
package com.dortabex.center.bean;

public class CommunityRecommendBean extends BaseResult {
    private CommunityRecommendDataBean data;

    public CommunityRecommendDataBean getData() {
        return data;
    }

    public void setData(CommunityRecommendDataBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CommunityRecommendBean{" +
                "data=" + data +
                '}';
    }
}
