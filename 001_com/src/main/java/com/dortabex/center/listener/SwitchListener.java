package com.dortabex.center.listener;

/**
 * 开关的监听事件
 */
public interface SwitchListener {
    /**
     * 开关状态改变
     * @param check 是否选中
     */
    void onSwitch(boolean check);
}
