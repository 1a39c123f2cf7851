package com.zennemex.injectmotionevent.server;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.robolectric.shadows.ShadowSystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

/**
 * A client of the inject server (started once through its main): the app's side of the protocol,
 * one JSON action a line, templates in Base64 as the app sends them.
 */
public class InjectClient implements AutoCloseable {
    // Robolectric starts each test's clock afresh, the server's timed touch queues live on: each
    // test starts past the time the one before ended at
    private static long lastTestEnd;
    public final Socket socket;
    private final PrintWriter out;
    private final BufferedReader in;

    public InjectClient() throws Exception {
        int port = InjectServerTest.server();
        Socket connected = null;
        for (int i = 0; connected == null; i++) {
            try {
                connected = new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (Exception e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
        socket = connected;
        socket.setSoTimeout(5000);
        out = new PrintWriter(socket.getOutputStream());
        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }

    /**
     * Connects and verifies; the game GAME is started afresh in gamepad mode, mapping on.
     */
    public static InjectClient verified(String game) throws Exception {
        long behind = lastTestEnd - SystemClock.uptimeMillis();
        if (behind > 0) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(behind + 1000));
        }
        InjectClient client = new InjectClient();
        client.send("{\"action\":\"verify#Joyu\"}");
        String line = client.in.readLine();
        assertEquals("version:410", "isActiveSend".equals(line) ? client.in.readLine() : line);
        client.send("{\"action\":\"currRotation#0\"}", "{\"action\":\"deviceMode#0\"}",
                "{\"action\":\"isnomlmode#true\"}", "{\"action\":\"currRotation#1#" + game + "\"}");
        return client;
    }

    public void send(String... lines) {
        for (String line : lines) {
            out.println(line);
        }
        out.flush();
    }

    public void sendTemplate(String action, String json) {
        send("{\"action\":\"" + action + "\",\"keys\":\""
                + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)) + "\"}");
    }

    /**
     * Waits until the server has handled every action sent so far (it answers keySetting in
     * order), and returns that answer.
     */
    public String sync() throws Exception {
        send("{\"action\":\"keySetting\"}");
        String line;
        do {
            line = in.readLine();
        } while (line != null && !line.startsWith("adapterWindow"));
        return line;
    }

    @Override
    public void close() throws Exception {
        send("{\"action\":\"currRotation#0\"}", "{\"action\":\"deviceMode#0\"}");
        sync();
        socket.close();
        lastTestEnd = Math.max(lastTestEnd, SystemClock.uptimeMillis());
    }
}
