package com.dortabex.center.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.DeviceInfo;
import com.dortabex.center.bean.HandleInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** Job A.4: the key test page lights the on-screen key, pad and trigger the pad reports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyCheckTest {

    @After
    public void forgetThePad() {
        AppState.userIdText = "";
        DeviceInfo.subClass = 0;
    }

    private static CheckHandlerActivity open(String pad) {
        AppState.userIdText = pad;
        return Robolectric.buildActivity(CheckHandlerActivity.class).setup().get();
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        view.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 60, 60);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static KeyEvent key(int action, int code) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, action, code, 0, 0, 1, 0, 0, InputDevice.SOURCE_GAMEPAD);
    }

    /** A joystick report with the hat and the triggers at these values. */
    private static MotionEvent stick(float hatX, float brake) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_HAT_X, hatX);
        coords.setAxisValue(MotionEvent.AXIS_BRAKE, brake);
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
                0, 0, 1, 1, 1, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    @Test
    public void pressedKeysHatAndTriggerLightUp() {
        CheckHandlerActivity page = open("BTP-2585N2S");
        View a = page.findViewById(R.id.key_a);
        View dpad = page.findViewById(R.id.key_dpad);
        View lt = page.findViewById(R.id.key_lt);
        // each lies where the page shows it, not pushed below the screen by the views before it
        for (View key : new View[] {a, dpad, lt}) {
            assertTrue(key.getGlobalVisibleRect(new Rect()));
        }
        Bitmap aIdle = draw(a);
        Bitmap dpadIdle = draw(dpad);
        Bitmap ltIdle = draw(lt);

        assertTrue(page.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        assertFalse(draw(a).sameAs(aIdle));
        page.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        assertTrue(draw(a).sameAs(aIdle));

        assertTrue(page.dispatchGenericMotionEvent(stick(1, 0.5f)));
        assertFalse(draw(dpad).sameAs(dpadIdle));
        assertFalse(draw(lt).sameAs(ltIdle));
        page.dispatchGenericMotionEvent(stick(0, 0.4f));
        assertTrue(draw(dpad).sameAs(dpadIdle));
        assertTrue(draw(lt).sameAs(ltIdle));
    }

    /**
     * The PC mode's key test (a T9's button remap page, and the PC check page) shows its keys on the screen and lights
     * them; the remap page's bar offers back and restore.
     */
    @Test
    public void pcModeKeysShowAndLightUp() {
        AppState.userIdText = "BTP-T9";
        for (Activity page : new Activity[] {
                Robolectric.buildActivity(PCHandlerCustomActivity.class).setup().get(),
                Robolectric.buildActivity(CheckPCHandlerActivity.class).setup().get()}) {
            for (int id : new int[] {R.id.key_a, R.id.key_m2, R.id.rocker_r}) {
                assertTrue(page.findViewById(id).getGlobalVisibleRect(new Rect()));
            }
            if (page instanceof PCHandlerCustomActivity) {
                // its bar's back and restore have their words
                for (int id : new int[] {R.id.novice_back, R.id.custom_restore}) {
                    assertTrue(((TextView) page.findViewById(id)).getText().length() > 0);
                }
            }
            Bitmap m2Idle = draw(page.findViewById(R.id.key_m2));
            assertTrue(page.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, 199)));
            assertFalse(draw(page.findViewById(R.id.key_m2)).sameAs(m2Idle));
        }
    }

    /**
     * Each model gets its own layout, and in each the face and shoulder keys reach a view that lights
     * (the one-hand G1, G2, H1 and T1 have only the left half: shoulder, trigger and stick).
     */
    @Test
    public void everyModelsLayoutTakesItsKeys() {
        String[][] pads = {{"BETOP W1 BFM", "0"}, {"BTP-H2", "0"}, {"BTP-H2", "11"}, {"BTP-G1", "0"},
                {"BTP-H1", "0"}, {"BTP-T1", "0"}, {"BTP-BD3IN", "0"}, {"BTP-G2", "0"}, {"BTP-G2", "3"},
                {"BTP-G3", "0"}, {"BTP-G3", "2"}, {"BTP-2585N2S", "0"}};
        int[] keys = {KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_X,
                KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1};
        int[] leftHalf = {KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_THUMBL};
        for (String[] pad : pads) {
            DeviceInfo.subClass = Integer.parseInt(pad[1]);
            CheckHandlerActivity page = open(pad[0]);
            for (int code : pad[0].matches("BTP-([GHT]1|G2)") ? leftHalf : keys) {
                assertEquals(pad[0] + "/" + pad[1] + " key " + KeyEvent.keyCodeToString(code), true,
                        page.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, code)));
                page.dispatchKeyEvent(key(KeyEvent.ACTION_UP, code));
            }
        }
    }

    /** The PC check page's calibration button opens its popup while the pad list has not come yet. */
    @Test
    public void calibrationOpensWhileThePadListIsStillEmpty() {
        AppState.userIdText = "BTP-T9";
        List<HandleInfo> pads = AppState.handleInfoList;
        AppState.handleInfoList = new ArrayList<>();
        try {
            Activity page = Robolectric.buildActivity(CheckPCHandlerActivity.class).setup().get();
            page.findViewById(R.id.handle_check_calibration).performClick();
            assertNotNull(Shadows.shadowOf(page.getApplication()).getLatestPopupWindow());
        } finally {
            AppState.handleInfoList = pads;
        }
    }
}
