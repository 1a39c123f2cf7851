package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortabex.center.application.AppState;
import com.dortabex.center.btImgUpd.common.ScanState;
import com.dortabex.center.btImgUpd.ui.BluetoothScanActivity;
import com.dortabex.center.btImgUpd.ui.ImageSelectActivity;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.widget.dialog.Kp50bHintPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;

/** Job A.7: the KP50's wallpaper setting shows its hint; the wallpaper sync finds the pad's NFC side by classic discovery, pairs it and opens the image picker. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperPairingTest extends LiveBackend {

    @Before
    @After
    public void noPad() {
        AppState.userIdText = "";
        AppState.userToken = "";
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The scan page, as the device card's "connect" under wallpaper sync opens it. */
    private static BluetoothScanActivity scanPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.signInstalledPackages(app);
        AppHost.grantInstallPermissions(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("index", 1).putExtra("isindex", true)).setup().get();
        idle(500);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main screen opened on its own
        }
        main.findViewById(R.id.device_mgr_wallpaper_settings_connect).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(BluetoothScanActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(BluetoothScanActivity.class, open).setup().get();
    }

    /** The system reports a device that discovery found; one that is asked to bond starts bonding. */
    private static BluetoothDevice found(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setCreatedBond(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle(10);
        return device;
    }

    private static void bondState(BluetoothDevice device, int previous, int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
        idle(10);
    }

    /** The hint, as the device card's wallpaper setting opens it, shows its words across the bottom; "I know" closes it. */
    @Test
    public void hintShowsItsWordsAndCloses() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Kp50bHintPopup hint = new Kp50bHintPopup(page, null);
        hint.showStep(1);
        hint.showAtBottom(page.getWindow().getDecorView());
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View sheet = LiveBackend.phone(window.getContentView());
        assertTrue(sheet.findViewById(R.id.kp50b_popup_title).getWidth() > 0 && LiveBackend.shows(sheet, page.getString(R.string.I_know)));
        sheet.findViewById(R.id.device_kp50B_popup_know).performClick();
        assertFalse(window.isShowing());
    }

    @Test
    public void padsNfcSideIsPairedAndTheImagePickerOpens() throws Exception {
        BluetoothScanActivity page = scanPage();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        found("00:11:22:33:44:01", "Buds");
        found("00:11:22:33:44:02", "BTP-KP50C");
        assertNull(shadowOf(page).getNextStartedActivity());
        BluetoothDevice pad = found("00:11:22:33:44:03", "BTP-KP50C NFC");
        bondState(pad, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
        bondState(pad, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED);
        assertEquals(ImageSelectActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("00:11:22:33:44:03", ScanState.deviceAddress);
        assertTrue(page.isFinishing());
    }

    @Test
    public void refusedPairingEndsThePageWithoutThePicker() throws Exception {
        BluetoothScanActivity page = scanPage();
        BluetoothDevice pad = found("00:11:22:33:44:04", "BTP-KP50C NFC");
        bondState(pad, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
        bondState(pad, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(page.isFinishing());
    }

    /** Discovery, stopped when the pad is found, does not start again while it bonds. */
    @Test
    public void discoveryStaysOffWhileThePadBonds() throws Exception {
        scanPage();
        BluetoothDevice pad = found("00:11:22:33:44:05", "BTP-KP50C NFC");
        bondState(pad, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
        idle(12000);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    /** Back on the scan page from another app, the page still hears what the discovery finds. */
    @Test
    public void scanBackFromAnotherAppStillFindsThePad() throws Exception {
        BluetoothScanActivity page = scanPage();
        Instrumentation phone = new Instrumentation();
        phone.callActivityOnStop(page);
        phone.callActivityOnRestart(page);
        found("00:11:22:33:44:06", "BTP-KP50C NFC");
        assertEquals("恭喜你找到设备！", ((TextView) page.findViewById(R.id.bluetoothStatusText)).getText().toString());
    }

    /** The image picker, opened before location is granted (it asks for it then), stays open while it checks the pad's link each second. */
    @Test
    public void imagePickerOpenedBeforeLocationIsGrantedStaysOpen() throws Exception {
        AppHost.grantInstallPermissions(RuntimeEnvironment.getApplication());
        ScanState.deviceAddress = "00:11:22:33:44:03";
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
        idle(2500);
        assertFalse(picker.isFinishing());
    }
}
