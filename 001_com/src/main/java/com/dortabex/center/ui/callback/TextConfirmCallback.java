package com.dortabex.center.ui.callback;

/**
 * Same as ConfirmCallback, plus onInput, which delivers the entered text.
 */
public interface TextConfirmCallback {
    /**
     * 确认回调
     */
    void onConfirm();
    
    /**
     * 取消回调
     */
    void onCancel();
    
    /**
     * 输入回调
     * @param input 输入的内容
     */
    void onInput(String input);
}
