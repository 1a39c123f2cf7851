/*
 * Empty event type that adds no fields or behaviour to BaseEvent.
 */
package com.dortabex.center.business.otto;

public class DirEvent extends BaseEvent {
}
