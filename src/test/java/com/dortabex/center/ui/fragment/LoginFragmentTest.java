package com.dortabex.center.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dortabex.backend.Backend;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.common.prefs.PrefsManager;
import com.dortabex.center.common.util.StringUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Logging in: the login screen the app opens for a logged-out user signs the seed account in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private static Backend backend;
    private static String appBase;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start(0, "stubs/backend/seed.json");
        System.setProperty("environment", backend.base());
        appBase = AppUrls.baseUrl;
        AppUrls.baseUrl = backend.base();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty("environment");
        AppUrls.baseUrl = appBase;
    }

    @Test
    public void passwordLoginKeepsTheAccountAndCloses() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentLauncher.openMainPageForResult(caller, 8209);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(login.getComponent().getClassName()).asSubclass(Activity.class), login).setup().get();
        ((EditText) screen.findViewById(R.id.et_login_name)).setText("demo@example.com");
        ((EditText) screen.findViewById(R.id.et_login_pwd)).setText("demo123");
        screen.findViewById(R.id.ll_protocol).performClick();
        screen.findViewById(R.id.btn_login).performClick();
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(screen.isFinishing());
        assertEquals("demo", StringUtils.decrypt(PrefsManager.getInstance().getString("key_account_name", "")));
    }
}
