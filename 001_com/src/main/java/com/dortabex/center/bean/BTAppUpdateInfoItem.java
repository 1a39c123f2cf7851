package com.dortabex.center.bean;

import java.io.Serializable;

public class BTAppUpdateInfoItem implements Serializable {
    private String pkgName;
    private int versionCode;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
