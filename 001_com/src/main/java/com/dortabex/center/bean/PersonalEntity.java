package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class PersonalEntity implements Serializable {
    private String createTime;
    private List<String> img;
    private String postName;
    private String postUrl;
    private String videoImg;

    public String getCreateTime() {
        return createTime;
    }

    public List<String> getImg() {
        return img;
    }

    public String getPostName() {
        return postName;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public String getVideoImg() {
        return videoImg;
    }
}
