/*
 * Mutable event pairing an int refresh status with a CommonItem. Both come from the constructor
 * and can be replaced through setters, so a subscriber that changes them alters what later
 * subscribers see, since Otto hands every subscriber the same instance.
 */
package com.dortabex.center.business.otto;

import com.dortabex.center.bean.CommonItem;

public class CommentChangeEvent extends BaseEvent {
    private int refreshStatus;
    private CommonItem mCommonItem;

    public int getRefreshStatus() {
        return refreshStatus;
    }

    public void setRefreshStatus(int refreshStatus) {
        this.refreshStatus = refreshStatus;
    }

    public CommentChangeEvent(int refreshStatus, CommonItem commonItem) {
        this.refreshStatus = refreshStatus;
        mCommonItem = commonItem;
    }

    public CommonItem getCommonItem() {
        return mCommonItem;
    }

    public void setCommonItem(CommonItem commonItem) {
        mCommonItem = commonItem;
    }
}
