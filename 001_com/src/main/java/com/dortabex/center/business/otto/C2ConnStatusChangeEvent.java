package com.dortabex.center.business.otto;

/**
 * Posted when the cooling fan connects (1) or disconnects (0).
 */
public class C2ConnStatusChangeEvent extends BaseEvent {

    private int status;

    public C2ConnStatusChangeEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
