package com.dortabex.center.bean;

import android.content.pm.ApplicationInfo;
import com.dortabex.center.common.bean.CommonItemType;
import java.io.Serializable;

public class AppInfos extends CommonItemType implements Serializable {
    private ApplicationInfo applicationInfo;
    private boolean isAdd;

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }
}
