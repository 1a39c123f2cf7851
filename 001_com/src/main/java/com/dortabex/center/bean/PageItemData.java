/*
 * Generic page envelope. T types the main rows and also region, hotType and message, while the
 * other fields use fixed types for labels, comments, feedback, customer-service types, recommended
 * users and video detail. The paging and counter fields are independent stored values, and no
 * method derives one from another, so hasNext stays false unless it is set, even when page is
 * below totalpage. Getters return the stored references, and fields stay null or 0 until set.
 */
package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 成员描述：封装rows和count或者rows2
 */

public class PageItemData<T> implements Serializable {
    private List<T> rows;
    private List<CommunityUserEntity> recommendUserList;
    /**
     * rows2 is fixed to TopicBean rather than T, so it can hold topics alongside a rows list of
     * another type.
     */
    private List<TopicBean> rows2;
    private int count;
    private int page;
    private int pagenum;
    private boolean hasNext;
    /**
     * Separate from count; nothing here ties the unread total to the rows held.
     */
    private int unreadTotal;
    /**
     * totalpage and count are both stored as given. With count 25 and pagenum 10, nothing here
     * computes a totalpage of 3.
     */
    private int totalpage;
    /**
     * Backs two accessor pairs, getLabel/setLabel and getLabels/setLabels, so setting through
     * either name changes what both getters return.
     */
    private List<ShuoyouLable> label;
    private CommonItem comment;
    private FeedBackBean list;
    private String id;
    private String title;
    private String themeImage;
    private List<T> region;
    private List<T> hotType;
    /**
     * A single T, not a list, unlike the other T-typed fields.
     */
    private T message;
    //=========客服中心帮助反馈使用===============
    private List<CustomerServiceCenterType> typeList;
    /**
     * A plain int, so an unset value reads as 0.
     */
    private int selectTypeId;
//==================视频详情数据===========================

    private VideoCommonDetailItem videoCommonDetailItem;

    public VideoCommonDetailItem getVideoCommonDetailItem() {
        return videoCommonDetailItem;
    }

    public void setVideoCommonDetailItem(VideoCommonDetailItem videoCommonDetailItem) {
        this.videoCommonDetailItem = videoCommonDetailItem;
    }

    public List<ShuoyouLable> getLabel() {
        return label;
    }

    public void setLabel(List<ShuoyouLable> label) {
        this.label = label;
    }

    public FeedBackBean getList() {
        return list;
    }

    public void setList(FeedBackBean list) {
        this.list = list;
    }

    public CommonItem getComment() {
        return comment;
    }

    public void setComment(CommonItem comment) {
        this.comment = comment;
    }


    public int getTotalpage() {
        return totalpage;
    }

    public void setTotalpage(int totalpage) {
        this.totalpage = totalpage;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThemeImage() {
        return themeImage;
    }

    public void setThemeImage(String themeImage) {
        this.themeImage = themeImage;
    }

    /**
     * Same field as getLabel, so after setLabel(list) this returns that same list.
     */
    public List<ShuoyouLable> getLabels() {
        return label;
    }

    public void setLabels(List<ShuoyouLable> labels) {
        this.label = labels;
    }

    public List<T> getRows() {
        return rows;
    }

    public List<T> getRegion() {
        return region;
    }

    public void setRegion(List<T> region) {
        this.region = region;
    }

    public List<TopicBean> getRows2() {
        return rows2;
    }

    public void setRows2(List<TopicBean> rows2) {
        this.rows2 = rows2;
    }

    public void setRows(List<T> rows) {
        this.rows = rows;
    }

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

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public int getUnreadTotal() {
        return unreadTotal;
    }

    public void setUnreadTotal(int unreadTotal) {
        this.unreadTotal = unreadTotal;
    }

    public List<T> getHotType() {
        return hotType;
    }

    public void setHotType(List<T> hotType) {
        this.hotType = hotType;
    }

    public T getMessage() {
        return message;
    }

    public void setMessage(T message) {
        this.message = message;
    }

    public List<CustomerServiceCenterType> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<CustomerServiceCenterType> typeList) {
        this.typeList = typeList;
    }

    public int getSelectTypeId() {
        return selectTypeId;
    }

    public void setSelectTypeId(int selectTypeId) {
        this.selectTypeId = selectTypeId;
    }

    public List<CommunityUserEntity> getRecommendUserList() {
        return recommendUserList;
    }

    public void setRecommendUserList(List<CommunityUserEntity> recommendUserList) {
        this.recommendUserList = recommendUserList;
    }
}
