package com.dortabex.center.bean;

import java.io.Serializable;

public class FeedBackDetailEventBean extends com.dortabex.center.business.otto.BaseEvent implements Serializable {
    private String imagePath;

    public FeedBackDetailEventBean(String imagePath) {
        this.imagePath = imagePath;
    }
}
