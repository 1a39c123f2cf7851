package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.dortabex.center.ui.activity.SubActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import java.time.Duration;

/**
 * A pad's firmware upgrade, as the pad's details page opens it: the guided page finds the pad in its upgrade
 * mode, takes the seed's image from the backend and sends it to the pad over Bluetooth LE with progress to the
 * end; the pad acknowledges each block with what it received and restarts with the image's version.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest extends LiveBackend {

    @Test
    public void guidedUpgradeSendsTheSeedsImageToThePad() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Bundle args = new Bundle();
        args.putString("dev", "E2");
        SubActivity page = openPage(4208, new Intent().putExtra("args", args));
        TextView start = page.findViewById(R.id.btn_connect_dfu);
        // the button takes a press 2 s after the last
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        start.performClick();

        BluetoothDevice pad = adapter.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(pad).setName("BETOP E2 OTA");
        PadGatt gatt = new PadGatt(pad, "1.0.4");
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(pad, -60, gatt.advert());
        }
        waitFor(() -> "开始升级".equals(start.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        start.performClick();
        waitFor(() -> "E2 OTA 升级成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, ((ProgressBar) page.findViewById(R.id.progressBar)).getProgress());
        assertEquals("1.0.5", gatt.version());
    }
}
