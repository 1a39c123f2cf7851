package com.dortabex.center.bean;

import java.io.Serializable;

public class IconListBean implements Serializable {
    private int eventflag;
    private String gourl;
    private String iconname;
    private String iconpath;

    public int getEventflag() {
        return eventflag;
    }

    public String getGourl() {
        return gourl;
    }

    public String getIconname() {
        return iconname;
    }

    public String getIconpath() {
        return iconpath;
    }
}
