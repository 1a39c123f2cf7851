package com.dortabex.center.bean;

import java.io.Serializable;

public class Shuoyou implements Serializable {
    private String author;
    private String authorImg;
    private String background;
    private String title;

    public String getAuthor() {
        return author;
    }

    public String getAuthorImg() {
        return authorImg;
    }

    public String getBackground() {
        return background;
    }

    public String getTitle() {
        return title;
    }
}
