package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.widget.DownLoadItemView5;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** A game's detail page, opened as FragmentLauncher.openGameDetail opens it, shows the game the backend holds,
 * with its name and download bar on the screen; a home-feed game row, touched, opens it. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailScreenTest extends LiveBackend {

    @Test
    public void gameDetailShowsTheGame() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentLauncher.openGameDetail(from, "1", "index", false);
        Intent next = shadowOf(from).getNextStartedActivity();
        SubActivity page = Robolectric.buildActivity(SubActivity.class, next).setup().get();
        LiveBackend.waitFor(() -> LiveBackend.shows(page.getWindow().getDecorView(), "Sky Racer"));
        // the name and the download bar are on the screen, above the description
        LiveBackend.waitFor(() -> page.findViewById(R.id.tv_item_game).getGlobalVisibleRect(new Rect())
                && page.findViewById(R.id.gameDetailDownLoadView).getGlobalVisibleRect(new Rect()));
    }

    /** A game the backend no longer holds (its gameinfo answers no rows): the page takes the answer and stays open. */
    @Test
    public void gameWithoutDetailKeepsThePageOpen() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentLauncher.openGameDetail(from, "9", "index", false);
        Intent next = shadowOf(from).getNextStartedActivity();
        SubActivity page = Robolectric.buildActivity(SubActivity.class, next).setup().get();
        // the request layer logs the parsed answer just before it hands it to the page
        LiveBackend.waitFor(() -> ShadowLog.getLogsForTag("HttpCallback###1").stream()
                .anyMatch(log -> log.msg.contains("GameDetailBean")));
        assertFalse(page.isFinishing());
    }

    /** A game whose size the backend gives in fractional megabytes opens its detail page, the size shown as given. */
    @Test
    public void gameDetailShowsAFractionalSize() throws Exception {
        JsonObject game = LiveBackend.kept("games").get(0);
        String size = game.get("size").getAsString();
        game.addProperty("size", "1.5M");
        try {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            FragmentLauncher.openGameDetail(from, "1", "index", false);
            Intent next = shadowOf(from).getNextStartedActivity();
            SubActivity page = Robolectric.buildActivity(SubActivity.class, next).setup().get();
            LiveBackend.waitFor(() -> LiveBackend.shows(page.getWindow().getDecorView(), "Sky Racer"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("1.5M", ((TextView) page.findViewById(R.id.game_size_text)).getText().toString());
        } finally {
            game.addProperty("size", size);
        }
    }

    /** Job J8: a finger on a home-feed game row (its middle) opens that game's detail page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void homeRowOpensTheGame() throws Exception {
        MainActivity main = LiveBackend.openMain(new Intent()).get();
        View screen = main.getWindow().getDecorView();
        LiveBackend.waitFor(() -> LiveBackend.first(screen, DownLoadItemView5.class, game -> LiveBackend.shows(game, "Sky Racer")) != null);
        View row = LiveBackend.first(screen, DownLoadItemView5.class, game -> LiveBackend.shows(game, "Sky Racer"));
        shadowOf(main).clearNextStartedActivities();
        AppHost.tap(row);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("a page opens", next);
        assertEquals("1", next.getBundleExtra("args").getString("gameId"));
    }
}
