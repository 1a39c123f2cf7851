/*
 * Event holding a boxed Boolean disconnect flag; it may be null, and unboxing null into a
 * primitive boolean throws NullPointerException.
 */
package com.dortabex.center.business.otto;

public class InjectStatusEvent extends BaseEvent {
    private Boolean isDisconnect;

    public InjectStatusEvent(Boolean isDisconnect) {
        this.isDisconnect = isDisconnect;
    }

    public Boolean getDisconnect() {
        return isDisconnect;
    }

    public void setDisconnect(Boolean disconnect) {
        isDisconnect = disconnect;
    }
}
