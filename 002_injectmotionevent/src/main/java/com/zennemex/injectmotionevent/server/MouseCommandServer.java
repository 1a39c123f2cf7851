package com.zennemex.injectmotionevent.server;

import com.zennemex.injectmotionevent.util.Config;
import com.zennemex.injectmotionevent.util.FileLogger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Sends the cursor and mode messages to the app's UDP listener (its own MouseCommandServer, on the
 * local host's port 6668).
 */
public class MouseCommandServer {
    private static final int APP_PORT = 6668;
    private static DatagramSocket socket;

    public static synchronized void sendMessage(String message) {
        try {
            if (socket == null) {
                socket = new DatagramSocket();
            }
            byte[] data = message.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLocalHost(), APP_PORT));
        } catch (Exception e) {
            FileLogger.logError("MouseCommandServer " + e);
        }
    }

    /**
     * Tells the app whether mapping mode (isnomlmode#true) or normal mode is on.
     */
    public static void sendGameState() {
        sendMessage("virMotion#" + (Config.enableTap ? 1 : 0));
    }
}
