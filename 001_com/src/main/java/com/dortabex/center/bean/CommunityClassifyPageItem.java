/*
 * Response wrapper that pairs the BaseResult fields with one CommunityClassifyDataBean as its
 * data.
 */
package com.dortabex.center.bean;

/**
 * @Description: 版块分类总体实体类
 */
public class CommunityClassifyPageItem extends BaseResult{
    private CommunityClassifyDataBean data;

    public CommunityClassifyDataBean getData() {
        return data;
    }

    public void setData(CommunityClassifyDataBean data) {
        this.data = data;
    }
}
