package com.dortabex.center.bean;

import java.io.Serializable;

public class BTInstalledApp implements Serializable {
    private String pkgName;
    private int versionCode;

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
