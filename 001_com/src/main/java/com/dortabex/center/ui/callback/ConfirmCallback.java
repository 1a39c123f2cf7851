/*
 * Reports a confirm or cancel choice through two no-argument methods.
 */
package com.dortabex.center.ui.callback;

public interface ConfirmCallback {
    /**
     * 确认回调
     */
    void onConfirm();
    
    /**
     * 取消回调
     */
    void onCancel();
}
