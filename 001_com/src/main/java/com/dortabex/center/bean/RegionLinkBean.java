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

    public String getActionType() {
        return actionType;
    }

    public String getGourl() {
        return gourl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
