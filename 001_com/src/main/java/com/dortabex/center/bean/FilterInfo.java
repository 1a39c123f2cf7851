/*
 * Carries filter choices for phone brand, phone model and game name as one Serializable object.
 */
package com.dortabex.center.bean;

import java.io.Serializable;

/**
 * 数据筛选传递数据
 */
public class FilterInfo implements Serializable {
    /**
     * All three fields start as empty strings, so the getters return "" rather than null unless a
     * setter is given null.
     */
    private String filterClientType = "";//手机品牌
    private String filterPhoneModel = "";//手机型号
    private String filterGameName = "";//搜索游戏名

    public String getFilterClientType() {
        return filterClientType;
    }

    public void setFilterClientType(String filterClientType) {
        this.filterClientType = filterClientType;
    }

    public String getFilterPhoneModel() {
        return filterPhoneModel;
    }

    public void setFilterPhoneModel(String filterPhoneModel) {
        this.filterPhoneModel = filterPhoneModel;
    }

    public String getFilterGameName() {
        return filterGameName;
    }

    public void setFilterGameName(String filterGameName) {
        this.filterGameName = filterGameName;
    }
}
