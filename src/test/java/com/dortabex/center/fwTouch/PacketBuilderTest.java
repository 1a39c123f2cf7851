package com.dortabex.center.fwTouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import com.dortabex.center.application.AppState;
import com.dortabex.center.fwTouch.handle.TouchEventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
}
