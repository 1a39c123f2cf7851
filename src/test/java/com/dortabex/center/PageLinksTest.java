package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.ui.activity.ActivePageActivity;
import com.dortabex.center.ui.activity.CommunityPublishKeyPostActivity;
import com.dortabex.center.ui.activity.CreativeOfficerWebActivity;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.activity.ShoppingMallPageActivity;
import com.dortabex.center.ui.activity.SplashActivity;
import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.activity.VideoPlayActivity;
import com.dortabex.center.ui.activity.WebViewActivity;
import com.dortabex.center.ui.fragment.BluetoothScanDoubtFragment;
import com.dortabex.center.ui.fragment.CloudKeyMappingFragment;
import com.dortabex.center.ui.fragment.KeyboardFragment;
import com.dortabex.center.ui.fragment.LocalGameSearchFragment;
import com.dortabex.center.ui.fragment.LocalKeyMappingFragment;
import com.dortabex.center.ui.fragment.LoginFragment;
import com.dortabex.center.ui.fragment.MyDeviceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** Links that open a sub-page by its number: each opens the page that reads what the link sends. A web page's link to
 * another site, and a link into the app to a page of another site, open in the phone's browser. */
@RunWith(RobolectricTestRunner.class)
public class PageLinksTest extends LiveBackend {

