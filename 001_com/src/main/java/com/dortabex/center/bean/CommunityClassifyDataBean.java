/*
 * Holds one page of a board category: paging counters, region info, tab and pinned-post lists, and
 * the post rows. The setters store values as given, with no checks between page, totalpage and
 * count.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 版块分类实体类
 */
public class CommunityClassifyDataBean extends CommonItemType implements Serializable{

    //帖子个数
    private int count;
    /**
     * pagenum is 0 until set and is not checked against page or totalpage.
     */
    private int pagenum;
    //显示数据的页码
    private int page;
    //页数
    private int totalpage;
    //分版块信息
    private CommunityClassifyRegionInfo regionInfo;
    //分类版头信息
    private List<CommunityClassifyTabPostInfo> tabPostInfo;
    //自定义置顶信息
    private List<CommunityPostList> topPostList;
    //自定义版块信息
    private List<PostItemEntity> rows;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPagenum() {
        return pagenum;
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotalpage() {
        return totalpage;
    }

    public void setTotalpage(int totalpage) {
        this.totalpage = totalpage;
    }

    public CommunityClassifyRegionInfo getRegionInfo() {
        return regionInfo;
    }

    public void setRegionInfo(CommunityClassifyRegionInfo regionInfo) {
        this.regionInfo = regionInfo;
    }

    /**
     * The list getters return the stored list itself, not a copy, so changes made through it alter
     * this bean. Each list is null until its setter is called.
     */
    public List<CommunityClassifyTabPostInfo> getTabPostInfo() {
        return tabPostInfo;
    }

    public void setTabPostInfo(List<CommunityClassifyTabPostInfo> tabPostInfo) {
        this.tabPostInfo = tabPostInfo;
    }

    public List<CommunityPostList> getTopPostList() {
        return topPostList;
    }

    public void setTopPostList(List<CommunityPostList> topPostList) {
        this.topPostList = topPostList;
    }

    public List<PostItemEntity> getRows() {
        return rows;
    }

    public void setRows(List<PostItemEntity> rows) {
        this.rows = rows;
    }

    /**
     * Appends the nested objects and whole lists through their own toString, so the output grows
     * with the number of rows.
     */
    @Override
    public String toString() {
        return "CommunityClassifyDataBean{" +
                "count=" + count +
                ", pagenum=" + pagenum +
                ", page=" + page +
                ", totalpage=" + totalpage +
                ", regionInfo=" + regionInfo +
                ", tabPostInfo=" + tabPostInfo +
                ", topPostList=" + topPostList +
                ", rows=" + rows +
                '}';
    }
}
