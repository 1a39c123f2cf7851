package com.dortabex.center.bean;

import java.io.Serializable;

public class Video implements Serializable {
    private String background;
    private String title;

    public String getBackground() {
        return background;
    }

    public String getTitle() {
        return title;
    }
}
