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

    public void setAppver(int appver) {
        this.appver = appver;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUpdateappver() {
        return updateappver;
    }

    public void setUpdateappver(String updateappver) {
        this.updateappver = updateappver;
    }

    public String getUpdateurl() {
        return updateurl;
    }

    public void setUpdateurl(String updateurl) {
        this.updateurl = updateurl;
    }
}
