package com.dortabex.center.bean;

import com.dortabex.center.business.otto.BaseEvent;

public class IsVisiable extends BaseEvent {

    private boolean isRefush;

    public IsVisiable(boolean isRefush){
        this.isRefush = isRefush;
    }

    public boolean isRefush() {
        return isRefush;
    }

    public void setRefush(boolean refush) {
        isRefush = refush;
    }
}
