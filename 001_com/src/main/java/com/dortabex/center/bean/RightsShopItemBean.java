package com.dortabex.center.bean;

import java.io.Serializable;

public class RightsShopItemBean extends com.dortabex.center.common.bean.CommonItemType implements Serializable {
    private String buyUrl;
    private String exchangePrice;
    private String goodsName;
    private String listImage;

    public String getBuyUrl() {
        return buyUrl;
    }

    public String getExchangePrice() {
        return exchangePrice;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getListImage() {
        return listImage;
    }
}
