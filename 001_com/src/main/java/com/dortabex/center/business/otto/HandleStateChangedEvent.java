/*
 * Empty event subclass that relies on its type for meaning.
 */
package com.dortabex.center.business.otto;

public class HandleStateChangedEvent extends BaseEvent {
}
