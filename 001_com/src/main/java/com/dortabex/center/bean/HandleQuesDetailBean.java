package com.dortabex.center.bean;

import java.io.Serializable;

public class HandleQuesDetailBean implements Serializable {
    private String sayUrl;
    private String title;

    public String getSayUrl() {
        return sayUrl;
    }

    public String getTitle() {
        return title;
    }
}
