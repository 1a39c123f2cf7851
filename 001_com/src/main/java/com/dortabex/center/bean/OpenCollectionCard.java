package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class OpenCollectionCard implements Serializable {
    private List<OpenLightApp> appList1;
    private List<OpenLightApp> appList2;
    private List<OpenLightApp> appList3;
    private String subTitle1;
    private String subTitle2;
    private String subTitle3;
    private String title;

    public List<OpenLightApp> getAppList1() {
        return appList1;
    }

    public List<OpenLightApp> getAppList2() {
        return appList2;
    }

    public List<OpenLightApp> getAppList3() {
        return appList3;
    }

    public String getSubTitle1() {
        return subTitle1;
    }

    public String getSubTitle2() {
        return subTitle2;
    }

    public String getSubTitle3() {
        return subTitle3;
    }

    public String getTitle() {
        return title;
    }
}
