/*
 * Callback pair for the foreground monitor; only onAppSwitchedAway must be implemented, the
 * per-poll change hook defaults to doing nothing.
 */
package com.dortabex.center.monitor;

public interface ForegroundAppListener {
    void onAppSwitchedAway();
    default void onForegroundAppChanged(String currentPkg) {}
}
