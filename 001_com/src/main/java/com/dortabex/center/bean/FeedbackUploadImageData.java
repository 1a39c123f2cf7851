package com.dortabex.center.bean;

public class FeedbackUploadImageData extends BaseResult {
    private String data;
    private String phonePath;

    public String getData() {
        return data;
    }

    public String getPhonePath() {
        return phonePath;
    }

    public void setPhonePath(String phonePath) {
        this.phonePath = phonePath;
    }
}
