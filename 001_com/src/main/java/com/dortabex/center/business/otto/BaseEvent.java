/*
 * Shared base for every event in this package; holds a handled flag that starts false and, once
 * set, cannot be cleared.
 */
package com.dortabex.center.business.otto;

public class BaseEvent {
    private boolean isHandled;

    public boolean isHandled() {
        return isHandled;
    }

    public void setHandled() {
        isHandled = true;
    }
}
