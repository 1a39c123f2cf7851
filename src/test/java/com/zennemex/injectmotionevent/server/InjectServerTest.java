package com.zennemex.injectmotionevent.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;

// the server runs in a bare process (app_process): no application of the app's
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InjectServerTest {
    private static int port;

    /**
     * Starts the server once, through its main, on a free loopback port (the app's tests share it).
     */
    public static synchronized int server() throws Exception {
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
        String line = in.readLine();
        // announced until an app has once answered it
        assertEquals("version:410", "isActiveSend".equals(line) ? in.readLine() : line);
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
            assertEquals("adapterWindowShow#com.example.game", keySetting(in, out));
        }
    }

    private static String keySetting(BufferedReader in, PrintWriter out) throws Exception {
        out.println("{\"action\":\"keySetting\"}");
        out.flush();
        String line;
        do {
            line = in.readLine();
        } while (line != null && !line.startsWith("adapterWindow"));
        return line;
    }

    @Test
    public void silentClientIsDroppedAndANewerVerifiedClientTakesOver() throws Exception {
        try (Socket silent = connect(); Socket old = connect(); Socket newer = connect()) {
            // no verify#Joyu: dropped once the 500 ms window has passed on the server's clock
            silent.setSoTimeout(100);
            int read = 0;
            for (int i = 0; i < 50 && read == 0; i++) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                try {
                    read = silent.getInputStream().read();
                } catch (SocketTimeoutException e) {
                    // not yet
                }
            }
            assertEquals(-1, read);
            handshake(old, new PrintWriter(old.getOutputStream()));
            PrintWriter out = new PrintWriter(newer.getOutputStream());
            // the server's answers go to the newer client
            assertNotNull(keySetting(handshake(newer, out), out));
        }
    }
}
