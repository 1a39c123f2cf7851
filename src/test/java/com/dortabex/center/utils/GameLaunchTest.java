package com.dortabex.center.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.dortabex.center.application.AppState;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.activity.CheckConnectActivity1;
import com.dortabex.center.ui.inject.SocketClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job C.10: a game starts at once, or first through the check page in the mode mapping needs. */
@RunWith(RobolectricTestRunner.class)
public class GameLaunchTest {
    private static final String GAME = "com.example.game";

    /** The activity that opening the game starts: the game's own, or the check page with its mode. */
    private static String open(Activity screen, GameInfoList game) {
        GameOpenUtils.openGame(screen, game);
        Intent next = shadowOf(screen).getNextStartedActivity();
        String target = next.getComponent().getClassName();
        return CheckConnectActivity1.class.getName().equals(target) ? "check " + next.getIntExtra("type", 0) : target;
    }

    @Test
    public void gameStartsDirectlyOrThroughTheCheckPage() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = GAME;
        main.activityInfo.name = GAME + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME), main);
        // the game list's screen
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        GameInfoList game = new GameInfoList();
        game.setPackname(GAME);

        // no pad: the virtual pad needs the overlay and the inject server (2), or the overlay alone (4)
        AppState.userIdText = "";
        try {
            assertEquals("check 2", open(screen, game));
            SocketClient.isConnect = true;
            assertEquals("check 4", open(screen, game));
            DefaultPrefs.getInstance().putBoolean("virtual_toggle", false);
            assertEquals(GAME + ".Main", open(screen, game));
            assertEquals(GAME, AppState.selectedTag);

            // a pad in native mode: a script game starts at once, a touch-mapped one once mapping is on
            AppState.userIdText = "BTP-2585N2S";
            game.setInjectmode(2);
            SocketClient.isConnect = false;
            assertEquals(GAME + ".Main", open(screen, game));
            game.setInjectmode(1);
            assertEquals("check 2", open(screen, game));
        } finally {
            SocketClient.isConnect = false;
            AppState.userIdText = "";
        }
    }
}
