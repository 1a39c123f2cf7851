package com.dortabex.center.ui.inject;

import com.dortabex.center.utils.ChannelCommandHandler;
import com.dortabex.center.utils.LogUtils2;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class MouseCommandServer {
    private static final MouseCommandServer INSTANCE = new MouseCommandServer();
    private DatagramSocket socket;

    public static MouseCommandServer getInstance() {
        return INSTANCE;
    }

    private MouseCommandServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress address = InetAddress.getLocalHost();
                    socket = new DatagramSocket(6668, address);
                    byte[] buf = new byte[1024];
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    while (true) {
                        try {
                            socket.receive(packet);
                            String read = new String(packet.getData(), 0, packet.getLength());
                            LogUtils2.logDebug("UdpSocketServer", "read " + read);
                            if (read.startsWith("showMouse")) {
                                ChannelCommandHandler.setCursorPosition(read);
                            } else if (read.contains("closeMouse")) {
                                ChannelCommandHandler.resetCursorState(read);
                            } else if (read.startsWith("move_mouse")) {
                                ChannelCommandHandler.moveCursor(read);
                            } else if (read.startsWith("virMotion")) {
                                ChannelCommandHandler.changeVirtualViewBg(read);
                            }
                        } catch (Throwable e) {
                            LogUtils2.logDebug("UdpSocketServer",
                                    "read err " + e);
                            continue;
                        }
                    }
                } catch (Throwable e) {
                    LogUtils2.logDebug("UdpSocketServer",
                            "DatagramSocket err " + e);
                } finally {
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                }
            }
        }).start();
    }
}
