package com.dortabex.center.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.graphics.Rect;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.inject.SocketClient;
import com.zennemex.injectmotionevent.server.InjectServerTest;
import com.zennemex.injectmotionevent.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job F.22: the game assistant's settings are kept for the overlay, and the mouse speed reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class GameAssistantSettingTest {

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void settingsAreKeptAndMouseSpeedReachesTheServer() throws Exception {
        DefaultPrefs.getInstance().putInt("inject_server_port", InjectServerTest.server());
        SocketClient.getInstance().init();
        try {
            for (int i = 0; i < 200 && !SocketClient.isConnect; i++) {
                Thread.sleep(50);
            }
            GameAssistantSettingActivity page = Robolectric.buildActivity(GameAssistantSettingActivity.class).setup().get();
            // on a phone's 1080x1920 screen each setting can be scrolled into view
            View root = page.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            for (int id : new int[] {R.id.sb_key_visible, R.id.sb_floating_visible, R.id.layout_radio_position_right, R.id.iv_add, R.id.btn_reset_mapping}) {
                View setting = page.findViewById(id);
                setting.requestRectangleOnScreen(new Rect(0, 0, setting.getWidth(), setting.getHeight()), true);
                int[] at = new int[2];
                setting.getLocationInWindow(at);
                assertTrue(setting.isShown() && setting.getHeight() > 0 && at[1] >= 0 && at[1] + setting.getHeight() <= 1920);
            }
            page.findViewById(R.id.iv_add).performClick();
            assertEquals(51, DefaultPrefs.getInstance().getInt("mouse_speed", 0));
            for (int i = 0; i < 200 && Config.radius != 51 * Config.speedRatio; i++) {
                Thread.sleep(50);
            }
            assertEquals(51 * Config.speedRatio, Config.radius, 0);

            // the switch reads "hide the ball"; the overlay reads whether it is visible
            page.findViewById(R.id.sb_floating_visible).performClick();
            assertFalse(DefaultPrefs.getInstance().getBoolean("suspending_ball_visible", true));
            page.findViewById(R.id.layout_radio_position_left).performClick();
            assertEquals(1, DefaultPrefs.getInstance().getInt("suspending_ball_position", 0));
            assertTrue(page.findViewById(R.id.iv_radio_position_left).isSelected());
        } finally {
            SocketClient.getInstance().onDestroy();
            for (int i = 0; i < 200 && SocketClient.isConnect; i++) {
                Thread.sleep(50);
            }
        }
    }
}
