/*
 * Runs a full-screen activity that hosts a KeyAdapterView for the package named in the launch
 * intent and lights up that view's key icons as gamepad input arrives. Face and shoulder button
 * presses are tracked in pressedKeys, and the hat axes of motion events are tracked in
 * pressedAxisKeys. dispatchKeyEvent reads both maps, and uses VIEW_CODES to choose each key's
 * fixed panel icon or its placed icon, which it tints through applyColorMatrix. Face and shoulder
 * buttons are repainted after a 100 ms delay; two-button combinations, D-pad, clicks and sticks
 * are repainted at once. Leaving by the back view or by Start saves a changed template, sends a
 * dismiss action and finishes, then shows or hides the floating windows according to the package's
 * stored mapping.
 */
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
import android.util.SparseIntArray;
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
import com.dortabex.center.ui.floating.FloatWindowManager;
import com.dortabex.center.ui.inject.InjectActionManager;
import com.dortabex.center.ui.manager.KeyMappingStore;
import com.dortabex.center.ui.widget.DragView;
import com.dortabex.center.ui.widget.KeyAdapterView;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener only for the back view inside the key adapter view; a click on any
 * other id falls through the switch and does nothing.
 */
public class FloatWindowActivity extends Activity implements View.OnClickListener {
    /**
     * Created in createKeyAdapterView only when the intent carried a package name; otherwise it
     * stays null, and fixedKeyView and keyView cannot resolve any icon.
     */
    private KeyAdapterView keyAdapterView;
    /**
     * Static reference set in onCreate and passed as the context of the new KeyAdapterView; each
     * newly created instance overwrites it.
     */
    public static Activity activeInstance;
    /**
     * Package whose key mapping is edited; read from the launch intent's extras and used both to
     * build the view and to look up KeyMappingStore on exit.
     */
    private String packageName;
    /**
     * Layout container found by id; the key adapter view is added to it as a child.
     */
    private RelativeLayout keyAdapterContainer;
    /**
     * Hat directions currently held, keyed by the code as a string (for example "4097") with the
     * same code as value; rebuilt on every generic motion event and read by the D-pad key
     * handlers.
     */
    private HashMap<String, Integer> pressedAxisKeys = new HashMap<>();

    /**
     * Last axis values seen for each stick, starting at 0, so dispatchGenericMotionEvent repaints
     * a stick icon only when one of its two axes changed.
     */
    private float leftStickX, leftStickY, rightStickX, rightStickY;

    /**
     * Each color-matrix row computes a channel from [R, G, B, A, 1]; the fifth column adds 200 to
     * red, green and blue, so a channel of 100 becomes 300 and is clamped to 255, giving the
     * brightened pressed look while alpha is unchanged.
     */
    public final float[] highlightMatrix = {
            1.0f, 0.0f, 0.0f, 0.0f, 200f,
            0.0f, 1.0f, 0.0f, 0.0f, 200f,
            0.0f, 0.0f, 1.0f, 0.0f, 200f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
    };
    /**
     * Identity matrix: every channel maps to itself with zero offset, so applying it removes the
     * highlight.
     */
    public final float[] normalMatrix = {
            1.0f, 0.0f, 0.0f, 0.0f, 0f,
            0.0f, 1.0f, 0.0f, 0.0f, 0f,
            0.0f, 0.0f, 1.0f, 0.0f, 0f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
    };
    /**
     * Face and shoulder buttons currently held, each stored with itself as key and value so the
     * map works as a set; filled on ACTION_DOWN and cleared on ACTION_UP in dispatchKeyEvent.
     */
    private Map<Integer, Integer> pressedKeys = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Passing 0 for both animations makes the activity appear without a transition; the same
        // call in onPause removes the exit animation.
        overridePendingTransition(0, 0);
//      设置窗体是否全屏
        setFullscreen();

