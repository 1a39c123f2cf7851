/*
 * Carries one pushed message as a serializable data object with plain getters and setters and no
 * other logic. Its medal fields (id, title, icon, isObtain, isWear, point, duration, entityReward)
 * match, name for name and type for type, the arguments of the eight-parameter
 * MedalListData.MedalListDTO constructor. A message can therefore become a medal entry by passing
 * these fields across in that order. The remaining fields describe the push itself: event, device,
 * game, time, link and score.
 */
package com.dortabex.center.bean;

import java.io.Serializable;

/**
 * No toString is overridden, so logging an instance prints only the class name and hash code.
 */
public class MessageBean implements Serializable{

    private int id;
    /**
     * eventid is a String and event is an int. They are separate fields, and nothing here derives
     * one from the other.
     */
    private String eventid;
    private int event;
    private String deviceid;
    private String gameid;
    private String memo;
    private String pushtime;
    /**
     * Serializing a message with a non-null shuoyou works only if ShuoyouDetail is itself
     * Serializable, because Java serialization walks every non-transient field.
     */
    private ShuoyouDetail shuoyou;
    private String url;
    private String pushTitle;
    /**
     * Both score fields default to 0, which cannot be told apart from an explicitly sent 0.
     */
    private int gameScore;
    private int gameScoreType;
    private String icon ;
    private String title  ;
    private int point ;
    private int duration  ;
    private String entityReward ;
    private int isObtain ;
    private int isWear ;


    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getEventid() {
        return eventid;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getPushtime() {
        return pushtime;
    }

    public void setPushtime(String pushtime) {
        this.pushtime = pushtime;
    }

    public ShuoyouDetail getShuoyou() {
        return shuoyou;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setShuoyou(ShuoyouDetail shuoyou) {
        this.shuoyou = shuoyou;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public int getGameScore() {
        return gameScore;
    }

    public void setGameScore(int gameScore) {
        this.gameScore = gameScore;
    }

    public int getGameScoreType() {
        return gameScoreType;
    }

    public void setGameScoreType(int gameScoreType) {
        this.gameScoreType = gameScoreType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getEntityReward() {
        return entityReward;
    }

    public void setEntityReward(String entityReward) {
        this.entityReward = entityReward;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsObtain() {
        return isObtain;
    }

    public void setIsObtain(int isObtain) {
        this.isObtain = isObtain;
    }

    public int getIsWear() {
        return isWear;
    }

    public void setIsWear(int isWear) {
        this.isWear = isWear;
    }

}
