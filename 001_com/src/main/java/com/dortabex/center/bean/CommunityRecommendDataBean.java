package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class CommunityRecommendDataBean implements Serializable {
    private int count;
    private int page;
    private int pagenum;
    private List<PostItemEntity> rows;
    private int totalpage;

    public int getCount() {
        return count;
    }

    public int getPage() {
        return page;
    }

    public int getPagenum() {
        return pagenum;
    }

    public List<PostItemEntity> getRows() {
        return rows;
    }

    public int getTotalpage() {
        return totalpage;
    }
}
