package com.dortabex.center.bean;

import java.io.Serializable;

public class FeedbackUploadImageData implements Serializable {
    private String data;
    private String msg;
    private String phonePath;

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getPhonePath() {
        return phonePath;
    }

    public void setPhonePath(String phonePath) {
        this.phonePath = phonePath;
    }
}
