package com.dortabex.center.fwTouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;
import android.view.MotionEvent;

import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.fwTouch.ble.GattConnector;
import com.dortabex.center.fwTouch.handle.TouchEventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job C.15: the firmware-touch frame the pad gets every 12 ms (0x46, pressed-slot mask, 8 slots of x, y in 0-4096). */
@RunWith(RobolectricTestRunner.class)
public class PacketBuilderTest {

    @Test
    public void pressedSlotsAreRotatedToThePanelAndScaledTo4096() {
        // a 2400 x 1080 screen held in landscape, as InjectGameManager.initScale records it
        AppState.screenLongSide = 2400;
        AppState.screenShortSide = 1080;
        TouchSlots slots = new TouchSlots();
        PacketBuilder frame = new PacketBuilder(slots);
        slots.resetSlots(); // as FwTouchExecutor starts
        slots.pressSlot(0, 1200, 540);   // the middle of the screen
        slots.pressSlot(3, 2400, 0);     // the top right corner
        slots.pressSlot(5, 600, 270);
        slots.updateSlot(5, 1, 600, 270); // released
        byte[] expected = new byte[34];
        expected[0] = 0x46;
        expected[1] = 0b1001;
        // x on the panel is 1080 - y, y on the panel is x, each low byte first; a free or
        // released slot holds (0, 0), which is (4096, 0) on the panel
        for (int slot = 0; slot < 8; slot++) {
            expected[3 + slot * 4] = 0x10;
        }
        expected[3] = 0x08;
        expected[5] = 0x08;
        expected[17] = 0x10;
        assertArrayEquals(expected, frame.build());
    }

    @Test
    public void aQuickSecondTapIsNotReleasedByTheFirstTapsLateUp() {
        TouchEventDispatcher keys = new TouchEventDispatcher();
        List<Integer> sent = new ArrayList<>();
        keys.setListener((keyCode, action, x, y) -> sent.add(action));
        // a tap shorter than 50 ms, whose UP is held back, then the key pressed again and held
        keys.dispatch(7, MotionEvent.ACTION_DOWN, 100, 100);
        keys.dispatch(7, MotionEvent.ACTION_UP, 100, 100);
        keys.dispatch(7, MotionEvent.ACTION_DOWN, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN), sent);
    }

    /** Two answers of the pad that arrive while the app's background thread is busy each reach the handler. */
    @Test
    public void quickAnswersOfThePadEachArrive() throws Exception {
        List<byte[]> received = new ArrayList<>();
        BluetoothGatt client = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:BB"));
        BluetoothGattCharacteristic answers = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        GattConnector link = new GattConnector() {
            {
                gatt = client;
                notifyCharacteristic = answers;
            }
            @Override protected void onDataReceived(BluetoothDevice device, byte[] data) { received.add(data); }
            @Override protected void onCharacteristicWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) { }
            @Override protected void onConnected(String deviceAddress, String deviceName) { }
            @Override protected void onDisconnected(String deviceAddress, String deviceName) { }
        };
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        ZApplication.runLowPriority(() -> { try { busy.await(); } catch (InterruptedException e) { } });
        answers.setValue(new byte[] {1});
        link.onCharacteristicChanged(client, answers);
        answers.setValue(new byte[] {2});
        link.onCharacteristicChanged(client, answers);
        busy.countDown();
        ZApplication.runLowPriority(done::countDown);
        done.await(5, TimeUnit.SECONDS);
        assertEquals("[1][2]", Arrays.toString(received.get(0)) + Arrays.toString(received.get(1)));
    }
}
