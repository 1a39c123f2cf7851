package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class OpenFeaturedCard implements Serializable {
    private List<OpenLightApp> apps;
    private String title;

    public List<OpenLightApp> getApps() {
        return apps;
    }

    public String getTitle() {
        return title;
    }
}
