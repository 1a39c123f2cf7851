package com.dortabex.center;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.dortabex.center.business.manager.DownloadedGameCache;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.fragment.DownloadListFragment;
import com.dortabex.center.ui.fragment.DownloadManageFragment;
import com.dortabex.center.ui.fragment.DownloadManagerFragment;
import com.dortabex.center.ui.fragment.FragmentLauncher;

import com.lzy.okhttpserver.download.DownloadManager;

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

    /** A paused download of a game that the phone has at the task's version is dropped from the downloading list. */
    @Test
    public void pausedDownloadOfAnInstalledGameLeavesTheDownloadingList() throws Exception {
        AppHost.install(RuntimeEnvironment.getApplication(), "com.example.skyracer", "Sky Racer", 3);
        shadowOf(Looper.getMainLooper()).idle();
        GameInfo game = new GameInfo();
        game.setGameid("1");
        game.setGamename("Sky Racer");
        game.setPackname("com.example.skyracer");
        game.setVersioncode(3);
        DownloadManager downloads = DownloadManager.getInstance();
        synchronized (downloads) { // paused before its worker starts
            downloads.addTask("1", game, "test", null);
            downloads.pauseTask("1");
        }
        DownloadedGameCache.getInstance().addGame(game);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentLauncher.openFragment4211(from, 0);
        SubActivity manager = Robolectric.buildActivity(SubActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View downloading = manager.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof DownloadManagerFragment)
                .flatMap(page -> page.getChildFragmentManager().getFragments().stream())
                .filter(page -> page instanceof DownloadListFragment).findFirst().get().getView();
        assertFalse(LiveBackend.shows(downloading, "Sky Racer"));
    }
}
