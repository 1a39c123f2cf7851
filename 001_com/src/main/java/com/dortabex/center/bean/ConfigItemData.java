package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class ConfigItemData<T, H> implements Serializable {
    private List<T> banner;
    private String buyurl;
    private List<H> iconlist;
    private LoginFlag loginFlag;
    private List<NoticeBean> notice;

    public List<T> getBanner() {
        return banner;
    }

    public void setBanner(List<T> banner) {
        this.banner = banner;
    }

    public String getBuyurl() {
        return buyurl;
    }

    public void setBuyurl(String buyurl) {
        this.buyurl = buyurl;
    }

    public List<H> getIconlist() {
        return iconlist;
    }

    public void setIconlist(List<H> iconlist) {
        this.iconlist = iconlist;
    }

    public LoginFlag getLoginFlag() {
        return loginFlag;
    }

    public void setLoginFlag(LoginFlag loginFlag) {
        this.loginFlag = loginFlag;
    }

    public List<NoticeBean> getNotice() {
        return notice;
    }

    public void setNotice(List<NoticeBean> notice) {
        this.notice = notice;
    }
}
