package com.dortabex.center.ui.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.utils.ChannelCommandHandler;
import com.zennemex.injectmotionevent.server.CommandDispatcher;
import com.zennemex.injectmotionevent.server.InjectServerTest;
import com.zennemex.injectmotionevent.util.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Job C.11: the in-game toolbox, opened by the pad's toolbox key, switches the server between native keys and mapping. */
@RunWith(RobolectricTestRunner.class)
public class ToolboxModeTest {

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.call());
    }

    @Before
    public void connect() throws Exception {
        DefaultPrefs.getInstance().putInt("inject_server_port", InjectServerTest.server());
        SocketClient.getInstance().init();
        waitFor(() -> SocketClient.isConnect);
    }

    @After
    public void close() throws Exception {
        AppState.userIdText = "";
        Config.enableTap = true;
        SocketClient.getInstance().onDestroy();
        waitFor(() -> !SocketClient.isConnect);
    }

    /** The toolbox window on the screen, found by its mode switch entry. */
    private static View toolbox() {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) shadowOf(windows)).getViews()) {
            if (window.findViewById(R.id.layout_modeSwitch) != null) {
                return window;
            }
        }
        return null;
    }

    @Test
    public void padStartKeyInAGameOpensTheToolboxThroughTheServer() throws Exception {
        AppState.selectedTag = "com.example.game";
        CommandDispatcher dispatcher = CommandDispatcher.getInstance();
        dispatcher.forwardToDevice("com.example.game");
        try {
            // the server reads START off the pad and sends the app code|108|<action>
            dispatcher.injectEvent(KeyEvent.KEYCODE_BUTTON_START, KeyEvent.ACTION_DOWN, 0, 0);
            dispatcher.injectEvent(KeyEvent.KEYCODE_BUTTON_START, KeyEvent.ACTION_UP, 0, 0);
            waitFor(() -> toolbox() != null);
        } finally {
            dispatcher.resetInput();
        }
    }

    @Test
    public void modeSwitchReachesTheServer() throws Exception {
        AppState.userIdText = "BTP-2585N2S";
        AppState.selectedTag = "com.example.game";
        // the pad's toolbox key is released
        ChannelCommandHandler.onSuspendBallTouch(KeyEvent.KEYCODE_BUTTON_MODE, KeyEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        View tool = toolbox();
        assertNotNull(tool);

        tool.findViewById(R.id.layout_modeSwitch).performClick();
        tool.findViewById(R.id.mode_native).performClick();
        tool.findViewById(R.id.change_mode_ok).performClick();
        waitFor(() -> !Config.enableTap);
        assertEquals(null, toolbox());

        ChannelCommandHandler.onSuspendBallTouch(KeyEvent.KEYCODE_BUTTON_MODE, KeyEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        tool = toolbox();
        tool.findViewById(R.id.layout_modeSwitch).performClick();
        tool.findViewById(R.id.mode_high_inject).performClick();
        tool.findViewById(R.id.change_mode_ok).performClick();
        waitFor(() -> Config.enableTap);
    }
}
