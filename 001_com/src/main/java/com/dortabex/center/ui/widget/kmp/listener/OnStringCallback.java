/*
 * Single-method text callback; the key library view implements it to update its title.
 */
package com.dortabex.center.ui.widget.kmp.listener;

public interface OnStringCallback {
    void onText(String text);
}
