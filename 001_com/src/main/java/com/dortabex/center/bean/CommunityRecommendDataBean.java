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

    public void setCount(int count) {
        this.count = count;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPagenum() {
        return pagenum;
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public List<PostItemEntity> getRows() {
        return rows;
    }

    public void setRows(List<PostItemEntity> rows) {
        this.rows = rows;
    }

    public int getTotalpage() {
        return totalpage;
    }

    public void setTotalpage(int totalpage) {
        this.totalpage = totalpage;
    }
}
