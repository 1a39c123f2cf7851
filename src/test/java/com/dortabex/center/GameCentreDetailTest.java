package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortabex.center.bean.GiftItemData;
import com.dortabex.center.bean.TcGameStatisticsBean;
import com.dortabex.center.bean.TencentGameItemEntity;
import com.dortabex.center.business.manager.DownloadedGameCache;
import com.dortabex.center.business.manager.GameStatisticsManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.PackageInstallEvent;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.adapter.GiftBagAdapter;
import com.dortabex.center.ui.activity.TencentGameDetailActivity;
import com.dortabex.center.ui.activity.TencentWebPageActivity;
import com.dortabex.center.ui.widget.TencentGameItemView;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A game-centre game's page (TencentGameDetailActivity.start): it shows the game, and a logged-in user follows it; the gift
 * page's row of installed games gives each game's gift count.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCentreDetailTest extends LiveBackend {

    private static TencentGameDetailActivity open() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        TencentGameDetailActivity.start(app, "com.example.skyracer");
        Intent next = shadowOf(app).getNextStartedActivity();
        TencentGameDetailActivity page = Robolectric.buildActivity(TencentGameDetailActivity.class, next).setup().get();
        LiveBackend.waitFor(() -> "Sky Racer".contentEquals(((TextView) page.findViewById(R.id.game_name)).getText()));
        return page;
    }

    @Test
    public void gamePageShowsTheGameAndFollowsIt() throws Exception {
        LiveBackend.logIn("demo@example.com", "demo123");
        // the game centre's token, which the login screen fetches once it has logged in
        LiveBackend.waitFor(() -> !DefaultPrefs.getInstance().getString("user_token", "").isEmpty());
        TencentGameDetailActivity page = open();
        TextView follow = page.findViewById(R.id.follow_text);
        LiveBackend.waitFor(() -> "未关注".contentEquals(follow.getText()));
        page.findViewById(R.id.ll_follow).performClick();
        LiveBackend.waitFor(() -> "已关注".contentEquals(follow.getText()));

        TextView again = open().findViewById(R.id.follow_text);
        LiveBackend.waitFor(() -> "已关注".contentEquals(again.getText()));
    }

    /** The game's store page, opened by the logged-in user's Shop. */
    private static TencentWebPageActivity store() throws Exception {
        LiveBackend.logIn("demo@example.com", "demo123");
        open().findViewById(R.id.shop).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(TencentWebPageActivity.class, next).setup().get();
    }

    /** A link on the store page's own host stays in the page; a link to another host opens in the browser. */
    @Test
    public void storePagesOutsideLinkOpensInTheBrowser() throws Exception {
        WebView web = store().findViewById(R.id.webview);
        String page = web.getUrl();
        String own = page.replace("store-skyracer.html", "store-siege.html");
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/x"));
        assertEquals(page, web.getUrl());
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/x", browser.getDataString());
    }

    /** A game that the store page marked authorized is still told installed when the phone installs it, and stays authorized. */
    @Test
    public void storePagesAuthorizedGameIsToldInstalled() throws Exception {
        WebView web = store().findViewById(R.id.webview);
        TencentWebPageActivity.WebBridge bridge = (TencentWebPageActivity.WebBridge) shadowOf(web).getJavascriptInterface("bridge");
        bridge.setGameAuthorized("com.example.skyracer", "k1", "1700000000");
        // the app downloaded the game
        GameInfo game = new GameInfo();
        game.setPackname("com.example.skyracer");
        DownloadedGameCache.getInstance().addGame(game);
        List<String> installed = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void packageInstall(PackageInstallEvent event) {
                installed.add(event.getPackageName());
            }
        };
        BusProvider.register(listener);
        try {
            AppHost.install(RuntimeEnvironment.getApplication(), "com.example.skyracer", "Sky Racer", 4);
            LiveBackend.waitFor(() -> installed.contains("com.example.skyracer"));
        } finally {
            BusProvider.unregister(listener);
            DownloadedGameCache.getInstance().removeGame(game);
        }
        assertTrue(bridge.getGameAuthInfo("com.example.skyracer"));
    }

    /** The gift page's row of installed games gives each game's number of gifts in words. */
    @Test
    public void giftRowShowsTheGiftCount() {
        Application app = RuntimeEnvironment.getApplication();
        GiftItemData gift = new GiftItemData();
        gift.setGamename("Sky Racer");
        gift.setGiftcount("3");
        GiftBagAdapter adapter = new GiftBagAdapter(app, new ArrayList<>());
        adapter.setData(new ArrayList<>(List.of(gift)));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        assertEquals("3 gifts", ((TextView) row.itemView.findViewById(R.id.giftbag_count)).getText().toString());
    }

    /** A recommended game's tile that the list binds again at another place reports its showing at that place. */
    @Test
    public void recommendTileBoundAgainReportsItsShowingAtItsNewPlace() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        TencentGameItemView tile = new TencentGameItemView(list);
        FrameLayout.LayoutParams below = new FrameLayout.LayoutParams(-1, -2);
        below.topMargin = list.getResources().getDimensionPixelSize(R.dimen.px300) * 2;
        FrameLayout screen = new FrameLayout(list);
        screen.addView(tile, below);
        list.setContentView(screen);
        TencentGameItemEntity game = new Gson().fromJson(
                "{\"openLightApp\":{\"name\":\"Sky Racer\",\"pkgName\":\"com.example.skyracer\",\"featureTags\":[]}}",
                TencentGameItemEntity.class);
        tile.bindItem(3, game);
        shadowOf(Looper.getMainLooper()).idle();
        // scrolled away, then bound again at place 5 and shown
        tile.setVisibility(View.INVISIBLE);
        BusProvider.post(new CommonEvent(13));
        shadowOf(Looper.getMainLooper()).idle();
        tile.bindItem(5, game);
        tile.setVisibility(View.VISIBLE);
        BusProvider.post(new CommonEvent(13));
        shadowOf(Looper.getMainLooper()).idle();
        List<TcGameStatisticsBean> events = GameStatisticsManager.getInstance().loadEvents();
        assertTrue(events.get(events.size() - 1).getValue().contains("pos#4|"));
    }
}
