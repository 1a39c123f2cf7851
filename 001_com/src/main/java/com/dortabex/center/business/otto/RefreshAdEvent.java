/*
 * Event with no payload, so creating and posting one is the whole signal.
 */
package com.dortabex.center.business.otto;

public class RefreshAdEvent extends BaseEvent {

    public RefreshAdEvent() {}
}
