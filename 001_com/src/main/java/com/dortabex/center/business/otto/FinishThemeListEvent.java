/*
 * Marker event with no fields; its class alone is the signal.
 */
package com.dortabex.center.business.otto;

public class FinishThemeListEvent extends BaseEvent {

    public FinishThemeListEvent() {

    }
}
