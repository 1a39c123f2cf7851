package com.tencent.tpgbox.dex_ui.handjoy.client;

/**
 * Told of the game box connection: 1 connected, a message's type (5, 6, 7, ...) with its data,
 * 8 disconnected.
 */
public interface SslClientCallback {
    void onSocketEvent(int eventType, byte[] data);
}
