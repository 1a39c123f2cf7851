package com.dortabex.center.bean;

public class DfuBean {
    public int imgId;
    public String handlerName;

    public DfuBean(int imgId, String handlerName){
        this.imgId = imgId;
        this.handlerName = handlerName;
    }
}
