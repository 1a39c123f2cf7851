/*
 * Callback with one method for a text result and another for completion.
 */
package com.dortabex.center.ui.widget.kmp.listener;

public interface OnResultListener {
    void onResult(String text);
    void onDone();
}
