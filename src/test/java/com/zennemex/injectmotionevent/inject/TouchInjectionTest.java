package com.zennemex.injectmotionevent.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.input.InputManager;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dortabex.pad.Pad;
import com.zennemex.injectmotionevent.core.EventDispatcher;
import com.zennemex.injectmotionevent.server.InjectClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// the phone's path: mapped keys become MotionEvents that the server injects through InputManager
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = TouchInjectionTest.RecordingInputManager.class)
public class TouchInjectionTest {
    private static final String GAME = "com.example.game";
    private static final int B = KeyEvent.KEYCODE_BUTTON_B;
    private static final int X = KeyEvent.KEYCODE_BUTTON_X;
    private static final int Y = KeyEvent.KEYCODE_BUTTON_Y;
    private InjectClient client;

    /**
     * Keeps the touches (all but the moves the injector repeats) that the server injects.
     */
    @Implements(InputManager.class)
    public static class RecordingInputManager extends ShadowInputManager {
        static final List<MotionEvent> events = new ArrayList<>();

        @Implementation
        @Override
        protected boolean injectInputEvent(InputEvent event, int mode) {
            if (event instanceof MotionEvent && ((MotionEvent) event).getActionMasked() != MotionEvent.ACTION_MOVE) {
                synchronized (events) {
                    events.add(MotionEvent.obtain((MotionEvent) event));
                }
            }
            return true;
        }
    }

    @Before
    public void start() throws Exception {
        client = InjectClient.verified(GAME);
        client.sendTemplate("set_key", "{\"packageName\":\"" + GAME + "\",\"normalKeyList\":["
                + "{\"keyName\":\"KEY_B\",\"multiFunctionKeyList\":[{\"keyMode\":0,\"position\":{\"X\":300,\"Y\":400}}]},"
                + "{\"keyName\":\"KEY_X\",\"multiFunctionKeyList\":[{\"keyMode\":0,\"position\":{\"X\":500,\"Y\":600}}]},"
                + "{\"keyName\":\"KEY_Y\",\"multiFunctionKeyList\":[{\"keyMode\":0,\"position\":{\"X\":100,\"Y\":200}},"
                + "{\"keyMode\":0,\"position\":{\"X\":150,\"Y\":250}}]}]}");
        client.sync();
        synchronized (RecordingInputManager.events) {
            RecordingInputManager.events.clear();
        }
    }

    @After
    public void stop() throws Exception {
        client.close();
    }

    /**
     * Feeds the keys (code, action) in, each once the touch of the one before has been injected;
     * returns each touch as "action(index) ids x,y" (x and y of the acting pointer).
     */
    private List<String> press(int... codeActions) throws Exception {
        List<String> touches = new ArrayList<>();
        for (int i = 0; i < codeActions.length; i += 2) {
            EventDispatcher.getInstance().inject(null, codeActions[i], codeActions[i + 1], 0, 0);
            touches.add(nextTouch());
        }
        return touches;
    }

    private static String nextTouch() throws Exception {
        MotionEvent event = null;
        for (int wait = 0; wait < 200 && event == null; wait++) {
            synchronized (RecordingInputManager.events) {
                event = RecordingInputManager.events.isEmpty() ? null : RecordingInputManager.events.remove(0);
            }
            Thread.sleep(10);
        }
        assertTrue("no touch", event != null);
        StringBuilder ids = new StringBuilder();
        for (int p = 0; p < event.getPointerCount(); p++) {
            ids.append(event.getPointerId(p));
        }
        int index = event.getActionIndex();
        // each touch lands up to 3 px off the key's point
        return MotionEvent.actionToString(event.getAction()) + " " + ids + " "
                + Math.round(event.getX(index) / 10) * 10 + "," + Math.round(event.getY(index) / 10) * 10;
    }

    @Test
    public void aKeyPressedOnTheNamedPadBecomesATouchAtItsPoint() throws Exception {
        File folder = Files.createTempDirectory("pad").toFile();
        System.setProperty("inject.devices", new File(folder, "devices").getPath());
        try (Pad pad = new Pad(folder, "Test Pad")) {
            // the app names the pad before the game opens
            client.send("{\"action\":\"currRotation#0\"}", "{\"action\":\"handleName#Test Pad\"}",
                    "{\"action\":\"currRotation#1#" + GAME + "\"}");
            client.sync();
            pad.send("down B");
            assertEquals("ACTION_DOWN 0 300,400", nextTouch());
            pad.send("up B");
            assertEquals("ACTION_UP 0 300,400", nextTouch());
        } finally {
            System.clearProperty("inject.devices");
        }
    }

    @Test
    public void heldKeysArePointersOfOneGestureAndAFreedPointerIdIsTakenAgain() throws Exception {
        assertEquals(Arrays.asList("ACTION_DOWN 0 300,400", "ACTION_POINTER_DOWN(1) 01 500,600",
                "ACTION_POINTER_UP(0) 01 300,400", "ACTION_POINTER_DOWN(0) 01 300,400",
                "ACTION_POINTER_UP(1) 01 500,600", "ACTION_UP 0 300,400"),
                press(B, 0, X, 0, B, 1, B, 0, X, 1, B, 1));
    }

    @Test
    public void repeatedPressesOfAKeyStepThroughItsFunctions() throws Exception {
        // after another key, a list of two goes first, second, first
        List<String> touches = press(B, 0, B, 1, Y, 0, Y, 1, Y, 0, Y, 1, Y, 0, Y, 1);
        assertEquals(Arrays.asList("ACTION_DOWN 0 100,200", "ACTION_DOWN 0 150,250", "ACTION_DOWN 0 100,200"),
                Arrays.asList(touches.get(2), touches.get(4), touches.get(6)));
    }

    @Test
    public void touchesMoveRightByTheNotchWhileItIsHidden() throws Exception {
        client.send("{\"action\":\"configuration#{\\\"notchSize\\\":80,\\\"displayStatus\\\":2}\"}");
        client.sync();
        try {
            assertEquals(Arrays.asList("ACTION_DOWN 0 380,400", "ACTION_UP 0 380,400"), press(B, 0, B, 1));
        } finally {
            client.send("{\"action\":\"configuration#{\\\"displayStatus\\\":1}\"}");
        }
        client.sync();
        assertEquals(Arrays.asList("ACTION_DOWN 0 300,400", "ACTION_UP 0 300,400"), press(B, 0, B, 1));
    }
}