        // Both window setups run before super.onCreate and setContentView.
        hideSystemUi();


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_window);
        // Tells InjectActionManager that the adapter window is showing; both exit paths send the
        // matching "adapterWindowDismiss".
        InjectActionManager.getInstance().sendAction("adapterWindowShow");
        // Must be assigned before createKeyAdapterView, which passes activeInstance rather than
        // this as the view's context; reversing the two lines would hand the view a null or
        // earlier activity.
        activeInstance = this;
        Intent intent = getIntent();
        // Reads the "packageName" extra; when it is missing, packageName stays null and
        // createKeyAdapterView adds nothing to the layout.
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
            // The back TextView is looked up inside the new KeyAdapterView rather than in the
            // activity layout, so that view must supply the back id itself.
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
                // Only a template that the view marks as dirty is saved, so leaving without edits
                // writes nothing.
                if (keyAdapterView.dirty) {
                    keyAdapterView.saveTemplate();
                }
                InjectActionManager.getInstance().sendAction("adapterWindowDismiss");
                finish();
                // Runs after finish has been requested, so the floating windows are shown or
                // hidden while this activity is closing.
                restoreAdapterState();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZApplication.onActivityDestroyed(this);
    }

    private void restoreAdapterState() {
        // With an empty or null package, nothing is shown or hidden and the floating windows stay
        // as they were.
        if (!TextUtils.isEmpty(packageName)) {
            KeyMappingBean keyMappingBean = KeyMappingStore.keyMappings.get(packageName);
            // A missing mapping is handled like a mapping whose flag is off, and both hide every
            // floating window; only a stored mapping with isAfterColseShowSettingKey set brings
            // back the suspending ball.
            if (null != keyMappingBean && keyMappingBean.isAfterColseShowSettingKey()) {
                FloatWindowManager.getInstance().showSuspendingBall(true);
            } else {
                FloatWindowManager.getInstance().hideAll();
            }
        }
    }

    private boolean isNoModifierPressed() {
        // True when none of the four shoulder codes 4101, 4102, 4114 and 4103 (L1, L2, R1 and R2
        // in dispatchKeyEvent) is held; face-button repaints use it so that they stay unlit during
        // a combination.
        return !pressedKeys.containsKey(4101) &&
                !pressedKeys.containsKey(4102) &&
                !pressedKeys.containsKey(4114) &&
                !pressedKeys.containsKey(4103);
    }

    private boolean isNoFaceButtonPressed() {
        // Mirror of isNoModifierPressed for the four face codes 4096, 4105, 4112 and 4104 (A, B, X
        // and Y); shoulder-button repaints use it.
        return !pressedKeys.containsKey(4096) &&
                !pressedKeys.containsKey(4105) &&
                !pressedKeys.containsKey(4112) &&
                !pressedKeys.containsKey(4104);
    }

    /**
     * Delays a face button's repaint by 100 ms. The caller updates pressedKeys right after
     * scheduling, so the runnable sees the map after that change. The matrix argument is applied
     * only if the key is still held and no shoulder button is held; otherwise the icon is set to
     * normal. Example: pressing A while L1 is held gives normal, which leaves the A+L1 combination
     * icon as the only lit one.
     */
    private void scheduleKeyViewUpdate(final ImageView view, final int keyCode, final float[] matrix) {
        ZApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the fixed panel icon is hidden, the placed icon is painted instead; keyView
                // may return null, and applyColorMatrix ignores null.
                if (!isNoModifierPressed() || !pressedKeys.containsKey(keyCode)) {
                    //取消按键高亮
                    if (view.getVisibility() == View.VISIBLE) applyColorMatrix(view, normalMatrix);
                    else applyColorMatrix(keyView(keyCode), normalMatrix);
                } else {
                    if (view.getVisibility() == View.VISIBLE) applyColorMatrix(view, matrix);
                    else applyColorMatrix(keyView(keyCode), matrix);
                }
            }
        }, 100);
    }

    /**
     * Same delayed repaint for shoulder buttons, but blocked by any held face button instead of
     * any held shoulder button, so a shoulder icon stays lit only when it is pressed without A, B,
     * X or Y.
     */
    private void scheduleGamepadViewUpdate(final ImageView view, final int keyCode, final float[] matrix) {

        ZApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isNoFaceButtonPressed() || !pressedKeys.containsKey(keyCode)) {
                    //取消按键高亮
                    if (view.getVisibility() == View.VISIBLE) applyColorMatrix(view, normalMatrix);
                    else applyColorMatrix(keyView(keyCode), normalMatrix);
                } else {
                    if (view.getVisibility() == View.VISIBLE) applyColorMatrix(view, matrix);
                    else applyColorMatrix(keyView(keyCode), matrix);
                }
            }
        }, 100);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every check below is evaluated for each key event. If a lookup yields a null icon,
        // getVisibility throws; the catch logs the exception and skips the remaining checks for
        // that event.
        try {
            // Start acts as the exit key on release. After 100 ms it runs the same save, dismiss,
            // finish and restore steps as the back view's click, and here it also checks
            // keyAdapterView for null.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_START && event.getAction() == KeyEvent.ACTION_UP) {
                // Posted rather than run inline; the runnable reads keyAdapterView and its dirty
                // flag when it fires, not when Start is released.
                ZApplication.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (keyAdapterView != null && keyAdapterView.dirty) {
                            keyAdapterView.saveTemplate();
                        }
                        InjectActionManager.getInstance().sendAction("adapterWindowDismiss");
                        finish();
                        restoreAdapterState();
                    }
                }, 100);
            }

            // For each face button the repaint is scheduled first and pressedKeys is updated
            // second, and the 100 ms delay means the runnable still sees the update. A down event
            // schedules highlightMatrix and an up event schedules normalMatrix.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A && event.getAction() == KeyEvent.ACTION_DOWN) {
                scheduleKeyViewUpdate(fixedKeyView(4096), 4096, highlightMatrix);
                pressedKeys.put(4096, 4096);

            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A && event.getAction() == KeyEvent.ACTION_UP) {
                scheduleKeyViewUpdate(fixedKeyView(4096), 4096, normalMatrix);
                pressedKeys.remove(4096);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B && event.getAction() == KeyEvent.ACTION_DOWN) {
                scheduleKeyViewUpdate(fixedKeyView(4105), 4105, highlightMatrix);
                pressedKeys.put(4105, 4105);

            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B && event.getAction() == KeyEvent.ACTION_UP) {
                scheduleKeyViewUpdate(fixedKeyView(4105), 4105, normalMatrix);
                pressedKeys.remove(4105);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_X && event.getAction() == KeyEvent.ACTION_DOWN) {
                scheduleKeyViewUpdate(fixedKeyView(4112), 4112, highlightMatrix);
                pressedKeys.put(4112, 4112);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_X && event.getAction() == KeyEvent.ACTION_UP) {
                scheduleKeyViewUpdate(fixedKeyView(4112), 4112, normalMatrix);
                pressedKeys.remove(4112);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_Y && event.getAction() == KeyEvent.ACTION_DOWN) {
                scheduleKeyViewUpdate(fixedKeyView(4104), 4104, highlightMatrix);
                pressedKeys.put(4104, 4104);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_Y && event.getAction() == KeyEvent.ACTION_UP) {
                scheduleKeyViewUpdate(fixedKeyView(4104), 4104, normalMatrix);
                pressedKeys.remove(4104);
            }
            // Shoulder buttons follow the same pattern but go through scheduleGamepadViewUpdate,
            // so whether they end up lit depends on the face buttons.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L1 && event.getAction() == KeyEvent.ACTION_DOWN) {
                scheduleGamepadViewUpdate(fixedKeyView(4101), 4101, highlightMatrix);
                pressedKeys.put(4101, 4101);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L1 && event.getAction() == KeyEvent.ACTION_UP) {
                scheduleGamepadViewUpdate(fixedKeyView(4101), 4101, normalMatrix);
                pressedKeys.remove(4101);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L2 && event.getAction() == KeyEvent.ACTION_DOWN) {
                scheduleGamepadViewUpdate(fixedKeyView(4102), 4102, highlightMatrix);
                pressedKeys.put(4102, 4102);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L2 && event.getAction() == KeyEvent.ACTION_UP) {
                scheduleGamepadViewUpdate(fixedKeyView(4102), 4102, normalMatrix);
                pressedKeys.remove(4102);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R1 && event.getAction() == KeyEvent.ACTION_DOWN) {
                scheduleGamepadViewUpdate(fixedKeyView(4114), 4114, highlightMatrix);
                pressedKeys.put(4114, 4114);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R1 && event.getAction() == KeyEvent.ACTION_UP) {
                scheduleGamepadViewUpdate(fixedKeyView(4114), 4114, normalMatrix);
                pressedKeys.remove(4114);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R2 && event.getAction() == KeyEvent.ACTION_DOWN) {
                scheduleGamepadViewUpdate(fixedKeyView(4103), 4103, highlightMatrix);
                pressedKeys.put(4103, 4103);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R2 && event.getAction() == KeyEvent.ACTION_UP) {
                scheduleGamepadViewUpdate(fixedKeyView(4103), 4103, normalMatrix);
                pressedKeys.remove(4103);
            }
            // D-pad key events light a direction only if the last motion event recorded it in
            // pressedAxisKeys. Example: a hat Y of -1 stores "4097", so a following DPAD_UP down
            // highlights icon 4097; if the hat had not reported that direction, the down event
            // changes nothing.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (pressedAxisKeys.containsKey("4097")) {
                    if (fixedKeyView(4097).getVisibility() == View.VISIBLE)
                        applyColorMatrix(fixedKeyView(4097), highlightMatrix);
                    else applyColorMatrix(keyView(4097), highlightMatrix);
                }
            }
            // The release is ignored while the hat still reports the direction, so the icon stays
            // lit if the key up arrives before the motion event that releases the axis.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_UP) {
                if (!pressedAxisKeys.containsKey("4097")) {
                    if (fixedKeyView(4097).getVisibility() == View.VISIBLE)
                        applyColorMatrix(fixedKeyView(4097), normalMatrix);
                    else applyColorMatrix(keyView(4097), normalMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (pressedAxisKeys.containsKey("4099")) {
                    if (fixedKeyView(4099).getVisibility() == View.VISIBLE)
                        applyColorMatrix(fixedKeyView(4099), highlightMatrix);
                    else applyColorMatrix(keyView(4099), highlightMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_UP) {
                if (!pressedAxisKeys.containsKey("4099")) {
                    if (fixedKeyView(4099).getVisibility() == View.VISIBLE)
                        applyColorMatrix(fixedKeyView(4099), normalMatrix);
                    else applyColorMatrix(keyView(4099), normalMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (pressedAxisKeys.containsKey("4098")) {
                    if (fixedKeyView(4098).getVisibility() == View.VISIBLE)
                        applyColorMatrix(fixedKeyView(4098), highlightMatrix);
                    else applyColorMatrix(keyView(4098), highlightMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_UP) {
                if (!pressedAxisKeys.containsKey("4098")) {
                    if (fixedKeyView(4098).getVisibility() == View.VISIBLE)
                        applyColorMatrix(fixedKeyView(4098), normalMatrix);
                    else applyColorMatrix(keyView(4098), normalMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (pressedAxisKeys.containsKey("4100")) {
                    if (fixedKeyView(4100).getVisibility() == View.VISIBLE)
                        applyColorMatrix(fixedKeyView(4100), highlightMatrix);
                    else applyColorMatrix(keyView(4100), highlightMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_UP) {
                if (!pressedAxisKeys.containsKey("4100")) {
                    if (fixedKeyView(4100).getVisibility() == View.VISIBLE)
                        applyColorMatrix(fixedKeyView(4100), normalMatrix);
                    else applyColorMatrix(keyView(4100), normalMatrix);
                }
            }
            // Select and both stick clicks are painted at once on down and up, with no pressedKeys
            // tracking and no combination checks.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (fixedKeyView(4119).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4119), highlightMatrix);
                } else {
                    applyColorMatrix(keyView(4119), highlightMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT && event.getAction() == KeyEvent.ACTION_UP) {
                if (fixedKeyView(4119).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4119), normalMatrix);
                } else {
                    applyColorMatrix(keyView(4119), normalMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_THUMBL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (fixedKeyView(4117).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4117), highlightMatrix);
                } else {
                    applyColorMatrix(keyView(4117), highlightMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_THUMBL && event.getAction() == KeyEvent.ACTION_UP) {
                if (fixedKeyView(4117).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4117), normalMatrix);
                } else {
                    applyColorMatrix(keyView(4117), normalMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_THUMBR && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (fixedKeyView(4118).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4118), highlightMatrix);
                } else {
                    applyColorMatrix(keyView(4118), highlightMatrix);
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_THUMBR && event.getAction() == KeyEvent.ACTION_UP) {
                if (fixedKeyView(4118).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4118), normalMatrix);
                } else {
                    applyColorMatrix(keyView(4118), normalMatrix);
                }
            }

            // Combination checks run on every key event, whichever key it was. When A (4096) and
            // L1 (4101) are both held, combination icon 4129 is lit and the placed icons of A and
            // L1 are reset to normal; otherwise 4129 is set back to normal. The remaining fifteen
            // blocks repeat this for each face button paired with L1, L2, R1 and R2.
            if (pressedKeys.containsKey(4096) && pressedKeys.containsKey(4101)) {
                if (fixedKeyView(4129).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4129), highlightMatrix);
                } else {
                    applyColorMatrix(keyView(4129), highlightMatrix);
                }
                // Only the placed icons are reset here, not the fixed panel icons; the delayed
                // runnables from scheduleKeyViewUpdate and scheduleGamepadViewUpdate also set both
                // keys to normal once they see a key of the other group held.
                applyColorMatrix(keyView(4096), normalMatrix);
                applyColorMatrix(keyView(4101), normalMatrix);
            } else {
                if (fixedKeyView(4129).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4129), normalMatrix);
                } else {
                    applyColorMatrix(keyView(4129), normalMatrix);
                }
            }
            // B (4105), X (4112) and Y (4104) with L1 use codes 4130, 4131 and 4132.
            if (pressedKeys.containsKey(4105) && pressedKeys.containsKey(4101)) {
                if (fixedKeyView(4130).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4130), highlightMatrix);
                } else {
                    applyColorMatrix(keyView(4130), highlightMatrix);
                }
                applyColorMatrix(keyView(4105), normalMatrix);
                applyColorMatrix(keyView(4101), normalMatrix);
            } else {
                if (fixedKeyView(4130).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4130), normalMatrix);
                } else {
                    applyColorMatrix(keyView(4130), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4112) && pressedKeys.containsKey(4101)) {
                if (fixedKeyView(4131).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4131), highlightMatrix);
                } else {
                    applyColorMatrix(keyView(4131), highlightMatrix);
                }
                applyColorMatrix(keyView(4112), normalMatrix);
                applyColorMatrix(keyView(4101), normalMatrix);
            } else {
                if (fixedKeyView(4131).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4131), normalMatrix);
                } else {
                    applyColorMatrix(keyView(4131), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4104) && pressedKeys.containsKey(4101)) {
                if (fixedKeyView(4132).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4132), highlightMatrix);
                } else {
                    applyColorMatrix(keyView(4132), highlightMatrix);
                }
                applyColorMatrix(keyView(4104), normalMatrix);
                applyColorMatrix(keyView(4101), normalMatrix);
            } else {
                if (fixedKeyView(4132).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4132), normalMatrix);
                } else {
                    applyColorMatrix(keyView(4132), normalMatrix);
                }
            }
            // L2 (4102) combinations use codes 4133 to 4136, in the order A, B, X, Y.
            if (pressedKeys.containsKey(4096) && pressedKeys.containsKey(4102)) {
                if (fixedKeyView(4133).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4133), highlightMatrix);
                } else {
                    applyColorMatrix(keyView(4133), highlightMatrix);
                }
                applyColorMatrix(keyView(4096), normalMatrix);
                applyColorMatrix(keyView(4102), normalMatrix);
            } else {
                if (fixedKeyView(4133).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4133), normalMatrix);
                } else {
                    applyColorMatrix(keyView(4133), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4105) && pressedKeys.containsKey(4102)) {
                if (fixedKeyView(4134).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4134), highlightMatrix);
                } else {
                    applyColorMatrix(keyView(4134), highlightMatrix);
                }
                applyColorMatrix(keyView(4105), normalMatrix);
                applyColorMatrix(keyView(4102), normalMatrix);
            } else {
                if (fixedKeyView(4134).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4134), normalMatrix);
                } else {
                    applyColorMatrix(keyView(4134), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4112) && pressedKeys.containsKey(4102)) {
                if (fixedKeyView(4135).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4135), highlightMatrix);
                } else {
                    applyColorMatrix(keyView(4135), highlightMatrix);
                }
                applyColorMatrix(keyView(4112), normalMatrix);
                applyColorMatrix(keyView(4102), normalMatrix);
            } else {
                if (fixedKeyView(4135).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4135), normalMatrix);
                } else {
                    applyColorMatrix(keyView(4135), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4104) && pressedKeys.containsKey(4102)) {
                if (fixedKeyView(4136).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4136), highlightMatrix);
                } else {
                    applyColorMatrix(keyView(4136), highlightMatrix);
                }
                applyColorMatrix(keyView(4104), normalMatrix);
                applyColorMatrix(keyView(4102), normalMatrix);
            } else {
                if (fixedKeyView(4136).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4136), normalMatrix);
                } else {
                    applyColorMatrix(keyView(4136), normalMatrix);
                }
            }
            // R1 (4114) combinations use 4137 for A and 4144 to 4146 for B, X and Y.
            if (pressedKeys.containsKey(4096) && pressedKeys.containsKey(4114)) {
                if (fixedKeyView(4137).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4137), highlightMatrix);
                } else {
                    applyColorMatrix(keyView(4137), highlightMatrix);
                }
                applyColorMatrix(keyView(4096), normalMatrix);
                applyColorMatrix(keyView(4114), normalMatrix);
            } else {
                if (fixedKeyView(4137).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4137), normalMatrix);
                } else {
                    applyColorMatrix(keyView(4137), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4105) && pressedKeys.containsKey(4114)) {
                if (fixedKeyView(4144).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4144), highlightMatrix);
                } else {
                    applyColorMatrix(keyView(4144), highlightMatrix);
                }
                applyColorMatrix(keyView(4105), normalMatrix);
                applyColorMatrix(keyView(4114), normalMatrix);
            } else {
                if (fixedKeyView(4144).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4144), normalMatrix);
                } else {
                    applyColorMatrix(keyView(4144), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4112) && pressedKeys.containsKey(4114)) {
                if (fixedKeyView(4145).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4145), highlightMatrix);
                } else {
                    applyColorMatrix(keyView(4145), highlightMatrix);
                }
                applyColorMatrix(keyView(4112), normalMatrix);
                applyColorMatrix(keyView(4114), normalMatrix);
            } else {
                if (fixedKeyView(4145).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4145), normalMatrix);
                } else {
                    applyColorMatrix(keyView(4145), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4104) && pressedKeys.containsKey(4114)) {
                if (fixedKeyView(4146).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4146), highlightMatrix);
                } else {
                    applyColorMatrix(keyView(4146), highlightMatrix);
                }
                applyColorMatrix(keyView(4104), normalMatrix);
                applyColorMatrix(keyView(4114), normalMatrix);
            } else {
                if (fixedKeyView(4146).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4146), normalMatrix);
                } else {
                    applyColorMatrix(keyView(4146), normalMatrix);
                }
            }
            // R2 (4103) combinations use codes 4147 to 4150, in the order A, B, X, Y.
            if (pressedKeys.containsKey(4096) && pressedKeys.containsKey(4103)) {
                if (fixedKeyView(4147).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4147), highlightMatrix);
                } else {
                    applyColorMatrix(keyView(4147), highlightMatrix);
                }
                applyColorMatrix(keyView(4096), normalMatrix);
                applyColorMatrix(keyView(4103), normalMatrix);
            } else {
                if (fixedKeyView(4147).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4147), normalMatrix);
                } else {
                    applyColorMatrix(keyView(4147), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4105) && pressedKeys.containsKey(4103)) {
                if (fixedKeyView(4148).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4148), highlightMatrix);
                } else {
                    applyColorMatrix(keyView(4148), highlightMatrix);
                }
                applyColorMatrix(keyView(4105), normalMatrix);
                applyColorMatrix(keyView(4103), normalMatrix);
            } else {
                if (fixedKeyView(4148).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4148), normalMatrix);
                } else {
                    applyColorMatrix(keyView(4148), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4112) && pressedKeys.containsKey(4103)) {
                if (fixedKeyView(4149).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4149), highlightMatrix);
                } else {
                    applyColorMatrix(keyView(4149), highlightMatrix);
                }
                applyColorMatrix(keyView(4112), normalMatrix);
                applyColorMatrix(keyView(4103), normalMatrix);
            } else {
                if (fixedKeyView(4149).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4149), normalMatrix);
                } else {
                    applyColorMatrix(keyView(4149), normalMatrix);
                }
            }
            if (pressedKeys.containsKey(4104) && pressedKeys.containsKey(4103)) {
                if (fixedKeyView(4150).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4150), highlightMatrix);
                } else {
                    applyColorMatrix(keyView(4150), highlightMatrix);
                }
                applyColorMatrix(keyView(4104), normalMatrix);
                applyColorMatrix(keyView(4103), normalMatrix);
            } else {
                if (fixedKeyView(4150).getVisibility() == View.VISIBLE) {
                    applyColorMatrix(fixedKeyView(4150), normalMatrix);
                } else {
                    applyColorMatrix(keyView(4150), normalMatrix);
                }
            }
            // Only volume down, home, volume up, delete and back reach the default dispatch; every
            // other key, including those handled above, is consumed by returning true.
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_HOME || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ||
                    event.getKeyCode() == KeyEvent.KEYCODE_DEL || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return super.dispatchKeyEvent(event);
            }
        } catch (NullPointerException e) {
            // After a caught exception the method still returns true, so the event is consumed.
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        float hatX, hatY;
        // The hat axes report the D-pad as -1, 0 or 1 on each axis; because the comparisons below
        // are exact, only a full deflection counts.
        hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);

        // Each of the four entries is put or removed on every motion event, so pressedAxisKeys
        // mirrors the latest hat state: a hat X of -1 keeps "4098", 1 keeps "4100", and 0 removes
        // both.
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
            // Stored before the threshold tests, so the next event compares against this one.
            leftStickX = event.getAxisValue(MotionEvent.AXIS_X);
            leftStickY = event.getAxisValue(MotionEvent.AXIS_Y);
            //当 摇杆的值=0的时候，取消高亮
            if (Math.abs(leftStickX) < 0.04 && Math.abs(leftStickY) < 0.04) {
                if (fixedKeyView(4113).getVisibility() == View.VISIBLE)
                    applyColorMatrix(fixedKeyView(4113), normalMatrix);
                else applyColorMatrix(keyView(4113), normalMatrix);
            }
            //使用0.005作为阈值
            if (Math.abs(leftStickX) > 0.005 || Math.abs(leftStickY) > 0.005) {
                // The reset and highlight tests overlap. With X at 0.02 and Y at 0, both hold:
                // normal is applied and then highlight, so the icon ends lit. Only when both axes
                // are at most 0.005 does the icon end normal, and any axis past 0.04 skips the
                // reset.
                if (fixedKeyView(4113).getVisibility() == View.VISIBLE)
                    applyColorMatrix(fixedKeyView(4113), highlightMatrix);
                else applyColorMatrix(keyView(4113), highlightMatrix);
            }
        }
        // The right stick uses AXIS_Z and AXIS_RZ with the same thresholds, and icon 4120.
        if (event.getAxisValue(MotionEvent.AXIS_Z) != rightStickX || event.getAxisValue(MotionEvent.AXIS_RZ) != rightStickY) {
            rightStickX = event.getAxisValue(MotionEvent.AXIS_Z);
            rightStickY = event.getAxisValue(MotionEvent.AXIS_RZ);
            //当 摇杆的值=0的时候，取消高亮
            if (Math.abs(rightStickX) < 0.04 && Math.abs(rightStickY) < 0.04) {
                if (fixedKeyView(4120).getVisibility() == View.VISIBLE)
                    applyColorMatrix(fixedKeyView(4120), normalMatrix);
                else applyColorMatrix(keyView(4120), normalMatrix);
            }
            //使用0.005作为阈值
            if (Math.abs(rightStickX) > 0.005 || Math.abs(rightStickY) > 0.005) {
                if (fixedKeyView(4120).getVisibility() == View.VISIBLE)
                    applyColorMatrix(fixedKeyView(4120), highlightMatrix);
                else applyColorMatrix(keyView(4120), highlightMatrix);
            }
        }
        // Unlike dispatchKeyEvent, this passes every motion event on to the default dispatch after
        // the icons are updated.
        return super.dispatchGenericMotionEvent(event);
    }

    /**
     * The overlay's key codes (0x1000 plus the pad's key index) against the codes under which
     * KeyAdapterView files the same key's views.
     */
    private static final SparseIntArray VIEW_CODES = new SparseIntArray();

    static {
        // Pairs are flattened as an overlay code followed by a view code, so the array length must
        // stay even; with an odd length, the last pairs[i + 1] would read past the end.
        int[] pairs = {4096, 1001, 4105, 1002, 4112, 1003, 4104, 1004, 4101, 3006, 4102, 4007, 4114, 5018, 4103, 6009,
                4097, 1005, 4099, 1007, 4098, 1026, 4100, 1008, 4119, 1014, 4117, 1012, 4118, 1013, 4113, 1009, 4120, 1015,
                4129, 2135, 4130, 2132, 4131, 2133, 4132, 2130, 4133, 3150, 4134, 3149, 4135, 3148, 4136, 3147,
                4137, 4211, 4144, 4208, 4145, 4209, 4146, 4214, 4147, 5264, 4148, 5267, 4149, 5266, 4150, 5269};
        // SparseIntArray.get returns 0 for a code not listed here, so fixedKeyView and keyView
        // then look up view code 0.
        for (int i = 0; i < pairs.length; i += 2) VIEW_CODES.put(pairs[i], pairs[i + 1]);
    }

    /**
     * The key's fixed icon in the panel.
     */
    private ImageView fixedKeyView(int keyCode) {
        // Resolves the overlay code through VIEW_CODES and reads the icon from the view's
        // imageViews; callers check its visibility to choose between it and keyView.
        return keyAdapterView.imageViews.get(VIEW_CODES.get(keyCode));
    }

    /**
     * The key's icon placed on the screen layout, or null when the key is not placed.
     */
    private ImageView keyView(int keyCode) {
        // Placed icons are kept in dragViews under the same view code; a key without a placed
        // DragView yields null.
        DragView dragView = keyAdapterView.dragViews.get(VIEW_CODES.get(keyCode));
        return dragView == null ? null : dragView.getDragView();
    }

    /**
     * 按键图标按下效果
     * @param view
     * @param matrix
     */
    private void applyColorMatrix(ImageView view, float[] matrix) {
        // Null views, as returned by keyView for keys that are not placed, are skipped without
        // effect.
        if (view != null) {
            // The drawing cache is switched on before the filter is set; nothing here turns it off
            // again.
            view.setDrawingCacheEnabled(true);
            // A new ColorMatrixColorFilter is built on each call, and the background drawable gets
            // its own, so icons drawn partly through their background change tint as well.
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
        super.onWindowFocusChanged(hasFocus);

        // Hiding is repeated only when focus is gained and a navigation bar was detected; losing
        // focus does nothing.
        if (hasFocus && hasNavigationBar()) {
            hideSystemUi();
        }
    }

    /**
     * 隐藏虚拟导航按键
     */
    public void hideSystemUi() {
        // One flag value is used below API 19 and another from API 19 on; the chosen value is
        // applied to the decor view below.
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
        boolean hasNavBar = false;
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Before API 17 the method never detects a bar and returns false. From API 17 on it
        // compares the full display size with the usable size: a real height of 1920 against a
        // usable height of 1794 differs by 126, so a bar is assumed, and any width difference
        // counts too.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(metrics);

            int realHeight = metrics.heightPixels;
            int realWidth = metrics.widthPixels;
            display.getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            int usableWidth = metrics.widthPixels;

            if (realWidth - usableWidth > 0 || realHeight - usableHeight > 0) {
                hasNavBar = true;
            }
        }
        return hasNavBar;
    }
}
