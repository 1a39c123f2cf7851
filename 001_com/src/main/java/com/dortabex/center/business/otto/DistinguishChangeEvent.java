/*
 * Event wrapping a single ZFpsTip; it is given to the constructor and may be swapped later through
 * setzFpsTip.
 */
package com.dortabex.center.business.otto;

import com.dortabex.center.bean.ZFpsTip;

public class DistinguishChangeEvent extends BaseEvent{
    private ZFpsTip zFpsTip;

    public DistinguishChangeEvent(ZFpsTip zFpsTip) {
        this.zFpsTip = zFpsTip;
    }

    public ZFpsTip getzFpsTip() {
        return zFpsTip;
    }

    public void setzFpsTip(ZFpsTip zFpsTip) {
        this.zFpsTip = zFpsTip;
    }
}
