package com.dortabex.center.ui.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;
import android.view.KeyEvent;

import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.google.gson.Gson;
import com.zennemex.injectmotionevent.bean.Touch;
import com.zennemex.injectmotionevent.core.KeyMapManager;
import com.zennemex.injectmotionevent.server.CommandDispatcher;
import com.zennemex.injectmotionevent.server.InjectServerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

// the app as the manifest starts it (ZApplication), against the real server started through its main
@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {
    private static final String GAME = "com.example.game";

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /**
     * The touches the server gives for the game's keys from now on, as CommandDispatcher hands them to
     * the app that hosts the mapping.
     */
    private static List<String> touches() {
        final List<String> touches = new CopyOnWriteArrayList<>();
        CommandDispatcher.getInstance().sendTouch(new Touch() {
            public void clear() {
            }

            public void down(int keyCode, float x, float y) {
                touches.add("down " + keyCode + " " + x + "," + y);
            }

            public void move(int keyCode, float x, float y) {
                touches.add("move " + keyCode + " " + x + "," + y);
            }

            public void up(int keyCode) {
                touches.add("up " + keyCode);
            }
        });
        CommandDispatcher.getInstance().forwardToDevice(GAME);
        return touches;
    }

    /**
     * Sends a pad template through the app's InjectKeyManager and waits until the server holds this key of it.
     */
    private static void sendPadTemplate(String json, int keyCode) throws Exception {
        KeyMapManager.normalKeys = new SparseArray<>();
        InjectKeyManager.getInstance().sendKeyTemplate(new Gson().fromJson(json, KeyMappingData.KeyTemplate.class));
        waitFor(() -> KeyMapManager.normalKeys.get(keyCode) != null);
    }

    @Before
    public void connect() throws Exception {
        SocketClient.injectVersionName = "";
        DefaultPrefs.getInstance().putInt("inject_server_port", InjectServerTest.server());
        SocketClient.getInstance().init();
        waitFor(() -> SocketClient.isConnect);
    }

    @After
    public void close() throws Exception {
        SocketClient.getInstance().onDestroy();
        waitFor(() -> !SocketClient.isConnect);
    }

    @Test
    public void appHandshakesAndLearnsTheServerVersion() throws Exception {
        waitFor(() -> "4.1.0".equals(SocketClient.injectVersionName));
        assertEquals(410, SocketClient.injectVersion);
    }

    @Test
    public void savedPadTemplateReachesTheServerAndMapsPadKeysToTouches() throws Exception {
        sendPadTemplate("{\"packageName\":\"" + GAME + "\","
                + "\"normalKeyList\":[{\"keyName\":\"KEY_A\",\"multiFunctionKeyList\":[{\"keyName\":\"KEY_A\","
                + "\"keyMode\":0,\"position\":{\"X\":100,\"Y\":200}}]}],"
                + "\"rockerList\":[{\"rockerType\":\"ROCKET_L\",\"position\":{\"X\":300,\"Y\":600},\"rockerSize\":100}]}",
                KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(200, KeyMapManager.normalKeys.get(KeyEvent.KEYCODE_BUTTON_A).multiFunctionKeyList.get(0).position.Y, 0);
        assertNotNull(KeyMapManager.rockerKeys.get(106));

        List<String> touches = touches();
        CommandDispatcher dispatcher = CommandDispatcher.getInstance();
        try {
            dispatcher.injectEvent(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN, 0, 0);
            dispatcher.injectEvent(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_UP, 0, 0);
            dispatcher.injectEvent(106, 2, 0.5f, 0);
            dispatcher.injectEvent(106, 2, 0, 0);
            // the stick's finger slides out in steps 16 ms apart: move the clock past them
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            waitFor(() -> touches.size() >= 6);
            assertEquals(Arrays.asList("down 96 100.0,200.0", "up 96", "down 106 300.0,600.0",
                    "move 106 325.0,600.0", "move 106 350.0,600.0", "up 106"), touches);
        } finally {
            dispatcher.resetInput();
            dispatcher.sendTouch(null);
        }
    }

    @Test
    public void padGestureKeyReachesTheServerAndPlaysItsStrokesAtTheirTimes() throws Exception {
        // B in Gesture mode as the editor saves it: a tap, then 1400 ms later a swipe
        sendPadTemplate("{\"packageName\":\"" + GAME + "\","
                + "\"normalKeyList\":[{\"keyName\":\"KEY_B\",\"multiFunctionKeyList\":[{\"keyName\":\"KEY_B\","
                + "\"keyMode\":3,\"position\":{\"X\":900,\"Y\":500},\"gestureProp\":{\"gestureCount\":2,\"gestureList\":["
                + "{\"posList\":[{\"action\":0,\"time\":5000,\"x\":100,\"y\":100},{\"action\":1,\"time\":5080,\"x\":100,\"y\":100}]},"
                + "{\"posList\":[{\"action\":0,\"time\":6400,\"x\":300,\"y\":200},{\"action\":2,\"time\":6430,\"x\":500,\"y\":200},"
                + "{\"action\":1,\"time\":6780,\"x\":500,\"y\":200}]}]}}]}]}", KeyEvent.KEYCODE_BUTTON_B);

        List<String> touches = touches();
        CommandDispatcher dispatcher = CommandDispatcher.getInstance();
        try {
            dispatcher.injectEvent(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.ACTION_DOWN, 0, 0);
            // the clock moved on 10 ms at a time: the tap at once, the swipe (its own finger) 1400 ms after
            for (int ms = 0; ms < 1900; ms += 10) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                Thread.sleep(5);
                if (ms == 1350) {
                    assertEquals(Arrays.asList("down 97 100.0,100.0", "up 97"), touches);
                }
            }
            waitFor(() -> touches.size() >= 5);
            assertEquals(Arrays.asList("down 97 100.0,100.0", "up 97", "down 100097 300.0,200.0",
                    "move 100097 500.0,200.0", "up 100097"), touches);
        } finally {
            dispatcher.resetInput();
            dispatcher.sendTouch(null);
        }
    }
}
