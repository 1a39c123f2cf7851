package com.dortabex.center.business.otto;

/**
 * 描述: 进入蓝牙对码界面， 和配置界面的时候，刷新界面
 */

public class BleINFChangeEvent extends BaseEvent {

    /**
     * 0 for a plain refresh; 1 once the device type has been read.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
