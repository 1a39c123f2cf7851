package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.ThemeEvent;
import com.dortabex.center.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bottom bar's quick start: a tap on the home tab it opens on shows the phone's games, as the device tab lists them. */
@RunWith(RobolectricTestRunner.class)
public class QuickStartTest extends LiveBackend {

    @Test
    public void quickStartShowsThePhonesGames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[] {"com.example.skyracer", "com.example.siege"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.sourceDir = "/data/app/" + name + ".apk";
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        MainActivity main = LiveBackend.openMain(new Intent()).get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_index_home).performClick();
        View panel = main.findViewById(R.id.quick_start_game_layout);
        ViewGroup icons = main.findViewById(R.id.game_icon_layout);
        LiveBackend.waitFor(() -> icons.getChildCount() == 2);
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    /** A theme applied while the home tab is open leaves the quick start as it was, closed. */
    @Test
    public void themeChangeLeavesTheQuickStartClosed() throws Exception {
        MainActivity main = LiveBackend.openMain(new Intent()).get();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = main.findViewById(R.id.quick_start_game_layout);
        assertEquals(View.GONE, panel.getVisibility());
        BusProvider.post(new ThemeEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, panel.getVisibility());
    }
}
