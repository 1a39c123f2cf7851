package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.application.AppState;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.fwTouch.ble.FwTouchBleManager;
import com.dortabex.center.ui.activity.FirmwareUpdateActivity;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.widget.LocalGameItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** The device tab (jobs A and E): a pad that connects over Bluetooth shows on its card. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

    private static final Set<BluetoothDevice> BONDED = new HashSet<>();

    static BluetoothDevice connect(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setConnected(true);
        BONDED.add(device);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(BONDED);
        return device;
    }

    /** The main screen opened on its device tab, as the "index" extra asks. */
    static MainActivity deviceTab(Application app) throws Exception {
        BONDED.clear();
        AppState.userIdText = "";
        AppState.userToken = "";
        AppHost.signInstalledPackages(app);
        AppHost.grantInstallPermissions(app);
        Intent intent = new Intent(app, MainActivity.class).putExtra("index", 1).putExtra("isindex", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main;
    }

    /** A pad pairs and its input profile connects: the broadcast the system sends. */
    static void padConnects(Application app, String address, String name) {
        app.sendBroadcast(new Intent("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, connect(address, name))
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @After
    public void forgetThePad() {
        BONDED.clear();
        AppState.userIdText = "";
        AppState.userToken = "";
    }

    @Test
    public void connectedPadShowsOnTheDeviceCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = deviceTab(app);
        padConnects(app, "00:11:22:33:44:55", "BTP-2585N2S");

        assertEquals("BTP-2585N2S", AppState.userIdText);
        TextView name = main.findViewById(R.id.device_mgr_handle_name);
        assertTrue(name.isShown());
        assertEquals("北通手柄", name.getText().toString());
    }

    /** Job E.18: the card's upgrade icon opens the firmware update for the pad's model and chip. */
    @Test
    public void upgradeIconOpensTheUpdateForThePadsChip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = deviceTab(app);
        padConnects(app, "00:11:22:33:44:66", "BTP-BD3NH");
        GattManager.chipNumber = "01";
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main screen opened on its own
        }
        main.findViewById(R.id.device_mgr_upgrade_img).performClick();
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals(FirmwareUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("newp1", update.getStringExtra("handlerType"));
        GattManager.chipNumber = "03";
        main.findViewById(R.id.device_mgr_upgrade_img).performClick();
        assertEquals("p1", shadowOf(app).getNextStartedActivity().getStringExtra("handlerType"));
    }

    /** A game in the tab's list (LocalGameAdapter's row) is one line: its icon, name and mode beside the Open button. */
    @Test
    public void myGamesRowIsOneLineWithItsOpenButton() {
        GameInfoList game = new GameInfoList();
        game.setPackname("com.example.skyracer");
        game.setGamename("Sky Racer");
        LocalGameItem row = new LocalGameItem(Robolectric.buildActivity(Activity.class).setup().get());
        row.setData(game);
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        TextView open = row.findViewById(R.id.btn_open);
        assertTrue(open.getText().length() > 0 && row.getMeasuredHeight() <= 96 * row.getResources().getDisplayMetrics().density);
    }

    /** Switching to another pad: the old link's drop, heard after the new link began, leaves the new link in place. */
    @Test
    public void oldLinksLateDropKeepsTheNewLink() {
        GattManager pads = GattManager.getInstance();
        pads.initAdapter();
        pads.connectGatt("00:11:22:33:44:77");
        BluetoothGatt old = pads.gatt;
        pads.connectToAddress("00:11:22:33:44:88");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        BluetoothGatt now = pads.gatt;
        shadowOf(old).getGattCallback().onConnectionStateChange(old, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertSame(now, pads.gatt);
    }

    /** Another pad's link asked for while the last pad's is still connecting: the last one's client is closed. */
    @Test
    public void stillConnectingLinkIsClosedForTheNext() {
        FwTouchBleManager.getInstance().requestConnect("00:11:22:33:44:99");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        BluetoothGatt old = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:99")).getBluetoothGatts().get(0);
        FwTouchBleManager.getInstance().requestConnect("00:11:22:33:44:AA");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shadowOf(old).isClosed());
    }
}
