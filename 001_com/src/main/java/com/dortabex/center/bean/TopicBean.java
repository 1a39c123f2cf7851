package com.dortabex.center.bean;

import java.io.Serializable;

public class TopicBean implements Serializable {
    private String id;
    private String photopath;
    private String sjno;
    private String subname;
    private int type;

    public String getId() {
        return id;
    }

    public String getPhotopath() {
        return photopath;
    }

    public String getSjno() {
        return sjno;
    }

    public String getSubname() {
        return subname;
    }

    public int getType() {
        return type;
    }
}
