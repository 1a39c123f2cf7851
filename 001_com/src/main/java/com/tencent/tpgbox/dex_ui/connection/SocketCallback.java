package com.tencent.tpgbox.dex_ui.connection;

/**
 * Told when ConnectionManager's socket is up, of each packet (without its length), and when the
 * socket is gone.
 */
public interface SocketCallback {
    void onConnected();

    void onData(byte[] data);

    default void onDisconnected() {
    }
}
