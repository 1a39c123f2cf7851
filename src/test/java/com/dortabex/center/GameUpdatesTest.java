package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.dortabex.center.business.manager.GameListManager;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.fragment.DownloadManagerFragment;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.fragment.UpdateGameFragment;
import com.dortabex.center.ui.widget.DownLoadItemView4;
import com.dortabex.center.ui.widget.DownLoadItemView5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * An installed game that the backend has a newer version of is listed under the download manager's 需更新, whose refresh
 * ends, and its update button downloads the new version.
 */
@RunWith(RobolectricTestRunner.class)
public class GameUpdatesTest extends LiveBackend {

    @Test
    public void installedGameWithAnUpdateIsListedAndDownloads() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a phone with 4 GB free on its storage (Robolectric's has none)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 1_000_000, 1_000_000);
        AppHost.install(RuntimeEnvironment.getApplication(), "com.example.skyracer", "Sky Racer", 0);
        openMain(new Intent());

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentLauncher.openFragment4211(from, 0);
        SubActivity manager = Robolectric.buildActivity(SubActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        LiveBackend.waitFor(() -> manager.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof DownloadManagerFragment)
                .flatMap(page -> page.getChildFragmentManager().getFragments().stream())
                .filter(page -> page instanceof UpdateGameFragment && page.getView() != null)
                .anyMatch(updates -> LiveBackend.shows(updates.getView(), "Sky Racer")));

        TextView update = manager.findViewById(R.id.tv_item_down);
        update.performClick();
        // the phone here is on mobile data: "继续" (go on) in the warning
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // once the new version's file is in, the button installs it
        LiveBackend.waitFor(() -> update.getText().toString().equals(manager.getString(R.string.btn_install)));
    }

    /** A home row (DownLoadItemView5) of a game installed at an older version than the row's offers its update. */
    @Test
    public void homeRowOfAnOlderInstallOffersItsUpdate() throws Exception {
        AppHost.install(RuntimeEnvironment.getApplication(), "com.example.skyracer", "Sky Racer", 1);
        GameInfoList row = new GameInfoList();
        row.setGameid("1");
        row.setPackname("com.example.skyracer");
        row.setVersioncode(3);
        DownLoadItemView5 view = new DownLoadItemView5(Robolectric.buildActivity(Activity.class).setup().get());
        view.bindData(row, "index", true, false);
        assertEquals(view.getContext().getString(R.string.btn_update), ((TextView) view.findViewById(R.id.tv_item_down)).getText().toString());
    }

    /** A row of the updates list (DownLoadItemView4) of a game that is not installed and has no task offers its download. */
    @Test
    public void updatesRowOfAGameNotInstalledOffersItsDownload() throws Exception {
        GameInfoList row = new GameInfoList();
        row.setGameid("1");
        row.setPackname("com.example.skyracer");
        row.setVersioncode(3);
        DownLoadItemView4 view = new DownLoadItemView4(Robolectric.buildActivity(Activity.class).setup().get());
        view.bind(row, "update", false, true, true);
        assertEquals(view.getContext().getString(R.string.btn_down), ((TextView) view.findViewById(R.id.tv_item_down)).getText().toString());
    }

    /** The installed games' list, loaded at start, is kept for its hour: seconds on, it has not run out. */
    @Test
    public void gameListLoadedAtStartIsKeptSecondsOn() throws Exception {
        AppHost.signInstalledPackages(RuntimeEnvironment.getApplication());
        GameListManager games = GameListManager.getInstance();
        games.init(RuntimeEnvironment.getApplication());
        Thread.sleep(4_000);
        assertFalse(games.isCacheExpired());
    }
}
