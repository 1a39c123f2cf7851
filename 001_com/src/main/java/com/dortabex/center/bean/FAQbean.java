package com.dortabex.center.bean;

import java.io.Serializable;

public class FAQbean implements Serializable {
    private String content;
    private String title;

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }
}
