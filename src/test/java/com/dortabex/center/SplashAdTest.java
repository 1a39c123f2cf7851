package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.ImageView;

import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The splash ad that the first run downloads (the seed's splash.png) shows over the splash on the next start. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest extends LiveBackend {

    @Test
    public void nextStartShowsTheDownloadedAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirstRunTest.agreeAndGrant(app);
        File pictures = new File(new File(app.getFilesDir(), "picturePath"), "pic");
        waitFor(() -> pictures.list() != null && pictures.list().length > 0);
        openMain(new Intent());

        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView ad = next.findViewById(R.id.image);
        waitFor(() -> ad.getDrawable() != null);
        assertTrue(ad.isShown() && next.findViewById(R.id.iv_splash).isShown());
    }

    @Test
    public void firstRunOfAnAppBuiltForOldAndroidOpensMainOnAgreeing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.LOLLIPOP_MR1;
        AppHost.signInstalledPackages(app);
        AppHost.grantInstallPermissions(app);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main == null ? null : main.getComponent().getClassName());
    }
}
