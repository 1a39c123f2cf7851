package com.dortabex.center;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;

import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.activity.PrivacySettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The privacy switches (Settings → privacy, logged in): a switch turned off stays off when the screen is opened again. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsTest extends LiveBackend {

    private static PrivacySettingActivity open() throws InterruptedException {
        PrivacySettingActivity screen = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        LiveBackend.waitFor(() -> ((CompoundButton) screen.findViewById(R.id.switch_follow)).isChecked());
        return screen;
    }

    @Test
    public void aSwitchTurnedOffStaysOff() throws Exception {
        LiveBackend.logIn("demo@example.com", "demo123");
        PrivacySettingActivity screen = open();
        CompoundButton like = screen.findViewById(R.id.switch_like);
        CompoundButton recommend = screen.findViewById(R.id.tencent_game_recommend_switch);
        assertTrue(like.isChecked());
        assertTrue(recommend.isChecked());
        like.setChecked(false);
        // each switch sends all six values: the second goes once the first has been answered
        LiveBackend.waitFor(() -> com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        recommend.setChecked(false);
        LiveBackend.waitFor(() -> "0".equals(DefaultPrefs.getInstance().getString("recShowStatus", "")));
        shadowOf(Looper.getMainLooper()).idle();

        PrivacySettingActivity again = open();
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_like)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.tencent_game_recommend_switch)).isChecked());
        // the other switches keep their values: each value goes under its own name
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_medal)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_reply)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_fans)).isChecked());
    }
}
