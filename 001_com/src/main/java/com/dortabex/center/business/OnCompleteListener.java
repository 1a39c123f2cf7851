/*
 * Callback interface with one method, run when an operation completes.
 */
package com.dortabex.center.business;

/**
 * 操作完成回调接口
 */
public interface OnCompleteListener {
    void onComplete();
}
