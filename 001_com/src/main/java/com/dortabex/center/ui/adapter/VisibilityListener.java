/*
 * Callback pair for something becoming shown or hidden.
 */
package com.dortabex.center.ui.adapter;

public interface VisibilityListener {
    void onShow();

    void onHide();
}
