/*
 * Data holder describing one gift card passed from one user to another: card, activity and user
 * ids, nicknames, images and status values. It has no logic; each field has a plain getter and
 * setter.
 */
package com.dortabex.center.bean;

public class ActivityGiftsCardDetailBean {
    //T日卡id
    private int cardId;
    //T日卡活动id
    private int activityId;
    //赠送的用户id
    private int giftUserId;
    //赠送的用户昵称
    private String giftNickName;
    //被赠送的用户id
    private int receiveUserId;
    //被赠送的用户昵称
    private String receiveNickName;
    //被赠送的用户头像
    private String receivePortrait;
    //分享的用户id
    private int shareUserId;
    //卡名称
    private String cardName;
    //领取状态
    private int receiveStatus;
    //是否赠送给自己的
    private int isSelf;
    //卡图片
    private String cardImage;

    /**
     * The int ids default to 0 when a source leaves them unset, so here 0 cannot be told apart
     * from a missing value.
     */
    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public int getGiftUserId() {
        return giftUserId;
    }

    public void setGiftUserId(int giftUserId) {
        this.giftUserId = giftUserId;
    }

    /**
     * Nicknames are stored as given; no trimming or null handling happens here.
     */
    public String getGiftNickName() {
        return giftNickName;
    }

    public void setGiftNickName(String giftNickName) {
        this.giftNickName = giftNickName;
    }

    public int getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(int receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public String getReceiveNickName() {
        return receiveNickName;
    }

    public void setReceiveNickName(String receiveNickName) {
        this.receiveNickName = receiveNickName;
    }

    public String getReceivePortrait() {
        return receivePortrait;
    }

    public void setReceivePortrait(String receivePortrait) {
        this.receivePortrait = receivePortrait;
    }

    public int getShareUserId() {
        return shareUserId;
    }

    public void setShareUserId(int shareUserId) {
        this.shareUserId = shareUserId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    /**
     * Returned as the raw int; this class defines no named constants for its values.
     */
    public int getReceiveStatus() {
        return receiveStatus;
    }

    public void setReceiveStatus(int receiveStatus) {
        this.receiveStatus = receiveStatus;
    }

    /**
     * This is an int rather than a boolean, so callers compare it against whatever numbers the
     * source supplies.
     */
    public int getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    /**
     * Null until set, like every other String field here.
     */
    public String getCardImage() {
        return cardImage;
    }

    public void setCardImage(String cardImage) {
        this.cardImage = cardImage;
    }
}
