/*
 * Single-method callback that passes a new integer index to its listener.
 */
package com.dortabex.center.ui.widget.kmp.listener;

public interface OnIntCallback {
    void onIndexChanged(int i);
}
