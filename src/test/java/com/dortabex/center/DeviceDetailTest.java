package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.application.AppState;
import com.dortabex.center.c2.C2Device;
import com.dortabex.center.c2.C2DeviceManager;
import com.dortabex.center.ui.activity.CheckHandlerActivity;
import com.dortabex.center.ui.activity.HandleDetailsActivity;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.activity.OtherDeviceDetailsActivity;
import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.fragment.MappingPcTutorialsFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job A.3: a pad's card opens its detail page, with the backend's FAQs for its model and its actions. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailTest extends LiveBackend {

    @Before
    @After
    public void noPad() {
        AppState.userIdText = "";
        AppState.userToken = "";
        AppState.handleInfoList = null;
        C2DeviceManager.getInstance().removeDevice("BETOP C2 AI-COOLING FAN");
    }

    private static String next(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void cardOpensTheDetailPageWithTheModelsFaqsAndKeyTest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.signInstalledPackages(app);
        AppHost.grantInstallPermissions(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("index", 1).putExtra("isindex", true)).setup().get();
        LiveBackend.waitFor(() -> AppState.handleInfoList != null);
        // the seed's 2585NS is told by "2585NS" in the pad's name
        app.sendBroadcast(new Intent("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, DeviceTabTest.connect("00:11:22:33:44:77", "BTP-2585NS"))
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("BTP-2585NS", AppState.userIdText);
        while (next(app) != null) {
            // what the main screen opened on its own
        }
        main.findViewById(R.id.device_manager_handle_linear).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(HandleDetailsActivity.class.getName(), open.getComponent().getClassName());

        HandleDetailsActivity page = Robolectric.buildActivity(HandleDetailsActivity.class, open).setup().get();
        assertEquals("已连接", ((TextView) page.findViewById(R.id.handle_connect_text)).getText().toString());
        LiveBackend.waitFor(() -> page.findViewById(R.id.question_text).isShown());
        android.view.View list = page.findViewById(R.id.handler_details_recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertTrue(LiveBackend.shows(list, "How do I charge the 2585NS?"));
        page.findViewById(R.id.handle_test_layout).performClick();
        assertEquals(CheckHandlerActivity.class.getName(), next(app));

        // the pad goes: the page offers to connect it again, through the scan page for its model
        AppState.userIdText = "";
        HandleDetailsActivity again = Robolectric.buildActivity(HandleDetailsActivity.class, open).setup().get();
        assertEquals("未连接", ((TextView) again.findViewById(R.id.handle_connect_text)).getText().toString());
        again.findViewById(R.id.handle_connect).performClick();
        Intent scan = shadowOf(again).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(4118, scan.getIntExtra("fragment_type", 0));
        assertEquals("11", scan.getBundleExtra("args").getString("id"));
    }

    /** The fan's detail page, once closed, is no longer told of the fan's temperature. */
    @Test
    public void closedFanPageHearsNoMoreFromTheFan() {
        C2Device fan = new C2Device(0, "BETOP C2 AI-COOLING FAN", "00:11:22:33:44:88");
        C2DeviceManager.getInstance().addDevice(fan);
        ActivityController<OtherDeviceDetailsActivity> page = Robolectric.buildActivity(OtherDeviceDetailsActivity.class).setup();
        TextView temperature = page.get().findViewById(R.id.c2_temperature);
        assertEquals("0℃", temperature.getText().toString());
        page.pause().stop().destroy();
        temperature.setText("");
        fan.notifyTemperatureUpdated();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", temperature.getText().toString());
    }

    /** The PC tutorial, the backend answering with no tutorial rows, shows its bundled tips. */
    @Test
    public void pcTutorialsWithNoRowsShowTheBundledTips() throws Exception {
        List<JsonObject> rows = LiveBackend.kept("tutorials");
        List<JsonObject> seeded = new ArrayList<>(rows);
        rows.clear();
        try {
            FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            MappingPcTutorialsFragment tutorials = MappingPcTutorialsFragment.newInstance(0);
            page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tutorials).commitNow();
            Field field = MappingPcTutorialsFragment.class.getDeclaredField("threeContentLayout");
            field.setAccessible(true);
            LinearLayout tips = (LinearLayout) field.get(tutorials);
            LiveBackend.waitFor(() -> tips.getChildCount() == 3);
        } finally {
            rows.addAll(seeded);
        }
    }
}
