/*
 * Callback through which ClientCallback passes message types and optional payload bytes to its
 * owner.
 */
package com.tencent.tpgbox.dex_ui.handjoy.client;

/**
 * @brief 同Joystick联动 消息回调
 */
public interface MessageListener {

    void onMessage(int messageType, byte[] messageData);
}
