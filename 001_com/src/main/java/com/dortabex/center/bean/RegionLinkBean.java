package com.dortabex.center.bean;

import java.io.Serializable;

public class RegionLinkBean implements Serializable {
    private String actionSubType;
    private String actionType;
    private String gourl;
    private String id;
    private String name;

    public String getActionSubType() {
        return actionSubType;
    }

    public void setActionSubType(String actionSubType) {
        this.actionSubType = actionSubType;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getGourl() {
        return gourl;
    }

    public void setGourl(String gourl) {
        this.gourl = gourl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
