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

    public String getBuyurl() {
        return buyurl;
    }

    public List<H> getIconlist() {
        return iconlist;
    }

    public LoginFlag getLoginFlag() {
        return loginFlag;
    }

    public List<NoticeBean> getNotice() {
        return notice;
    }
}
