package com.dortabex.center.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortabex.center.R;
import com.dortabex.center.SSLClientService;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.wifiadb.WifiAdbPortScanner;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.fragment.MappingPcTutorialsFragment;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.widget.MappingTipView;
import com.zennemex.injectmotionevent.server.InjectServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job B.8: the guided activation's steps, ending when the app reaches the inject server. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private final ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Which of the three steps' guides shows: 0 developer options, 1 USB debugging, 2 activate, -1 none. */
    private static int step(ActivityController<ActivateMappingPageActivity> page) {
        int[] guides = {R.id.developer_bottom_view, R.id.usb_bottom_view, R.id.activate_bottom_view};
        for (int i = 0; i < guides.length; i++) {
            if (page.get().findViewById(guides[i]).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void stepsLeadToTheServerAndEndWhenItAnswers() throws Exception {
        Settings.Secure.putInt(settings, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        Settings.Secure.putInt(settings, Settings.Global.ADB_ENABLED, 0);
        ActivityController<ActivateMappingPageActivity> page = Robolectric.buildActivity(ActivateMappingPageActivity.class).setup();
        assertEquals(0, step(page));
        Settings.Secure.putInt(settings, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        page.pause().resume();
        assertEquals(1, step(page));
        Settings.Secure.putInt(settings, Settings.Global.ADB_ENABLED, 1);
        page.pause().resume();
        assertEquals(2, step(page));
        assertFalse(page.get().findViewById(R.id.activate_open_image).isShown());

        DefaultPrefs.getInstance().putInt("inject_server_port", InjectServerTest.server());
        SocketClient.getInstance().init();
        try {
            for (int i = 0; i < 200 && step(page) != -1; i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals(-1, step(page));
            assertTrue(page.get().findViewById(R.id.activate_open_image).isShown());
        } finally {
            SocketClient.getInstance().onDestroy();
            for (int i = 0; i < 200 && SocketClient.isConnect; i++) {
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void usbDebuggingCountsOnlyWithEachRomsOwnSwitch() {
        Settings.Secure.putInt(settings, Settings.Global.ADB_ENABLED, 1);
        ActivateMappingPageActivity page = Robolectric.buildActivity(ActivateMappingPageActivity.class).setup().get();
        assertTrue(page.isAdbActive());
        // EMUI: adb input also needs the "USB connection prompt" setting
        ShadowBuild.setManufacturer("HUAWEI");
        assertFalse(page.isAdbActive());
        Settings.Secure.putInt(settings, "usb_conn_prompt", 1);
        assertTrue(page.isAdbActive());
        // Funtouch: only in a file or photo transfer USB mode
        ShadowBuild.setManufacturer("vivo");
        ShadowBuild.setBrand("vivo");
        ShadowSystemProperties.override("sys.usb.state", "adb");
        assertFalse(page.isAdbActive());
        ShadowSystemProperties.override("sys.usb.state", "mtp,adb");
        assertTrue(page.isAdbActive());
        // MIUI: only with its "adb input" security switch on
        ShadowBuild.setBrand("Xiaomi");
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        assertFalse(page.isAdbActive());
        ShadowSystemProperties.override("persist.security.adbinput", "1");
        assertTrue(page.isAdbActive());
    }

    @Test
    public void wirelessGuideLeadsToWifiSettingsOffWifiAndToTheTipPageOnIt() {
        ShadowSettings.setCanDrawOverlays(true);
        android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        MappingTipView guide = new MappingTipView(page);
        guide.show(3, "com.example.skyracer");
        guide.findViewById(R.id.layout_mapping_clickable).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
        ConnectivityManager connectivity = page.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
        guide.findViewById(R.id.layout_mapping_clickable).performClick();
        assertEquals(MappingActivationTipActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** The PC tutorial's page one, with no media of its own (none from the backend, or no backend), shows its bundled picture. */
    @Test
    public void pcTutorialsPageOneWithoutMediaShowsItsBundledPicture() throws Exception {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MappingPcTutorialsFragment tutorials = MappingPcTutorialsFragment.newInstance(0);
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tutorials).commitNow();
        Field tips = MappingPcTutorialsFragment.class.getDeclaredField("threeContentLayout");
        Field picture = MappingPcTutorialsFragment.class.getDeclaredField("tutorialImg");
        tips.setAccessible(true);
        picture.setAccessible(true);
        for (int i = 0; i < 200 && ((LinearLayout) tips.get(tutorials)).getChildCount() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(3, ((LinearLayout) tips.get(tutorials)).getChildCount());
        assertEquals(page.getDrawable(R.mipmap.dortabex_action3).getConstantState(),
                ((ImageView) picture.get(tutorials)).getDrawable().getConstantState());
    }

    @Test
    public void sslClientServiceRestartedAfterDestroyRunsInTheForeground() {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Robolectric.buildService(SSLClientService.class).create().destroy();
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        SSLClientService again = Robolectric.buildService(SSLClientService.class, restart).create().get();
        assertNotNull(shadowOf(again).getLastForegroundNotification());
    }

    /** The Wi-Fi ADB port scan started again (Wi-Fi joined again), then stopped, leaves none of its mDNS listening. */
    @Test
    public void portScanStartedAgainThenStoppedLeavesNoMdns() throws Exception {
        long before = mdnsSockets();
        WifiAdbPortScanner scanner = new WifiAdbPortScanner(null);
        scanner.startConnScan();
        scanner.startConnScan();
        scanner.stop();
        CountDownLatch scansRun = new CountDownLatch(1);
        ZApplication.runLowPriority(scansRun::countDown);
        scansRun.await(10, TimeUnit.SECONDS);
        for (int i = 0; i < 200 && mdnsSockets() > before; i++) {
            Thread.sleep(50);
        }
        assertEquals(before, mdnsSockets());
    }

    private static long mdnsSockets() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("SocketListener(")).count();
    }
}
