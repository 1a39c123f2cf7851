/*
 * BaseEvent carrying one boolean, set in the constructor and read through isShow, with no setter
 * to change it.
 */
package com.dortabex.center.bean;

import com.dortabex.center.business.otto.BaseEvent;

public class FirNumChangeEvent3 extends BaseEvent {
    private boolean show;

    public FirNumChangeEvent3(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
