package com.zennemex.injectmotionevent.server;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.SocketTimeoutException;
import java.time.Duration;

// the protocol's error paths; the server runs in a bare process (app_process)
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InjectProtocolTest {
    private static final String GAME = "com.example.game";

    @Test
    public void handshakeOtherThanVerifyJoyuIsRefused() throws Exception {
        InjectClient client = new InjectClient();
        try {
            // broken JSON, then a wrong word: no version comes, and the socket is closed once the
            // 500 ms window has passed on the server's clock
            client.send("{\"action\":\"verify#Joyu\"", "{\"action\":\"verify#Other\"}");
            client.socket.setSoTimeout(100);
            int read = 0;
            for (int i = 0; i < 50 && read == 0; i++) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                try {
                    read = client.socket.getInputStream().read();
                } catch (SocketTimeoutException e) {
                    // not yet
                }
            }
            assertEquals(-1, read);
        } finally {
            client.socket.close();
        }
    }

    @Test
    public void brokenAndUnknownActionsAreSkippedAndTheClientStaysServed() throws Exception {
        try (InjectClient client = InjectClient.verified(GAME)) {
            client.send("{\"action\":\"set_key\"", // broken JSON
                    "{\"action\":\"noSuchAction\"}",
                    "{\"action\":\"set_key\"}", // no keys
                    "{\"action\":\"set_keyboard\",\"keys\":\"not base64 json\"}",
                    "{\"action\":\"mouseSpeed\"}", // no value
                    "{\"keys\":\"no action\"}");
            assertEquals("adapterWindowShow#" + GAME, client.sync());
        }
    }

    @Test
    public void keySettingClosesTheKeySettingWindowOnceItIsOpen() throws Exception {
        try (InjectClient client = InjectClient.verified(GAME)) {
            client.send("{\"action\":\"adapterWindowShow\"}");
            assertEquals("adapterWindowDismiss#" + GAME, client.sync());
            // the window closes; capture slows down again 300 ms later
            client.send("{\"action\":\"adapterWindowDismiss\"}");
            client.sync();
            ShadowSystemClock.advanceBy(Duration.ofMillis(300));
            for (int i = 0; i < 100 && com.zennemex.injectmotionevent.util.Config.adapterWindowShown; i++) {
                Thread.sleep(20);
            }
            assertEquals("adapterWindowShow#" + GAME, client.sync());
        }
    }
}
