package com.dortabex.center.bean;

import java.io.Serializable;

public class FeedbackDetailBean implements Serializable {

    private String content;
    private String recordtime;

    public String getContent() {
        return content;
    }

    public String getRecordtime() {
        return recordtime;
    }
}
