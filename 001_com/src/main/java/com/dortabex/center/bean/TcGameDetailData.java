/*
 * Extends TcBaseData with an OpenGameDetail, a TcGameDetailBtInfo and a store URL string, each
 * held in a private field with a plain getter and setter and no checks.
 */
package com.dortabex.center.bean;

public class TcGameDetailData extends TcBaseData {

    private OpenGameDetail data;

    private TcGameDetailBtInfo btInfo;

    private String storeUrl;

    public OpenGameDetail getData() {
        return data;
    }

    public void setData(OpenGameDetail data) {
        this.data = data;
    }

    public TcGameDetailBtInfo getBtInfo() {
        return btInfo;
    }

    public void setBtInfo(TcGameDetailBtInfo btInfo) {
        this.btInfo = btInfo;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }
}
