package com.zennemex.injectmotionevent.server;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

// the server runs in a bare process (app_process): no application of the app's
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InjectServerTest {
    private static int port;

    /**
     * Starts the server once, through its main, on a free loopback port.
     */
    private static synchronized int server() throws Exception {
        if (port == 0) {
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = free.getLocalPort();
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    InjectServer.main(new String[]{String.valueOf(port)});
                }
            });
            thread.setDaemon(true);
            thread.start();
        }
        return port;
    }

    private static Socket connect() throws Exception {
        int serverPort = server();
        for (int i = 0; ; i++) {
            try {
                Socket socket = new Socket(InetAddress.getLoopbackAddress(), serverPort);
                socket.setSoTimeout(5000);
                return socket;
            } catch (Exception e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    private static BufferedReader handshake(Socket socket, PrintWriter out) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        out.println("{\"action\":\"verify#Joyu\"}");
        out.flush();
        assertEquals("isActiveSend", in.readLine());
        assertEquals("version:410", in.readLine());
        assertEquals("version_name:4.1.0", in.readLine());
        return in;
    }

    @Test
    public void verifiedClientGetsTheVersion() throws Exception {
        try (Socket socket = connect()) {
            handshake(socket, new PrintWriter(socket.getOutputStream()));
        }
    }

    @Test
    public void keySettingOpensTheAdapterWindowOfTheGameInFront() throws Exception {
        try (Socket socket = connect()) {
            PrintWriter out = new PrintWriter(socket.getOutputStream());
            BufferedReader in = handshake(socket, out);
            out.println("{\"action\":\"currRotation#1#com.example.game\"}");
            out.println("{\"action\":\"keySetting\"}");
            out.flush();
            String line;
            do {
                line = in.readLine();
            } while (line != null && !line.startsWith("adapterWindow"));
            assertEquals("adapterWindowShow#com.example.game", line);
        }
    }
}
