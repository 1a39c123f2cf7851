/*
 * Single-method callback that passes changed text to its registered listener.
 */
package com.dortabex.center.ui.widget.kmp.listener;

public interface OnTextCallback {
    void onTextChanged(String text);
}
