/*
 * Collects many unrelated optional values in one flat object, so a single class can hold whichever
 * subset a given response fills: a mall URL, share text, record time, game id and name, image
 * paths, an ad banner, an SMS code, update info, device and app ids, several int switches, a home
 * page, and activity ids. No field depends on another and there is no logic beyond getters and
 * setters. Any field the data leaves out keeps its Java default, so ints read 0, the boolean reads
 * false, and objects and strings read null.
 */
package com.dortabex.center.bean;

import java.util.List;

public class ResultData {


    /**
     * These three fields are declared before their accessors, while the rest are declared further
     * down; the order has no effect on behaviour.
     */
    private String mallUrl;
    private int gradType;
    private String shareContent;

    public String getMallUrl() {
        return mallUrl;
    }

    public void setMallUrl(String mallUrl) {
        this.mallUrl = mallUrl;
    }

    public int getGradType() {
        return gradType;
    }

    public void setGradType(int gradType) {
        this.gradType = gradType;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    /**
     * Kept as a String, so any time parsing or comparison happens in the calling code.
     */
    private String recordTime;
    private String handle;
    private String gameId;
    private String gameName;
    /**
     * Stored by reference and null when absent, so callers should check for null before iterating.
     */
    private List<String> imgPath;
    private UnifyBannerBean ad;
    private String smscode;
    private UpdateInfo update;
    private String deviceid;
    private String appid;
    /**
     * The switch fields gestureSwitch, sdkStartScreenOpen, sdkBannerOpen, sdkRecommendOpen and
     * imageConvert are ints rather than booleans; this class gives no meaning to particular
     * values, and each reads 0 when not set.
     */
    private int gestureSwitch;
    private int sdkStartScreenOpen;
    private int sdkBannerOpen;
    private int sdkRecommendOpen;
    private String homePage;
    private int imageConvert;
    /**
     * Accessors are isSynchronous and setSynchronous; the field defaults to false.
     */
    private boolean isSynchronous;
    /**
     * activityId and activityType are ints, so an absent value is indistinguishable from a real 0.
     */
    private int activityId;
    private int activityType;

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public boolean isSynchronous() {
        return isSynchronous;
    }

    public void setSynchronous(boolean synchronous) {
        isSynchronous = synchronous;
    }

    public int getImageConvert() {
        return imageConvert;
    }

    public void setImageConvert(int imageConvert) {
        this.imageConvert = imageConvert;
    }

    public String getHomePage() {
        return homePage;
    }

    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }

    public int getSdkRecommendOpen() {
        return sdkRecommendOpen;
    }

    public void setSdkRecommendOpen(int sdkRecommendOpen) {
        this.sdkRecommendOpen = sdkRecommendOpen;
    }

    public int getSdkStartScreenOpen() {
        return sdkStartScreenOpen;
    }

    public void setSdkStartScreenOpen(int sdkStartScreenOpen) {
        this.sdkStartScreenOpen = sdkStartScreenOpen;
    }

    public int getSdkBannerOpen() {
        return sdkBannerOpen;
    }

    public void setSdkBannerOpen(int sdkBannerOpen) {
        this.sdkBannerOpen = sdkBannerOpen;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public int getGestureSwitch() {
        return gestureSwitch;
    }

    public void setGestureSwitch(int gestureSwitch) {
        this.gestureSwitch = gestureSwitch;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }


    public UpdateInfo getUpdate() {
        return update;
    }

    public void setUpdate(UpdateInfo update) {
        this.update = update;
    }

    public String getSmscode() {
        return smscode;
    }

    public void setSmscode(String smscode) {
        this.smscode = smscode;
    }

    public UnifyBannerBean getAd() {
        return ad;
    }

    public void setAd(UnifyBannerBean ad) {
        this.ad = ad;
    }

    public List<String> getImgPath() {
        return imgPath;
    }

    public void setImgPath(List<String> imgPath) {
        this.imgPath = imgPath;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }
}
