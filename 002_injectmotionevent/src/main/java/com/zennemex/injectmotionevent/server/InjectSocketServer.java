package com.zennemex.injectmotionevent.server;

import com.zennemex.injectmotionevent.util.Config;
import com.zennemex.injectmotionevent.util.FileLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The inject server hosted inside the app, for pads whose firmware takes the touches: it runs
 * InjectServer on 127.0.0.1:Config.port in this process and is its client, so the app's actions
 * reach the same handling as on the phone's server.
 */
public class InjectSocketServer {
    private static InjectSocketServer instance;
    private Socket socket;
    private PrintWriter writer;

    public static synchronized InjectSocketServer getInstance() {
        if (instance == null) {
            instance = new InjectSocketServer();
            new Thread(new InjectServer(), "InjectSocketServer").start();
        }
        return instance;
    }

    /**
     * Sends one JSON action line, connecting (with the handshake) first when needed.
     */
    public synchronized void send(String data) {
        try {
            if (socket == null || socket.isClosed()) {
                connect();
            }
            writer.println(data);
            writer.flush();
        } catch (Exception e) {
            FileLogger.logError("InjectSocketServer send " + e);
            close();
        }
    }

    private void connect() throws Exception {
        Exception last = null;
        // the server thread may still be opening its port
        for (int i = 0; i < 20; i++) {
            try {
                socket = new Socket(InetAddress.getLoopbackAddress(), Config.port);
                break;
            } catch (Exception e) {
                last = e;
                Thread.sleep(50);
            }
        }
        if (socket == null) {
            throw last;
        }
        writer = new PrintWriter(socket.getOutputStream());
        writer.println("{\"action\":\"verify#Joyu\"}");
        writer.flush();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        FileLogger.logInfo("InjectSocketServer read " + line);
                    }
                } catch (Exception e) {
                    FileLogger.logInfo("InjectSocketServer closed " + e);
                }
            }
        }).start();
    }

    private void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ignored) {
        }
        socket = null;
    }
}
