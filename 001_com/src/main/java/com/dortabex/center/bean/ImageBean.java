package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;
import java.io.Serializable;

public class ImageBean extends CommonItemType implements Serializable {
    private String id;
    private String themeImage;
    private String title;

    public void setId(String id) {
        this.id = id;
    }

    public String getThemeImage() {
        return themeImage;
    }

    public void setThemeImage(String themeImage) {
        this.themeImage = themeImage;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
