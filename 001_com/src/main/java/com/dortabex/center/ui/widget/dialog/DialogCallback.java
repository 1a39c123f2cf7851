/*
 * Declares accept and reject callbacks that each receive an untyped data object.
 */
package com.dortabex.center.ui.widget.dialog;

public interface DialogCallback {
    void onAccept(Object data);
    void onReject(Object data);
}
