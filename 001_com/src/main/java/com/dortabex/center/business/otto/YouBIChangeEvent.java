/*
 * Empty event subclass; subscribers react to its class alone.
 */
package com.dortabex.center.business.otto;

public class YouBIChangeEvent extends BaseEvent {
}
