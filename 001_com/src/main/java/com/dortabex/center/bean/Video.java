package com.dortabex.center.bean;

import java.io.Serializable;

public class Video implements Serializable {
    private String background;
    private String title;

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
