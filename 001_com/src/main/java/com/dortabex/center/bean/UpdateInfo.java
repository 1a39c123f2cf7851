package com.dortabex.center.bean;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
    private int appver;
    private int flag;
    private String msg;
    private String size;
    private String updateappver;
    private String updateurl;

    public int getAppver() {
        return appver;
    }

    public int getFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public String getSize() {
        return size;
    }

    public String getUpdateappver() {
        return updateappver;
    }

    public String getUpdateurl() {
        return updateurl;
    }
}
