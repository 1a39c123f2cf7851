package com.dortabex.center;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.dortabex.center.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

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
}
