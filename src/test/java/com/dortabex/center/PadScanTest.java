package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.dortabex.center.application.AppState;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.gatt.BleScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;

/** Job A.2: the connect page scans for the chosen model, connects a pad that is near, or says none was found. */
@RunWith(RobolectricTestRunner.class)
public class PadScanTest extends LiveBackend {

    @Before
    public void phoneReady() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * The scan page as the add-device page opens it for the first model the backend offers: the device tab loads
     * the models, its "add" opens the page, and the model's row opens the scan.
     */
    private static SubActivity openScan() throws Exception {
        return scanPage().get();
    }

    private static ActivityController<SubActivity> scanPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = LiveBackend.openMain(new Intent().putExtra("index", 1).putExtra("isindex", true)).get();
        LiveBackend.waitFor(() -> AppState.handleInfoList != null && main.findViewById(R.id.device_manager_add) != null);
        // what the main screen opened on its own
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.device_manager_add).performClick();
        SubActivity add = Robolectric.buildActivity(SubActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        LiveBackend.phone(add.findViewById(R.id.rvBaseRecycler));
        add.findViewById(R.id.blue_layout).performClick();
        Intent scan = shadowOf(add).getNextStartedActivity();
        assertEquals(4118, scan.getIntExtra("fragment_type", 0));
        return Robolectric.buildActivity(SubActivity.class, scan).setup();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The system reports an advertisement that the running scan found. */
    private static void advertises(String address, String name, int rssi) {
        BluetoothDevice pad = ShadowBluetoothDevice.newInstance(address);
        shadowOf(pad).setName(name);
        ScanResult result = new ScanResult(pad, ScanRecord.parseFromBytes(new byte[] {2, 1, 6}), rssi, System.nanoTime());
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        idle(1100);
    }

    /** Leaving the page before its scan has begun: none begins while away, and coming back starts it. */
    @Test
    public void leavingAtOnceScansOnlyOnReturn() throws Exception {
        ActivityController<SubActivity> page = scanPage();
        page.pause();
        idle(1100);
        assertFalse(BleScanner.getInstance().isScanning());
        page.resume();
        idle(1100);
        assertTrue(BleScanner.getInstance().isScanning());
    }

    @Test
    public void farOffOrOtherModelsAreNotConnected() throws Exception {
        openScan();
        idle(1100);
        // the chosen model, but some 35 m away (the limit is 15)
        advertises("00:11:22:33:44:89", "BEITONG 2585NS BFM", -90);
        // a known pad of another model, close by
        advertises("00:11:22:33:44:90", "BETOP T6", -60);
        assertTrue(BleScanner.getInstance().isScanning());
        advertises("00:11:22:33:44:91", "BEITONG 2585NS BFM", -62);
        assertFalse(BleScanner.getInstance().isScanning());
    }

    @Test
    public void padInRangeIsConnectedAndNoneFoundIsSaid() throws Exception {
        SubActivity page = openScan();
        idle(1100);
        assertTrue(BleScanner.getInstance().isScanning());
        // the pad advertises nearby (about one metre: rssi -60)
        advertises("00:11:22:33:44:88", "BEITONG 2585NS BFM", -60);
        // the scan stops for the connection, and no failure shows
        assertFalse(BleScanner.getInstance().isScanning());
        idle(2000);
        assertTrue(page.findViewById(R.id.scanning_layout).isShown());
        page.finish();

        // nothing in range within the 15 s: the page says so and offers a retry
        SubActivity again = openScan();
        idle(1100);
        assertTrue(BleScanner.getInstance().isScanning());
        idle(15000);
        assertTrue(again.findViewById(R.id.scan_fail_layout).isShown());
        assertEquals("未发现外设", ((TextView) again.findViewById(R.id.tv_fail_title)).getText().toString());
        // a retry scans again, and the failure goes away with its layout
        again.findViewById(R.id.btn_retry).performClick();
        idle(1100);
        assertTrue(again.findViewById(R.id.scanning_layout).isShown());
        assertFalse(again.findViewById(R.id.tv_fail_title).isShown());
    }
}
