package com.dortabex.center.bean;

import java.io.Serializable;

public class NoticeBean implements Serializable {
    private String content;
    private String describe;
    private String flag_type;
    private String icon;
    private int subjectType;
    private String title;
    private String url;

    public String getContent() {
        return content;
    }

    public String getDescribe() {
        return describe;
    }

    public String getFlag_type() {
        return flag_type;
    }

    public String getIcon() {
        return icon;
    }

    public int getSubjectType() {
        return subjectType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
