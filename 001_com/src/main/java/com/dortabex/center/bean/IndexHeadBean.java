/*
 * Header row of the home list that bundles banners, icon entries and notices. Its constructor
 * fixes the recycler item type at 2001, which sets it apart from the 2002–2009 values that
 * HomePageBean.setType assigns.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;

import java.util.List;

public class IndexHeadBean extends CommonItemType{

    private List<BannerBean> mBean;
    private List<IconListBean> mIconListBean;
    private List<NoticeBean> noticeList;

    public List<BannerBean> getBean() {
        return mBean;
    }

    public void setBean(List<BannerBean> bean) {
        mBean = bean;
    }

    public List<IconListBean> getIconListBean() {
        return mIconListBean;
    }

    public void setIconListBean(List<IconListBean> iconListBean) {
        mIconListBean = iconListBean;
    }

    public IndexHeadBean( List<BannerBean> beans, List<IconListBean> iconListBeans,List<NoticeBean> noticeList ) {
        mBean = beans;
        mIconListBean = iconListBeans;
        this.noticeList = noticeList;
        // The view type is set here because this class has no type string to derive it from. Every
        // instance made through this constructor renders as the header.
        setRecItemType(2001);
    }

    public List<NoticeBean> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<NoticeBean> noticeList) {
        this.noticeList = noticeList;
    }
}
