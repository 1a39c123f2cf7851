/*
 * Callback receiving an action's completion, a command's string result, or its cancellation.
 */
package com.dortabex.center.callback;

public interface ActionCallback {
    void onComplete();
    void onResult(String cmd, String result);
    void onCancel();
}
