package com.dortabex.center.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyMappingBean;
import com.dortabex.center.ui.manager.AdapterEventManager;
import com.dortabex.center.ui.manager.KeyMappingStore;
import com.dortabex.center.ui.widget.KeyAdapterView;

import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen overlay that shows the key layout for one package and lights up each on-screen key
 * while the matching gamepad input is held.
 */
public class FloatWindowActivity extends Activity implements View.OnClickListener {
    private KeyAdapterView keyAdapterView;
    /**
     * Static handle to the live instance. onCreate assigns it before createKeyAdapterView, which
     * passes it to KeyAdapterView as the context, so that order must stay.
     */
    public static Activity activeInstance;
    private String packageName;
    private RelativeLayout keyAdapterContainer;
    /**
     * Hat directions currently reported by dispatchGenericMotionEvent, keyed by the string form of
     * the key code. The D-pad key events only read this map and never write it.
     */
    private HashMap<String, Integer> pressedAxisKeys = new HashMap<>();

    /**
     * Last stick values seen. They start at 0, so the first nonzero stick reading always counts as
     * a change.
     */
    private float leftStickX, leftStickY, rightStickX, rightStickY;

    /**
     * Adds 200 to red, green and blue and leaves alpha as it is. A pixel of (50, 100, 150) becomes
     * (250, 255, 255), because the color filter clamps each channel to 255.
     */
    public final float[] highlightMatrix = {
            1.0f, 0.0f, 0.0f, 0.0f, 200f,
            0.0f, 1.0f, 0.0f, 0.0f, 200f,
            0.0f, 0.0f, 1.0f, 0.0f, 200f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
    };
    /**
     * Identity matrix. Applying it removes the highlight without changing the drawable.
     */
    public final float[] normalMatrix = {
            1.0f, 0.0f, 0.0f, 0.0f, 0f,
            0.0f, 1.0f, 0.0f, 0.0f, 0f,
            0.0f, 0.0f, 1.0f, 0.0f, 0f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
    };
    /**
     * Used as a set of held keys; each value equals its key. The delayed updates and the combo
     * checks read it.
     */
    private Map<Integer, Integer> pressedKeys = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A zero transition, so the overlay appears with no animation. onPause does the same for
        // the exit.
        overridePendingTransition(0, 0);
//      设置窗体是否全屏
        setFullscreen();

