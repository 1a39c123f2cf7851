package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.dortabex.backend.Backend;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.ui.activity.SubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A game tapped in a list opens its detail page, which shows the backend's record of the game. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailTest {

    @Test
    public void aGameOpenedFromTheHomeListShowsItsDetail() throws Exception {
        Backend backend = Backend.start(0, "stubs/backend/seed.json");
        String appBase = AppUrls.baseUrl;
        AppUrls.baseUrl = backend.base();
        try {
            // what FragmentLauncher.openGameDetail hands the sub-page for the seed's first game
            Bundle args = new Bundle();
            args.putString("gameId", "1");
            args.putString("enter_path", "index");
            args.putBoolean("isFromIndex", true);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                    .putExtra("fragment_type", 4116).putExtra("args", args);
            SubActivity page = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
            TextView description = null;
            for (int i = 0; i < 100 && (description == null || description.length() == 0); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                description = page.findViewById(R.id.tv_gamedetail);
            }
            assertEquals("Arcade racing.", String.valueOf(description.getText()));
        } finally {
            backend.stop();
            AppUrls.baseUrl = appBase;
        }
    }
}
