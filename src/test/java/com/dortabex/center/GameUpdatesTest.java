package com.dortabex.center;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.fragment.UpdateGameFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An installed game that the backend has a newer version of is listed under the download manager's 需更新, whose refresh ends. */
@RunWith(RobolectricTestRunner.class)
public class GameUpdatesTest extends LiveBackend {

    @Test
    public void installedGameWithAnUpdateIsListed() throws Exception {
        AppHost.install(RuntimeEnvironment.getApplication(), "com.example.skyracer", "Sky Racer");
        openMain(new Intent());

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentLauncher.openFragment4211(from, 0);
        SubActivity manager = Robolectric.buildActivity(SubActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        LiveBackend.waitFor(() -> manager.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof UpdateGameFragment && page.getView() != null)
                .anyMatch(updates -> LiveBackend.shows(updates.getView(), "Sky Racer")));
    }
}
