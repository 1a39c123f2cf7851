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

    public void setEventflag(int eventflag) {
        this.eventflag = eventflag;
    }

    public String getGourl() {
        return gourl;
    }

    public void setGourl(String gourl) {
        this.gourl = gourl;
    }

    public String getIconname() {
        return iconname;
    }

    public void setIconname(String iconname) {
        this.iconname = iconname;
    }

    public String getIconpath() {
        return iconpath;
    }

    public void setIconpath(String iconpath) {
        this.iconpath = iconpath;
    }
}
