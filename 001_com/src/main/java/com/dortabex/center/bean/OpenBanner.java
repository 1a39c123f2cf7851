package com.dortabex.center.bean;

import java.io.Serializable;

public class OpenBanner implements Serializable {
    private String imageUrl;
    private String jumpUrl;
    private String name;
    private String pkgName;
    private int type;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getName() {
        return name;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getType() {
        return type;
    }
}