    /** The sub-page that the activity started last, opened, and its fragment. */
    private static Fragment opened(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), intent.getComponent().getClassName());
        SubActivity page = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page.getCurrentFragment();
    }

    /** The page's view keeps a link on its own site and hands a link to another site to the phone's browser. */
    private static void opensOtherSitesInTheBrowser(WebView view, String site) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        String page = shadowOf(view).getLastLoadedUrl();
        assertFalse(client.shouldOverrideUrlLoading(view, site + "more"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertTrue(client.shouldOverrideUrlLoading(view, "http://other.example/x"));
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/x", browser.getDataString());
    }

    /** Job A.2: the scan page's "?" opens the connection help for the model it scans for. */
    @Test
    public void scanPagesHelpShowsTheChosenModel() {
        Bundle args = new Bundle();
        args.putString("id", "11");
        args.putString("typeName", "Pad X");
        args.putString("identification", "2585NS");
        SubActivity scan = LiveBackend.openPage(4118, new Intent().putExtra("args", args));
        scan.findViewById(R.id.iv_doubt).performClick();
        Fragment help = opened(scan);
        assertEquals(BluetoothScanDoubtFragment.class, help.getClass());
        assertEquals("Pad X", ((TextView) help.getView().findViewById(R.id.tv_gamepad_name)).getText().toString());
    }

    /** A video's comment, sent logged out, opens the login page. */
    @Test
    public void videoCommentLoggedOutOpensTheLoginPage() {
        Bundle video = new Bundle();
        video.putString("vid", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("videoData", video);
        VideoPlayActivity page = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        page.findViewById(R.id.video_tv_send_common).performClick();
        assertEquals(LoginFragment.class, opened(page).getClass());
    }

    /** Job J.16: the add-game page's search looks among the phone's apps. */
    @Test
    public void addGamesSearchLooksAmongThePhonesApps() {
        SubActivity addGame = LiveBackend.openPage(4216, new Intent().putExtra("args", new Bundle()));
        addGame.findViewById(R.id.ivSearch).performClick();
        assertEquals(LocalGameSearchFragment.class, opened(addGame).getClass());
    }

    /** Job A.4: the device card's key test, for a keyboard, is the keyboard and mouse test. */
    @Test
    public void keyTestOfAKeyboardIsTheKeyboardTest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = DeviceTabTest.deviceTab(app);
        DeviceTabTest.padConnects(app, "00:11:22:33:44:99", "BETOP K1");
        try {
            assertEquals("BETOP K1", AppState.userIdText);
            // what the main screen opened on its own
            shadowOf(app).clearNextStartedActivities();
            main.findViewById(R.id.device_mgr_to_check).performClick();
            Intent test = shadowOf(app).getNextStartedActivity();
            SubActivity page = Robolectric.buildActivity(SubActivity.class, test).setup().get();
            assertEquals(KeyboardFragment.class, page.getCurrentFragment().getClass());
        } finally {
            AppState.userIdText = "";
        }
    }

    /** Job C.10: a key post's "choose key layouts" lists the user's cloud templates and hands the chosen one back. */
    @Test
    public void keyPostChoosesAmongTheUsersCloudTemplates() throws Exception {
        LiveBackend.logIn("demo@example.com", "demo123");
        CommunityPublishKeyPostActivity post = Robolectric.buildActivity(CommunityPublishKeyPostActivity.class).setup().get();
        post.findViewById(R.id.tv_key_select).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(post).getNextStartedActivityForResult();
        SubActivity templates = Robolectric.buildActivity(SubActivity.class, choose.intent).setup().get();
        RecyclerView list = templates.findViewById(R.id.cloud_key_recycler);
        LiveBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertTrue(LiveBackend.shows(list, "Sky Racer default"));
        assertTrue(LiveBackend.shows(list, "Castle Siege pad"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        LiveBackend.waitFor(templates::isFinishing);
        Intent result = shadowOf(templates).getResultIntent();
        shadowOf(post).receiveResult(choose.intent, shadowOf(templates).getResultCode(), result);
        String chosen = ((CloudKeyBean) result.getSerializableExtra("cloud_data")).getTemplateName();
        assertTrue(LiveBackend.shows(post.findViewById(R.id.keys_choose_layout), chosen));
    }

    /** Job C.13: the me page's rows open the user's cloud templates, the local templates and the phone's details. */
    @Test
    public void mePagesRowsOpenTheirPages() throws Exception {
        LiveBackend.logIn("demo@example.com", "demo123");
        MainActivity main = DeviceTabTest.deviceTab(RuntimeEnvironment.getApplication());
        main.findViewById(R.id.me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.my_key_layout).performClick();
        assertEquals(CloudKeyMappingFragment.class, opened(main).getClass());
        main.findViewById(R.id.my_key_local_layout).performClick();
        assertEquals(LocalKeyMappingFragment.class, opened(main).getClass());
        main.findViewById(R.id.about_machine_layout).performClick();
        assertEquals(MyDeviceFragment.class, opened(main).getClass());
    }

    /** An activity page's link to another site opens in the browser; one on its own site stays in the page. */
    @Test
    public void activityPageOpensOtherSitesInTheBrowser() {
        String site = System.getProperty("environment");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivePageActivity.class).putExtra("url", site + "btActivity/#/");
        ActivePageActivity page = Robolectric.buildActivity(ActivePageActivity.class, intent).setup().get();
        opensOtherSitesInTheBrowser(page.findViewById(R.id.webview), site);
    }

    /** The mall page's link to another site opens in the browser; one on its own site stays in the page. */
    @Test
    public void mallPageOpensOtherSitesInTheBrowser() {
        String site = System.getProperty("environment");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingMallPageActivity.class).putExtra("url", site + "shop");
        ShoppingMallPageActivity page = Robolectric.buildActivity(ShoppingMallPageActivity.class, intent).setup().get();
        opensOtherSitesInTheBrowser(page.findViewById(R.id.webview), site);
    }

    /** The web sub-page that a link opens by its address sends a link to another site to the browser. */
    @Test
    public void webSubPageOpensOtherSitesInTheBrowser() {
        String site = System.getProperty("environment");
        Bundle args = new Bundle();
        args.putString("url", site + "shop");
        SubActivity page = LiveBackend.openPage(4214, new Intent().putExtra("args", args));
        opensOtherSitesInTheBrowser(page.findViewById(R.id.webview), site);
    }

    /** The coin shop sub-page sends a link to another site to the browser. */
    @Test
    public void shopSubPageOpensOtherSitesInTheBrowser() {
        SubActivity page = LiveBackend.openPage(4215, new Intent());
        opensOtherSitesInTheBrowser(page.findViewById(R.id.webview), AppUrls.getWebRootUrl());
    }

    /** The me page's task centre sends a link to another site to the browser. */
    @Test
    public void taskCentreOpensOtherSitesInTheBrowser() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CreativeOfficerWebActivity.open(from, 2);
        Activity page = Robolectric.buildActivity(CreativeOfficerWebActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        opensOtherSitesInTheBrowser(page.findViewById(R.id.webview), AppUrls.getWebRootUrl());
    }

    /** A help answer's page sends a link to another site to the browser. */
    @Test
    public void helpAnswerOpensOtherSitesInTheBrowser() {
        String site = System.getProperty("environment");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", site + "faq/1");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        opensOtherSitesInTheBrowser(page.findViewById(R.id.shuoyou_webview), site);
    }

    /** A link into the app opens a page of the app's own site in the app, and a page of another site in the browser. */
    @Test
    public void linkIntoTheAppOpensOtherSitesInTheBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirstRunTest.agreeAndGrant(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ActivePageActivity.class.getName(), linkedPage(app, AppUrls.getWebRootUrl() + "btActivity/").getComponent().getClassName());
        Intent browser = linkedPage(app, "http://other.example/x");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/x", browser.getDataString());
    }

    /** What the splash, opened by a link to an activity page and skipped, opens last, over the main screen. */
    private static Intent linkedPage(Application app, String pageUrl) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dortabex://center/openActivityDetail?pageUrl=" + pageUrl));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link.setClass(app, SplashActivity.class)).setup().get();
        shadowOf(app).clearNextStartedActivities();
        splash.findViewById(R.id.tv_skip).performClick();
        return shadowOf(app).getNextStartedActivity();
    }
}
