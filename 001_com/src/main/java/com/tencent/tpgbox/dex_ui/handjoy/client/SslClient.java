package com.tencent.tpgbox.dex_ui.handjoy.client;

import android.content.Context;

import com.tencent.tpgbox.dex_ui.connection.ConnectionManager;
import com.tencent.tpgbox.dex_ui.connection.SocketCallback;
import com.tencent.tpgbox.dex_ui.handjoy.message.MessageParser;

/**
 * Connects to the game box's SSL socket on the given port and reports its events.
 */
public class SslClient {
    private ConnectionManager connection;

    public void connect(Context context, int port, final SslClientCallback callback, byte[] keyStore, char[] password) {
        connection = new ConnectionManager(context, new SocketCallback() {
            @Override
            public void onConnected() {
                callback.onSocketEvent(1, null);
            }

            @Override
            public void onData(byte[] data) {
                MessageParser parser = new MessageParser();
                parser.parse(data, data.length);
                callback.onSocketEvent(parser.messageType, data);
            }

            @Override
            public void onDisconnected() {
                callback.onSocketEvent(8, null);
            }
        });
        if (connection.init(port, keyStore, password) != 0) {
            callback.onSocketEvent(8, null);
        }
    }
}
