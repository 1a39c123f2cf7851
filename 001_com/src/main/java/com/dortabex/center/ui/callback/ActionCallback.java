/*
 * Declares one no-argument hook, onAction, for callers to invoke.
 */
package com.dortabex.center.ui.callback;

public interface ActionCallback {
    void onAction();
}
