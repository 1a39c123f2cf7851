package com.dortabex.center;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.View;

import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.fragment.DownloadManageFragment;
import com.dortabex.center.ui.fragment.DownloadManagerFragment;
import com.dortabex.center.ui.fragment.FragmentLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A game's download from its detail page, with the storage grant the app asks for at its start, ends under "done" in the
 * download manager; once the game is installed the page's bar offers to open it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadTest extends LiveBackend {

    @Test
    public void downloadFromTheDetailPageEndsUnderDoneAndOpensOnceInstalled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a phone with 4 GB free on its storage (Robolectric's has none)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 1_000_000, 1_000_000);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentLauncher.openGameDetail(from, "1", "index", false);
        SubActivity detail = Robolectric.buildActivity(SubActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        LiveBackend.waitFor(() -> LiveBackend.shows(detail.getWindow().getDecorView(), "Sky Racer"));
        detail.findViewById(R.id.down_or_update_app_layout).performClick();
        // the phone here is on mobile data: "继续" (go on) in the warning
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // the bar turns to its finished state when the file is in
        LiveBackend.waitFor(() -> detail.findViewById(R.id.installed_layout).getVisibility() == View.VISIBLE);

        FragmentLauncher.openFragment4211(from, 0);
        SubActivity manager = Robolectric.buildActivity(SubActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // its pages (needs update, downloading, done) sit in the page's own (child) fragments
        LiveBackend.waitFor(() -> manager.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof DownloadManagerFragment)
                .flatMap(page -> page.getChildFragmentManager().getFragments().stream())
                .filter(page -> page instanceof DownloadManageFragment && page.getView() != null)
                .anyMatch(done -> LiveBackend.shows(done.getView(), "Sky Racer")));

        // the phone installs the downloaded version and tells the app's receiver; the bar turns to its Open state
        AppHost.install(RuntimeEnvironment.getApplication(), "com.example.skyracer", "Sky Racer", 3);
        LiveBackend.waitFor(() -> detail.findViewById(R.id.start_layout).getVisibility() == View.VISIBLE);
    }
}
