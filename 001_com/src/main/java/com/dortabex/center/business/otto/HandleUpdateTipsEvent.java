/*
 * Event holding one boolean flag, set by the constructor and changeable through setUpdate;
 * isUpdate reads it back.
 */
package com.dortabex.center.business.otto;

/**
 * 描述: 这是进入app的时候，需要更新二代手柄的event， 需要外层监听这个变化
 */

public class HandleUpdateTipsEvent extends BaseEvent {
    private boolean isUpdate;

    public HandleUpdateTipsEvent(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }
}
