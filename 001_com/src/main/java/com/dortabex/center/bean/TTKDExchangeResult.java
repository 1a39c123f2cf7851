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

    public int getGoodsType() {
        return goodsType;
    }

    public String getUrl() {
        return url;
    }

    public String getYzExchangeUrl() {
        return yzExchangeUrl;
    }
}
