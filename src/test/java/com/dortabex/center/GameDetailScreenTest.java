package com.dortabex.center;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;

import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A game's detail page, opened as FragmentLauncher.openGameDetail opens it, shows the game the backend holds,
 * with its name and download bar on the screen. */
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
}
