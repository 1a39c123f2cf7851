package com.dortabex.center.bean;

import java.io.Serializable;

public class TTKDExchangeResult implements Serializable {
    private String code;
    private int goodsType;
    private String url;
    private String yzExchangeUrl;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getYzExchangeUrl() {
        return yzExchangeUrl;
    }

    public void setYzExchangeUrl(String yzExchangeUrl) {
        this.yzExchangeUrl = yzExchangeUrl;
    }
}
