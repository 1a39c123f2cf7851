package com.tencent.tpgbox.dex_ui.connection;

import android.content.Context;
import android.util.Log;

import com.tencent.tpgbox.dex_ui.packet.SocketReader;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The client of the game box's SSL socket on this phone (127.0.0.1:port). The key store, given as
 * its bytes and password, holds the client's certificate and the roots it trusts. Packets start
 * with a 2-byte little-endian length that counts itself (SocketReader); the callback gets each
 * packet without it.
 */
public class ConnectionManager {
    private static final String TAG = "TGPBOX";
    private final SocketCallback callback;
    private volatile Socket socket;

    public ConnectionManager(Context context, SocketCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns 0 once the key store is read and the connection is under way, 1 if the key store
     * can't be read.
     */
    public int init(final int port, byte[] keyStore, char[] password) {
        final SSLContext ssl;
        try {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(new ByteArrayInputStream(keyStore), password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        } catch (Exception e) {
            Log.e(TAG, "key store", e);
            return 1;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = ssl.getSocketFactory().createSocket(InetAddress.getLoopbackAddress(), port);
                    callback.onConnected();
                    SocketReader reader = new SocketReader(socket);
                    byte[] packet = new byte[4096];
                    int length;
                    while ((length = reader.readPacket(packet, packet.length)) > 2) {
                        callback.onData(Arrays.copyOfRange(packet, 2, length));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "socket", e);
                } finally {
                    close();
                    callback.onDisconnected();
                }
            }
        }, "ConnectionManager").start();
        return 0;
    }

    private void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ignored) {
        }
    }
}
