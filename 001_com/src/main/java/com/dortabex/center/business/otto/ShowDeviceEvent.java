package com.dortabex.center.business.otto;

/**
 * Empty BaseEvent subclass with no fields or methods of its own.
 */
public class ShowDeviceEvent  extends BaseEvent {
}
