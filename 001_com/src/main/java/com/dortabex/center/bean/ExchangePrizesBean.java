/*
 * One exchangeable goods entry, usable as a CommonItemType item and Serializable. It holds goods
 * id, image, name, score and type, user points, a jump url, an exchange log id, a send flag and
 * express details. getIsSend turns the stored int into a boolean, while setIsSend still takes the
 * raw int.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;

import java.io.Serializable;

public class ExchangePrizesBean extends CommonItemType implements Serializable {

    private int goodsId;
    private String goodsSmallImg;
    private String goodsName;
    private int goodsScore;
    private int goodsType;
    /**
     * userPoints is a String while goodsScore is an int, so comparing points with a score needs a
     * parse first.
     */
    private String userPoints;
    private String jumpUrl;
    private int exchangeLogId;
    private int isSend;
    /**
     * express_num and express_name keep snake_case names, unlike the other fields.
     */
    private String express_num;
    private String express_name;

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsSmallImg() {
        return goodsSmallImg;
    }

    public void setGoodsSmallImg(String goodsSmallImg) {
        this.goodsSmallImg = goodsSmallImg;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getGoodsScore() {
        return goodsScore;
    }

    public void setGoodsScore(int goodsScore) {
        this.goodsScore = goodsScore;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public String getUserPoints() {
        return userPoints;
    }

    public void setUserPoints(String userPoints) {
        this.userPoints = userPoints;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public int getExchangeLogId() {
        return exchangeLogId;
    }

    public void setExchangeLogId(int exchangeLogId) {
        this.exchangeLogId = exchangeLogId;
    }

    /**
     * True only when isSend is exactly 1; 0, 2 or any other value reads as false. So setIsSend(1)
     * makes getIsSend() return true, and setIsSend(2) makes it return false.
     */
    public boolean getIsSend() {
        return isSend == 1;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public String getExpress_num() {
        return express_num;
    }

    public void setExpress_num(String express_num) {
        this.express_num = express_num;
    }

    public String getExpress_name() {
        return express_name;
    }

    public void setExpress_name(String express_name) {
        this.express_name = express_name;
    }
}
