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

    public void setAppList1(List<OpenLightApp> appList1) {
        this.appList1 = appList1;
    }

    public List<OpenLightApp> getAppList2() {
        return appList2;
    }

    public void setAppList2(List<OpenLightApp> appList2) {
        this.appList2 = appList2;
    }

    public List<OpenLightApp> getAppList3() {
        return appList3;
    }

    public void setAppList3(List<OpenLightApp> appList3) {
        this.appList3 = appList3;
    }

    public String getSubTitle1() {
        return subTitle1;
    }

    public void setSubTitle1(String subTitle1) {
        this.subTitle1 = subTitle1;
    }

    public String getSubTitle2() {
        return subTitle2;
    }

    public void setSubTitle2(String subTitle2) {
        this.subTitle2 = subTitle2;
    }

    public String getSubTitle3() {
        return subTitle3;
    }

    public void setSubTitle3(String subTitle3) {
        this.subTitle3 = subTitle3;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
