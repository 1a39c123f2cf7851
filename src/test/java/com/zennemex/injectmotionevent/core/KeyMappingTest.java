package com.zennemex.injectmotionevent.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;

import com.zennemex.injectmotionevent.bean.Touch;
import com.zennemex.injectmotionevent.server.CommandDispatcher;
import com.zennemex.injectmotionevent.server.InjectClient;
import com.zennemex.injectmotionevent.server.ListenerWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// templates sent to the server as the app sends them; keys fed in and touches taken out as the
// app does when it hosts the mapping (CommandDispatcher)
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyMappingTest {
    private static final String GAME = "com.example.game";
    private final List<String> touches = Collections.synchronizedList(new ArrayList<String>());
    private InjectClient client;

    // keys other than those of SocketClientTest (A, the left stick): its clock starts afresh
    @Before
    public void start() throws Exception {
        client = InjectClient.verified(GAME);
        CommandDispatcher.getInstance().sendTouch(new Touch() {
            public void clear() {
            }

            public void down(int keyCode, float x, float y) {
                add("down " + keyCode + " " + Math.round(x) + "," + Math.round(y));
            }

            public void move(int keyCode, float x, float y) {
                add("move " + keyCode + " " + Math.round(x) + "," + Math.round(y));
            }

            public void up(int keyCode) {
                add("up " + keyCode);
            }
        });
    }

    private void add(String touch) {
        synchronized (touches) {
            touches.add(touch);
        }
    }

    @After
    public void stop() throws Exception {
        CommandDispatcher.getInstance().sendTouch(null);
        client.close();
    }

    /**
     * Feeds the keys (code, action) in one by one, letting each one's timed touches run out.
     */
    private List<String> press(int... codeActions) throws Exception {
        for (int i = 0; i < codeActions.length; i += 2) {
            CommandDispatcher.getInstance().injectEvent(codeActions[i], codeActions[i + 1], 0, 0);
            settle();
        }
        return taken();
    }

    /**
     * Moves the clock on by 200 ms and waits until no more touches come.
     */
    private void settle() throws Exception {
        for (int step = 0; step < 10; step++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        int count = -1;
        for (int i = 0; i < 40 && count != touches.size(); i++) {
            count = touches.size();
            Thread.sleep(50);
        }
    }

    private List<String> taken() {
        synchronized (touches) {
            List<String> result = new ArrayList<>(touches);
            touches.clear();
            return result;
        }
    }

    @Test
    public void keyboardDirectionKeysSteerOneTouchAroundTheirCentre() throws Exception {
        client.send("{\"action\":\"deviceMode#1\"}");
        client.sendTemplate("set_keyboard", "{\"packageName\":\"" + GAME + "\",\"orientationKey\":{"
                + "\"keyName\":\"KEY_WASD\",\"position\":{\"X\":500,\"Y\":500},\"radiusSize\":100,\"moveSpeed\":90,"
                + "\"topKeyName\":\"KEY_W\",\"leftKeyName\":\"KEY_A\",\"bottomKeyName\":\"KEY_S\",\"rightKeyName\":\"KEY_D\"}}");
        client.sync();
        int w = KeyEvent.KEYCODE_W;
        int d = KeyEvent.KEYCODE_D;
        // W: the finger goes down on the centre and slides up by the radius
        assertEquals(Arrays.asList("down 9010 500,500", "move 9010 500,498", "move 9010 500,494",
                "move 9010 500,430", "move 9010 500,400"), press(w, 0));
        // W and D held: up-right, the radius off the centre; then W let go: right
        assertEquals(Arrays.asList("move 9010 570,430", "move 9010 570,430",
                "move 9010 600,500", "move 9010 600,500"), press(d, 0, w, 1));
        assertEquals(Arrays.asList("up 9010"), press(d, 1));
    }

    @Test
    public void twoKeysPressedTogetherTouchTheirGroupKeyInsteadOfEither() throws Exception {
        client.send("{\"action\":\"teammode#2\"}");
        client.sendTemplate("set_key", "{\"packageName\":\"" + GAME + "\",\"normalKeyList\":["
                + "{\"keyName\":\"KEY_L1\",\"multiFunctionKeyList\":[{\"keyMode\":0,\"position\":{\"X\":100,\"Y\":100}}]},"
                + "{\"keyName\":\"KEY_R1\",\"multiFunctionKeyList\":[{\"keyMode\":0,\"position\":{\"X\":200,\"Y\":200}}]},"
                + "{\"keyName\":\"GROUP_L1_R1\",\"multiFunctionKeyList\":[{\"keyMode\":0,\"position\":{\"X\":300,\"Y\":300}}]}]}");
        client.sync();
        int l1 = KeyEvent.KEYCODE_BUTTON_L1;
        int r1 = KeyEvent.KEYCODE_BUTTON_R1;
        // R1 goes down while L1's press is still held back: the group's point is touched
        CommandDispatcher.getInstance().injectEvent(l1, 0, 0, 0);
        List<String> together = press(r1, 0, r1, 1, l1, 1);
        assertTrue(together.toString(), together.containsAll(Arrays.asList("down 12000 300,300", "up 12000")));
        assertTrue(together.toString(), !together.contains("down " + l1 + " 100,100") && !together.contains("down " + r1 + " 200,200"));
        // one key alone is its own touch, once the wait for a partner has passed
        assertEquals(Arrays.asList("down " + l1 + " 100,100", "up " + l1), press(l1, 0, l1, 1));
    }

    @Test
    public void mappingIsOffWhileAnotherAppIsInFrontTheKeySettingWindowIsOpenInNormalModeOrInPortrait() throws Exception {
        client.send("{\"action\":\"set_game\",\"games\":\"[{\\\"packageName\\\":\\\"" + GAME + "\\\",\\\"uid\\\":10100}]\"}");
        client.sendTemplate("set_key", "{\"packageName\":\"" + GAME + "\",\"normalKeyList\":["
                + "{\"keyName\":\"KEY_B\",\"multiFunctionKeyList\":[{\"keyMode\":0,\"position\":{\"X\":300,\"Y\":400}}]}]}");
        client.sync();
        int b = KeyEvent.KEYCODE_BUTTON_B;
        List<String> touch = Arrays.asList("down " + b + " 300,400", "up " + b);
        // the server's watch of the app in front, as it registers it
        ListenerWork.ProcessObserver front = new ListenerWork().new ProcessObserver();
        front.onForegroundActivitiesChanged(1, 10100, true);
        assertEquals(touch, press(b, 0, b, 1));
        front.onForegroundActivitiesChanged(2, 10200, true);
        assertEquals(Arrays.asList(), press(b, 0, b, 1));
        // the other app leaves: the game is in front again
        front.onForegroundActivitiesChanged(2, 10200, false);
        assertEquals(touch, press(b, 0, b, 1));

        client.send("{\"action\":\"isnomlmode#false\"}");
        client.sync();
        assertEquals(Arrays.asList(), press(b, 0, b, 1));
        client.send("{\"action\":\"isnomlmode#true\"}", "{\"action\":\"adapterWindowShow\"}");
        client.sync();
        assertEquals(Arrays.asList(), press(b, 0, b, 1));
        client.send("{\"action\":\"adapterWindowDismiss\"}");
        client.sync();
        assertEquals(touch, press(b, 0, b, 1));

        // the screen turns to portrait: the game has ended; to the other landscape: it runs again
        client.send("{\"action\":\"currRotation#0\"}");
        client.sync();
        assertEquals(Arrays.asList(), press(b, 0, b, 1));
        client.send("{\"action\":\"currRotation#3#" + GAME + "\"}");
        client.sync();
        assertEquals(touch, press(b, 0, b, 1));
    }

    @Test
    public void mouseDragsTheLookFingerWithinItsAreaAndLiftsItAtRest() throws Exception {
        client.send("{\"action\":\"deviceMode#1\"}");
        client.sendTemplate("set_keyboard", "{\"packageName\":\"" + GAME + "\",\"mouse\":{"
                + "\"position\":{\"X\":1000,\"Y\":500},\"radiusSize\":100,\"firstSens\":50}}");
        client.sync();
        // 30 px right: down on the centre and along; 80 more leave the area: lifted, and down on
        // the centre again; the mouse at rest: lifted
        CommandDispatcher.getInstance().injectEvent(9005, 2, 30, 0);
        CommandDispatcher.getInstance().injectEvent(9005, 2, 80, 0);
        settle();
        assertEquals(Arrays.asList("down 9005 1000,500", "move 9005 1030,500", "up 9005",
                "down 9005 1000,500", "up 9005"), taken());
    }

    @Test
    public void timedKeysTouchOnALongPressOrTapOnPressOrOnRelease() throws Exception {
        client.sendTemplate("set_key", "{\"packageName\":\"" + GAME + "\",\"normalKeyList\":["
                + "{\"keyName\":\"KEY_L2\",\"multiFunctionKeyList\":[{\"keyMode\":8,\"longClickTime\":0.5,\"position\":{\"X\":100,\"Y\":100}}]},"
                + "{\"keyName\":\"KEY_B\",\"multiFunctionKeyList\":[{\"keyMode\":9,\"separate\":0,\"position\":{\"X\":200,\"Y\":200}}]},"
                + "{\"keyName\":\"KEY_X\",\"multiFunctionKeyList\":[{\"keyMode\":9,\"separate\":1,\"position\":{\"X\":300,\"Y\":300}}]}]}");
        client.sync();
        int l2 = KeyEvent.KEYCODE_BUTTON_L2;
        int b = KeyEvent.KEYCODE_BUTTON_B;
        int x = KeyEvent.KEYCODE_BUTTON_X;
        // long press: let go within 0.5 s, nothing; held longer, the touch goes down until let go
        assertEquals(Arrays.asList(), press(l2, 0, l2, 1));
        press(l2, 0);
        settle();
        settle();
        assertEquals(Arrays.asList("down " + l2 + " 100,100"), taken());
        assertEquals(Arrays.asList("up " + l2), press(l2, 1));
        // a tap on the press, or on the release
        assertEquals(Arrays.asList("down " + b + " 200,200", "up " + b), press(b, 0));
        assertEquals(Arrays.asList(), press(b, 1));
        assertEquals(Arrays.asList(), press(x, 0));
        assertEquals(Arrays.asList("down " + x + " 300,300", "up " + x), press(x, 1));
    }

    @Test
    public void aMouseSideKeyHeldPastItsDebounceIsLetGoOnRelease() throws Exception {
        client.sendTemplate("set_key", "{\"packageName\":\"" + GAME + "\",\"normalKeyList\":["
                + "{\"keyName\":\"9018\",\"multiFunctionKeyList\":[{\"keyMode\":0,\"position\":{\"X\":400,\"Y\":400}}]}]}");
        client.sync();
        // held longer than the 250 ms in which a second press is dropped: still lifted when let go
        assertEquals(Arrays.asList("down 9018 400,400"), press(9018, 0));
        settle();
        assertEquals(Arrays.asList("up 9018"), press(9018, 1));
    }
}
