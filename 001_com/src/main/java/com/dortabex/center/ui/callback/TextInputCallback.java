/*
 * Reports entered text, a cancel, or the input being dismissed.
 */
package com.dortabex.center.ui.callback;

public interface TextInputCallback {
    void onInput(String input);
    void onCancel();
    void onDismiss();
}
