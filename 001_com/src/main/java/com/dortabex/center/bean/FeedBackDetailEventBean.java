package com.dortabex.center.bean;

import java.io.Serializable;

public class FeedBackDetailEventBean implements Serializable {
    private String imagePath;

    public FeedBackDetailEventBean(String imagePath) {
        this.imagePath = imagePath;
    }
}