        // Window flags and system UI are set before the content view is inflated, so the first
        // layout already sees the full-screen window.
        hideSystemUi();


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_window);
        // Announces the overlay before any view is built. The two close paths send the matching
        // "adapterDismiss".
        AdapterEventManager.getInstance().notifyEvent("adapterShow");
        activeInstance = this;
        Intent intent = getIntent();
        // Without a packageName, createKeyAdapterView builds nothing and keyAdapterView stays
        // null.
        if (intent != null) packageName = intent.getExtras().getString("packageName");
        createKeyAdapterView();

    }

    private void setFullscreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void createKeyAdapterView() {
        if (packageName != null) {
            keyAdapterContainer = (RelativeLayout) findViewById(R.id.key_adapterview_container);
            keyAdapterView = new KeyAdapterView(activeInstance, packageName);
            keyAdapterContainer.addView(keyAdapterView);
            // The back control lives inside the inflated KeyAdapterView, not in this activity's
            // own layout.
            TextView textView = (TextView) keyAdapterView.findViewById(R.id.back);
            textView.setOnClickListener(this);
        }
    }

    /**
     * 实现按键点击事件
     * @param view 按键的view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Unsaved edits are written before the dismiss event is sent, so listeners of that
                // event already see the saved keys.
                if (keyAdapterView.dirty) {
                    keyAdapterView.saveTemplate();
                }
                AdapterEventManager.getInstance().notifyEvent("adapterDismiss");
                finish();
                // finish() only schedules destruction, so this still runs afterwards on the same
                // instance.
                restoreAdapterState();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the call in onCreate, so that leaving the overlay also has no animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the application drop its record of this activity.
        ZApplication.onActivityDestroyed(this);
    }

    /**
     * Decides from the stored mapping whether the setting key stays visible after closing. An
     * empty or null packageName changes nothing. A missing mapping, or one with the flag off,
     * hides it.
     */
    private void restoreAdapterState() {
        if (!TextUtils.isEmpty(packageName)) {
            KeyMappingBean keyMappingBean = KeyMappingStore.keyMappings.get(packageName);
            if (null != keyMappingBean && keyMappingBean.isAfterColseShowSettingKey()) {
                AdapterEventManager.getInstance().showSettingKey(keyMappingBean);
            } else {
                AdapterEventManager.getInstance().hideSettingKey();
            }
        }
    }

    /**
     * True when none of the codes that dispatchKeyEvent records for L1, L2, R1 and R2 is held.
     */
    private boolean isNoModifierPressed() {
        return !pressedKeys.containsKey(4101) &&
                !pressedKeys.containsKey(4102) &&
                !pressedKeys.containsKey(4114) &&
                !pressedKeys.containsKey(4103);
    }

    /**
     * True when none of the codes that dispatchKeyEvent records for A, B, X and Y is held.
     */
    private boolean isNoFaceButtonPressed() {
        return !pressedKeys.containsKey(4096) &&
                !pressedKeys.containsKey(4105) &&
                !pressedKeys.containsKey(4112) &&
                !pressedKeys.containsKey(4104);
    }

    /**
     * Updates a face-button view 100 ms later from the state at that moment, not from the state at
     * the event. The caller updates pressedKeys right after scheduling, and the delay lets that
     * change land first.
     */
    private void scheduleKeyViewUpdate(final ImageView view, final int keyCode, final float[] matrix) {
        ZApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Drops the highlight if the key has since been released, or if a shoulder key is
                // held, so the combo highlight shows instead. The matrix argument only matters
                // when the key is still held. If the fixed view is hidden, the view registered in
                // keyViews under the same code is used.
                if (!isNoModifierPressed() || !pressedKeys.containsKey(keyCode)) {
                    //取消按键高亮
                    if (view.getVisibility() == View.VISIBLE) applyColorMatrix(view, normalMatrix);
                    else applyColorMatrix(keyAdapterView.keyViews.get(keyCode), normalMatrix);
                } else {
                    if (view.getVisibility() == View.VISIBLE) applyColorMatrix(view, matrix);
                    else applyColorMatrix(keyAdapterView.keyViews.get(keyCode), matrix);
                }
            }
        }, 100);
    }

    /**
     * Same as scheduleKeyViewUpdate, but for shoulder keys. Here a held face button suppresses the
     * highlight.
     */
    private void scheduleGamepadViewUpdate(final ImageView view, final int keyCode, final float[] matrix) {

        ZApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isNoFaceButtonPressed() || !pressedKeys.containsKey(keyCode)) {
                    //取消按键高亮
                    if (view.getVisibility() == View.VISIBLE) applyColorMatrix(view, normalMatrix);
                    else applyColorMatrix(keyAdapterView.keyViews.get(keyCode), normalMatrix);
                } else {
                    if (view.getVisibility() == View.VISIBLE) applyColorMatrix(view, matrix);
                    else applyColorMatrix(keyAdapterView.keyViews.get(keyCode), matrix);
                }
            }
        }, 100);
    }

    /**
     * Handles every key event while the overlay is shown. Apart from the system keys listed at the
     * end, each event is consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When no KeyAdapterView was built, the field reads below throw NullPointerException. The
        // catch ends handling, and the event is still consumed.
        try {
            // Closes on release rather than press. The 100 ms delay lets the last highlight
            // updates run first. The close steps follow the same order as onClick.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_START && event.getAction() == KeyEvent.ACTION_UP) {
                ZApplication.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdapterEventManager.getInstance().notifyEvent("adapterDismiss");
                        finish();
                        restoreAdapterState();
                    }
                }, 100);
            }

            // The order is schedule first, then record. The delayed check reads pressedKeys after
            // this put, so a press that lasts over 100 ms stays lit.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A && event.getAction() == KeyEvent.ACTION_DOWN) {
                scheduleKeyViewUpdate(keyAdapterView.buttonA, 4096, highlightMatrix);
                pressedKeys.put(4096, 4096);

            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A && event.getAction() == KeyEvent.ACTION_UP) {
                scheduleKeyViewUpdate(keyAdapterView.buttonA, 4096, normalMatrix);
                // Removing the key makes the delayed check clear the highlight, whatever matrix
                // was passed.
                pressedKeys.remove(4096);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B && event.getAction() == KeyEvent.ACTION_DOWN) {
                scheduleKeyViewUpdate(keyAdapterView.buttonB, 4105, highlightMatrix);
                pressedKeys.put(4105, 4105);

            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B && event.getAction() == KeyEvent.ACTION_UP) {
                scheduleKeyViewUpdate(keyAdapterView.buttonB, 4105, normalMatrix);
                pressedKeys.remove(4105);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_X && event.getAction() == KeyEvent.ACTION_DOWN) {
                scheduleKeyViewUpdate(keyAdapterView.buttonX, 4112, highlightMatrix);
                pressedKeys.put(4112, 4112);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_X && event.getAction() == KeyEvent.ACTION_UP) {
                scheduleKeyViewUpdate(keyAdapterView.buttonX, 4112, normalMatrix);
                pressedKeys.remove(4112);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_Y && event.getAction() == KeyEvent.ACTION_DOWN) {
                scheduleKeyViewUpdate(keyAdapterView.buttonY, 4104, highlightMatrix);
                pressedKeys.put(4104, 4104);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_Y && event.getAction() == KeyEvent.ACTION_UP) {
                scheduleKeyViewUpdate(keyAdapterView.buttonY, 4104, normalMatrix);
                pressedKeys.remove(4104);
            }
            // Shoulder keys use scheduleGamepadViewUpdate, so they stay unlit while any face
            // button is held.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L1 && event.getAction() == KeyEvent.ACTION_DOWN) {
                scheduleGamepadViewUpdate(keyAdapterView.buttonL1, 4101, highlightMatrix);
                pressedKeys.put(4101, 4101);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L1 && event.getAction() == KeyEvent.ACTION_UP) {
                scheduleGamepadViewUpdate(keyAdapterView.buttonL1, 4101, normalMatrix);
                pressedKeys.remove(4101);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L2 && event.getAction() == KeyEvent.ACTION_DOWN) {
                scheduleGamepadViewUpdate(keyAdapterView.buttonL2, 4102, highlightMatrix);
                pressedKeys.put(4102, 4102);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L2 && event.getAction() == KeyEvent.ACTION_UP) {
                scheduleGamepadViewUpdate(keyAdapterView.buttonL2, 4102, normalMatrix);
                pressedKeys.remove(4102);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R1 && event.getAction() == KeyEvent.ACTION_DOWN) {
                scheduleGamepadViewUpdate(keyAdapterView.buttonR1, 4114, highlightMatrix);
                pressedKeys.put(4114, 4114);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R1 && event.getAction() == KeyEvent.ACTION_UP) {
                scheduleGamepadViewUpdate(keyAdapterView.buttonR1, 4114, normalMatrix);
                pressedKeys.remove(4114);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R2 && event.getAction() == KeyEvent.ACTION_DOWN) {
                scheduleGamepadViewUpdate(keyAdapterView.buttonR2, 4103, highlightMatrix);
                pressedKeys.put(4103, 4103);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R2 && event.getAction() == KeyEvent.ACTION_UP) {
                scheduleGamepadViewUpdate(keyAdapterView.buttonR2, 4103, normalMatrix);
                pressedKeys.remove(4103);
            }
            // D-pad keys are only lit when the hat axis already reports the same direction,
            // because pressedAxisKeys is filled from motion events. On release, the highlight is
            // cleared only once the hat no longer reports that direction.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (pressedAxisKeys.containsKey("4097")) {
                    if (keyAdapterView.dpadUp.getVisibility() == View.VISIBLE)
                        applyColorMatrix(keyAdapterView.dpadUp, highlightMatrix);
                    else applyColorMatrix(keyAdapterView.keyViews.get(4097), highlightMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_UP) {
                if (!pressedAxisKeys.containsKey("4097")) {
                    if (keyAdapterView.dpadUp.getVisibility() == View.VISIBLE)
                        applyColorMatrix(keyAdapterView.dpadUp, normalMatrix);
                    else applyColorMatrix(keyAdapterView.keyViews.get(4097), normalMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (pressedAxisKeys.containsKey("4099")) {
                    if (keyAdapterView.dpadDown.getVisibility() == View.VISIBLE)
                        applyColorMatrix(keyAdapterView.dpadDown, highlightMatrix);
                    else applyColorMatrix(keyAdapterView.keyViews.get(4099), highlightMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_UP) {
                if (!pressedAxisKeys.containsKey("4099")) {
                    if (keyAdapterView.dpadDown.getVisibility() == View.VISIBLE)
                        applyColorMatrix(keyAdapterView.dpadDown, normalMatrix);
                    else applyColorMatrix(keyAdapterView.keyViews.get(4099), normalMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (pressedAxisKeys.containsKey("4098")) {
                    if (keyAdapterView.dpadLeft.getVisibility() == View.VISIBLE)
                        applyColorMatrix(keyAdapterView.dpadLeft, highlightMatrix);
                    else applyColorMatrix(keyAdapterView.keyViews.get(4098), highlightMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_UP) {
                if (!pressedAxisKeys.containsKey("4098")) {
                    if (keyAdapterView.dpadLeft.getVisibility() == View.VISIBLE)
                        applyColorMatrix(keyAdapterView.dpadLeft, normalMatrix);
                    else applyColorMatrix(keyAdapterView.keyViews.get(4098), normalMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (pressedAxisKeys.containsKey("4100")) {
                    if (keyAdapterView.dpadRight.getVisibility() == View.VISIBLE)
                        applyColorMatrix(keyAdapterView.dpadRight, highlightMatrix);
                    else applyColorMatrix(keyAdapterView.keyViews.get(4100), highlightMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_UP) {
                if (!pressedAxisKeys.containsKey("4100")) {
                    if (keyAdapterView.dpadRight.getVisibility() == View.VISIBLE)
                        applyColorMatrix(keyAdapterView.dpadRight, normalMatrix);
                    else applyColorMatrix(keyAdapterView.keyViews.get(4100), normalMatrix);
                }
            }
            // Select and the stick clicks are highlighted at once, with no delay and no held-key
            // tracking.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyAdapterView.buttonSelect.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.buttonSelect, highlightMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4119), highlightMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT && event.getAction() == KeyEvent.ACTION_UP) {
                if (keyAdapterView.buttonSelect.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.buttonSelect, normalMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4119), normalMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_THUMBL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyAdapterView.buttonThumbL.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.buttonThumbL, highlightMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4117), highlightMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_THUMBL && event.getAction() == KeyEvent.ACTION_UP) {
                if (keyAdapterView.buttonThumbL.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.buttonThumbL, normalMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4117), normalMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_THUMBR && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyAdapterView.buttonThumbR.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.buttonThumbR, highlightMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4118), highlightMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_THUMBR && event.getAction() == KeyEvent.ACTION_UP) {
                if (keyAdapterView.buttonThumbR.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.buttonThumbR, normalMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4118), normalMatrix);
                }
            }

            // The combo checks run on every key event, whatever key it carries. Each one lights
            // its combo view only while both keys are in pressedKeys, and resets it otherwise.
            if (pressedKeys.containsKey(4096) && pressedKeys.containsKey(4101)) {
                if (keyAdapterView.comboL1A.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboL1A, highlightMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4129), highlightMatrix);
                }
                // These resets reach only the views in keyViews. The fixed face and shoulder views
                // are cleared by their own delayed update, which sees the other key held.
                applyColorMatrix(keyAdapterView.keyViews.get(4096), normalMatrix);
                applyColorMatrix(keyAdapterView.keyViews.get(4101), normalMatrix);
            } else {
                if (keyAdapterView.comboL1A.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboL1A, normalMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4129), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4105) && pressedKeys.containsKey(4101)) {
                if (keyAdapterView.comboL1B.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboL1B, highlightMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4130), highlightMatrix);
                }
                applyColorMatrix(keyAdapterView.keyViews.get(4105), normalMatrix);
                applyColorMatrix(keyAdapterView.keyViews.get(4101), normalMatrix);
            } else {
                if (keyAdapterView.comboL1B.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboL1B, normalMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4130), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4112) && pressedKeys.containsKey(4101)) {
                if (keyAdapterView.comboL1X.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboL1X, highlightMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4131), highlightMatrix);
                }
                applyColorMatrix(keyAdapterView.keyViews.get(4112), normalMatrix);
                applyColorMatrix(keyAdapterView.keyViews.get(4101), normalMatrix);
            } else {
                if (keyAdapterView.comboL1X.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboL1X, normalMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4131), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4104) && pressedKeys.containsKey(4101)) {
                if (keyAdapterView.comboL1Y.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboL1Y, highlightMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4132), highlightMatrix);
                }
                applyColorMatrix(keyAdapterView.keyViews.get(4104), normalMatrix);
                applyColorMatrix(keyAdapterView.keyViews.get(4101), normalMatrix);
            } else {
                if (keyAdapterView.comboL1Y.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboL1Y, normalMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4132), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4096) && pressedKeys.containsKey(4102)) {
                if (keyAdapterView.comboL2A.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboL2A, highlightMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4133), highlightMatrix);
                }
                applyColorMatrix(keyAdapterView.keyViews.get(4096), normalMatrix);
                applyColorMatrix(keyAdapterView.keyViews.get(4102), normalMatrix);
            } else {
                if (keyAdapterView.comboL2A.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboL2A, normalMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4133), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4105) && pressedKeys.containsKey(4102)) {
                if (keyAdapterView.comboL2B.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboL2B, highlightMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4134), highlightMatrix);
                }
                applyColorMatrix(keyAdapterView.keyViews.get(4105), normalMatrix);
                applyColorMatrix(keyAdapterView.keyViews.get(4102), normalMatrix);
            } else {
                if (keyAdapterView.comboL2B.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboL2B, normalMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4134), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4112) && pressedKeys.containsKey(4102)) {
                if (keyAdapterView.comboL2X.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboL2X, highlightMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4135), highlightMatrix);
                }
                applyColorMatrix(keyAdapterView.keyViews.get(4112), normalMatrix);
                applyColorMatrix(keyAdapterView.keyViews.get(4102), normalMatrix);
            } else {
                if (keyAdapterView.comboL2X.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboL2X, normalMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4135), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4104) && pressedKeys.containsKey(4102)) {
                if (keyAdapterView.comboL2Y.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboL2Y, highlightMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4136), highlightMatrix);
                }
                applyColorMatrix(keyAdapterView.keyViews.get(4104), normalMatrix);
                applyColorMatrix(keyAdapterView.keyViews.get(4102), normalMatrix);
            } else {
                if (keyAdapterView.comboL2Y.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboL2Y, normalMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4136), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4096) && pressedKeys.containsKey(4114)) {
                if (keyAdapterView.comboR1A.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboR1A, highlightMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4137), highlightMatrix);
                }
                applyColorMatrix(keyAdapterView.keyViews.get(4096), normalMatrix);
                applyColorMatrix(keyAdapterView.keyViews.get(4114), normalMatrix);
            } else {
                if (keyAdapterView.comboR1A.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboR1A, normalMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4137), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4105) && pressedKeys.containsKey(4114)) {
                if (keyAdapterView.comboR1B.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboR1B, highlightMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4144), highlightMatrix);
                }
                applyColorMatrix(keyAdapterView.keyViews.get(4105), normalMatrix);
                applyColorMatrix(keyAdapterView.keyViews.get(4114), normalMatrix);
            } else {
                if (keyAdapterView.comboR1B.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboR1B, normalMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4144), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4112) && pressedKeys.containsKey(4114)) {
                if (keyAdapterView.comboR1X.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboR1X, highlightMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4145), highlightMatrix);
                }
                applyColorMatrix(keyAdapterView.keyViews.get(4112), normalMatrix);
                applyColorMatrix(keyAdapterView.keyViews.get(4114), normalMatrix);
            } else {
                if (keyAdapterView.comboR1X.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboR1X, normalMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4145), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4104) && pressedKeys.containsKey(4114)) {
                if (keyAdapterView.comboR1Y.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboR1Y, highlightMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4146), highlightMatrix);
                }
                applyColorMatrix(keyAdapterView.keyViews.get(4104), normalMatrix);
                applyColorMatrix(keyAdapterView.keyViews.get(4114), normalMatrix);
            } else {
                if (keyAdapterView.comboR1Y.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboR1Y, normalMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4146), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4096) && pressedKeys.containsKey(4103)) {
                if (keyAdapterView.comboR2A.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboR2A, highlightMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4147), highlightMatrix);
                }
                applyColorMatrix(keyAdapterView.keyViews.get(4096), normalMatrix);
                applyColorMatrix(keyAdapterView.keyViews.get(4103), normalMatrix);
            } else {
                if (keyAdapterView.comboR2A.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboR2A, normalMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4147), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4105) && pressedKeys.containsKey(4103)) {
                if (keyAdapterView.comboR2B.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboR2B, highlightMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4148), highlightMatrix);
                }
                applyColorMatrix(keyAdapterView.keyViews.get(4105), normalMatrix);
                applyColorMatrix(keyAdapterView.keyViews.get(4103), normalMatrix);
            } else {
                if (keyAdapterView.comboR2B.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboR2B, normalMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4148), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4112) && pressedKeys.containsKey(4103)) {
                if (keyAdapterView.comboR2X.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboR2X, highlightMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4149), highlightMatrix);
                }
                applyColorMatrix(keyAdapterView.keyViews.get(4112), normalMatrix);
                applyColorMatrix(keyAdapterView.keyViews.get(4103), normalMatrix);
            } else {
                if (keyAdapterView.comboR2X.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboR2X, normalMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4149), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4104) && pressedKeys.containsKey(4103)) {
                if (keyAdapterView.comboR2Y.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboR2Y, highlightMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4150), highlightMatrix);
                }
                applyColorMatrix(keyAdapterView.keyViews.get(4104), normalMatrix);
                applyColorMatrix(keyAdapterView.keyViews.get(4103), normalMatrix);
            } else {
                if (keyAdapterView.comboR2Y.getVisibility() == View.VISIBLE) {
                    applyColorMatrix(keyAdapterView.comboR2Y, normalMatrix);
                } else {
                    applyColorMatrix(keyAdapterView.keyViews.get(4150), normalMatrix);
                }
            }
            // Only these keys reach the default handling. Returning true for every other key keeps
            // gamepad input inside the overlay.
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_HOME || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ||
                    event.getKeyCode() == KeyEvent.KEYCODE_DEL || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return super.dispatchKeyEvent(event);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Reached for every other key, and also after a caught exception.
        return true;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Motion events update the hat state and stick highlights. They are then passed on, not
        // consumed.
        float hatX, hatY;
        hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);

        // Only an exact -1 or 1 counts as a held direction. Any other value, 0.5 for example,
        // clears it. All four entries are rewritten on every event, so a released hat clears
        // itself.
        if (Float.compare(hatX, -1.0f) == 0) {
            pressedAxisKeys.put("4098", 4098);
        } else {
            pressedAxisKeys.remove("4098");
        }
        if (Float.compare(hatX, 1.0f) == 0) {
            pressedAxisKeys.put("4100", 4100);
        } else {
            pressedAxisKeys.remove("4100");
        }
        if (Float.compare(hatY, -1.0f) == 0) {
            pressedAxisKeys.put("4097", 4097);
        } else {
            pressedAxisKeys.remove("4097");
        }
        if (Float.compare(hatY, 1.0f) == 0) {
            pressedAxisKeys.put("4099", 4099);
        } else {
            pressedAxisKeys.remove("4099");
        }

        //如果Stick的值发生了变化
        if (event.getAxisValue(MotionEvent.AXIS_X) != leftStickX || event.getAxisValue(MotionEvent.AXIS_Y) != leftStickY) {
            // Highlight changes run only when a stick value moved. The clear test (both axes under
            // 0.04) and the light test (either axis over 0.005) overlap. For x = 0.02 and y = 0,
            // both run, and the light wins because it comes second. Only readings with both axes
            // at 0.005 or less end unlit.
            leftStickX = event.getAxisValue(MotionEvent.AXIS_X);
            leftStickY = event.getAxisValue(MotionEvent.AXIS_Y);
            //当 摇杆的值=0的时候，取消高亮
            if (Math.abs(leftStickX) < 0.04 && Math.abs(leftStickY) < 0.04) {
                if (keyAdapterView.leftStick.getVisibility() == View.VISIBLE)
                    applyColorMatrix(keyAdapterView.leftStick, normalMatrix);
                else applyColorMatrix(keyAdapterView.keyViews.get(4113), normalMatrix);
            }
            //使用0.005作为阈值
            if (Math.abs(leftStickX) > 0.005 || Math.abs(leftStickY) > 0.005) {
                if (keyAdapterView.leftStick.getVisibility() == View.VISIBLE)
                    applyColorMatrix(keyAdapterView.leftStick, highlightMatrix);
                else applyColorMatrix(keyAdapterView.keyViews.get(4113), highlightMatrix);
            }
        }
        if (event.getAxisValue(MotionEvent.AXIS_Z) != rightStickX || event.getAxisValue(MotionEvent.AXIS_RZ) != rightStickY) {
            // Z and RZ serve as the right stick's X and Y here, with the same thresholds as the
            // left stick.
            rightStickX = event.getAxisValue(MotionEvent.AXIS_Z);
            rightStickY = event.getAxisValue(MotionEvent.AXIS_RZ);
            //当 摇杆的值=0的时候，取消高亮
            if (Math.abs(rightStickX) < 0.04 && Math.abs(rightStickY) < 0.04) {
                if (keyAdapterView.rightStick.getVisibility() == View.VISIBLE)
                    applyColorMatrix(keyAdapterView.rightStick, normalMatrix);
                else applyColorMatrix(keyAdapterView.keyViews.get(4120), normalMatrix);
            }
            //使用0.005作为阈值
            if (Math.abs(rightStickX) > 0.005 || Math.abs(rightStickY) > 0.005) {
                if (keyAdapterView.rightStick.getVisibility() == View.VISIBLE)
                    applyColorMatrix(keyAdapterView.rightStick, highlightMatrix);
                else applyColorMatrix(keyAdapterView.keyViews.get(4120), highlightMatrix);
            }
        }
        return super.dispatchGenericMotionEvent(event);
    }

    /**
     * 按键图标按下效果
     * @param view
     * @param matrix
     */
    private void applyColorMatrix(ImageView view, float[] matrix) {
        // keyViews.get can return null for an unregistered code. A null view is ignored.
        if (view != null) {
            view.setDrawingCacheEnabled(true);
            // The filter goes on both the image and its background, so a key drawn in either place
            // changes color.
            view.setColorFilter(new ColorMatrixColorFilter(matrix));
            if (view.getBackground() != null)
                view.getBackground().setColorFilter(new ColorMatrixColorFilter(matrix));
        }
    }

    /**
     * 重新获得焦点时再次隐藏系统UI
     * @param hasFocus 是否有焦点
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // System UI can come back when focus is lost, so it is hidden again on regaining focus,
        // but only on devices that have a navigation bar.
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && hasNavigationBar()) {
            hideSystemUi();
        }
    }

    /**
     * 隐藏虚拟导航按键
     */
    public void hideSystemUi() {
        // A different flag mask is used below SDK 19. The chosen value goes straight to
        // setSystemUiVisibility.
        int flags = android.os.Build.VERSION.SDK_INT < 19 ? 1799 : 5894;
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        if (android.os.Build.VERSION.SDK_INT >= 17)
            display.getRealMetrics(realMetrics);
        else
            display.getMetrics(realMetrics);
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * 判断设备是否有虚拟导航按键
     * @return 是否有
     */
    public boolean hasNavigationBar() {
        // Below SDK 17 there are no real metrics to compare with, so this always returns false
        // there.
        boolean hasNavBar = false;
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(metrics);

            // The real size is saved before getMetrics overwrites the same metrics object.
            int realHeight = metrics.heightPixels;
            int realWidth = metrics.widthPixels;
            display.getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            int usableWidth = metrics.widthPixels;

            // Any gap between the real and usable size counts as a navigation bar. A real
            // 1920x1080 screen with usable 1794x1080 differs by 126 pixels, so it returns true.
            if (realWidth - usableWidth > 0 || realHeight - usableHeight > 0) {
                hasNavBar = true;
            }
        }
        return hasNavBar;
    }
}
