/*
 * Holds one game-area entry as plain String fields plus one nested KeyMappingData, set and read
 * only through its getters and setters. It extends CommonItemType and implements PageItemType, so
 * it can be passed wherever either type is expected. Because it is Serializable, serializing an
 * entry also serializes keyselect, so that object must be serializable as well.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.bean.PageItemType;

import java.io.Serializable;

public class GameAreaBean extends CommonItemType implements PageItemType,Serializable {

    private String id;
    private String suspension;
    private String recommend;
    private String gamename;
    private String packname;
    private String showflag;
    private String keyname;
    private String typephoto;
    /**
     * The sort value is text, so it must be parsed before any numeric ordering; compared as
     * Strings, "10" comes before "9".
     */
    private String sort;
    private String configure;
    private String external_links;
    /**
     * Unlike the other fields, this one holds an object; every field, including this one, is null
     * until its setter runs.
     */
    private KeyMappingData keyselect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSuspension() {
        return suspension;
    }

    public void setSuspension(String suspension) {
        this.suspension = suspension;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getGamename() {
        return gamename;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public String getPackname() {
        return packname;
    }

    public void setPackname(String packname) {
        this.packname = packname;
    }

    public String getShowflag() {
        return showflag;
    }

    public void setShowflag(String showflag) {
        this.showflag = showflag;
    }

    public String getKeyname() {
        return keyname;
    }

    public void setKeyname(String keyname) {
        this.keyname = keyname;
    }

    public String getTypephoto() {
        return typephoto;
    }

    public void setTypephoto(String typephoto) {
        this.typephoto = typephoto;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getConfigure() {
        return configure;
    }

    public void setConfigure(String configure) {
        this.configure = configure;
    }

    /**
     * The accessor names keep the underscore of the field, as getExternal_links and
     * setExternal_links.
     */
    public String getExternal_links() {
        return external_links;
    }

    public void setExternal_links(String external_links) {
        this.external_links = external_links;
    }

    public KeyMappingData getKeyselect() {
        return keyselect;
    }

    public void setKeyselect(KeyMappingData keyselect) {
        this.keyselect = keyselect;
    }
}
