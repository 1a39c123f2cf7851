/*
 * Shows a live test screen for a game controller: it inflates a layout of key and stick widgets,
 * fills keyViewMap from key codes to those widgets, then routes input to them from three paths:
 * KeyEvents in dispatchKeyEvent, joystick MotionEvents in dispatchGenericMotionEvent, and
 * GattJoystickEvent posts on the Otto bus. The layout is rebuilt when AppState.userIdText turns
 * into a new non-empty value, checked on resume, on input-device add or remove, and after
 * Bluetooth-state and FirNumChange events, and it is also rebuilt on any SubClassChangeEvent.
 * onResume and onPause switch GATT notifications on and off and, while BLE is connected, send the
 * inject flag or a mode reset and flip AppState.checkPaused. The input-device listener registered
 * before setContentView is unregistered in onDestroy.
 */
package com.dortabex.center.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.input.InputManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.HandleInfo;
import com.dortabex.center.bean.SecrowsBean;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.BtStateChangedEvent;
import com.dortabex.center.business.otto.FirNumChangeEvent;
import com.dortabex.center.business.otto.GattJoystickEvent;
import com.dortabex.center.business.otto.SubClassChangeEvent;
import com.dortabex.center.tpgbox.GamepadBean;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.widget.JoystickDpadDiffView;
import com.dortabex.center.ui.widget.JoystickDpadH1View;
import com.dortabex.center.ui.widget.JoystickDpadT1View;
import com.dortabex.center.ui.widget.JoystickDpadView;
import com.dortabex.center.ui.widget.JoystickTextView;
import com.dortabex.center.ui.widget.JoystickView;
import com.dortabex.center.ui.widget.SlideDiscGroupView;
import com.dortabex.center.ui.widget.dialog.CalibrationPopup;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;

/**
 * PC模式下检测
 */
@SuppressLint("NewApi")
public class CheckPCHandlerActivity extends BaseFragmentActivity implements InputManager.InputDeviceListener, View.OnClickListener {
    /**
     * Container whose children are all removed and re-inflated on each rebuild.
     */
    private RelativeLayout contentLayout;
    /**
     * Starts empty, so the first non-empty name seen by checkDeviceChanged always triggers a
     * rebuild.
     */
    private String lastDeviceName = "";
    /**
     * Maps a key code to the widget that shows it; values are Object because the targets are
     * unrelated widget types, resolved by instanceof at dispatch time. Several codes can share one
     * widget.
     */
    private SparseArray<Object> keyViewMap = new SparseArray<>();
    private InputManager inputManager;
    /**
     * Created on the first calibration click and reused for later clicks.
     */
    private CalibrationPopup calibrationDialog;
    private RelativeLayout progressLayout;
    private GattManager gattManager;
    /**
     * True between onResume and onPause; the delayed runnable in FirNumChange checks it so it does
     * nothing once the screen is paused.
     */
    private boolean isScreenResumed = false;

    @Override
    protected int getLayoutRes() {
        return R.layout.check_pc_handle_layout;
    }

    /**
     * The listener is registered with a null Handler, so InputManager delivers device callbacks on
     * the calling thread's looper; it stays registered until onDestroy.
     */
    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
        gattManager = GattManager.getInstance();
        gattManager.syncInjectState();
        //设备变化监听
        inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
        inputManager.registerInputDeviceListener(this, null);
    }

    @Override
    protected boolean getLightStatusBar() {
        return true;
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        progressLayout = findView(R.id.progress_layout);
        contentLayout = findView(R.id.layout);
        findViewAttachOnclick(R.id.novice_back);
        findViewAttachOnclick(R.id.handle_check_calibration);
        findViewAttachOnclick(R.id.handle_check_details);

        loadDeviceInfo();
    }

    private void loadDeviceInfo() {
        String model = DeviceUtils.getModel();
        // Keeps only the part after the first underscore, e.g. "ABC_X1_Y" splits to ["ABC", "X1",
        // "Y"] and model becomes "X1".
        if (model.contains("_")) {
            model = model.split("_")[1];
        }
        String name = DeviceUtils.getManufacturer() + "-" + model;
        refreshDeviceInfo(null);
    }

    @Subscribe
    public void refreshDeviceInfo(BleINFChangeEvent event) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before checkDeviceChanged so the resumed state is in place before any layout rebuild
        // or GATT call.
        isScreenResumed = true;
        //设备名称变化时需要刷新布局
        checkDeviceChanged();
        GattManager.getInstance().refreshNotification(true);
        setCheckDirection(true);
    }

    /**
     * Does nothing, not even a change to AppState.checkPaused, while BLE is not connected. true
     * sends the inject flag as false and clears checkPaused; false sends a mode reset and sets
     * checkPaused.
     */
    private void setCheckDirection(boolean checkPC) {
        if (BluetoothDeviceUtils.isBleConnected()) {
            LogUtils2.log("checkDIR " + checkPC);
            if (checkPC) {
                GattManager.getInstance().sendInjectFlag(false);
                AppState.checkPaused = false;
            } else {
                GattManager.getInstance().sendModeReset();
                AppState.checkPaused = true;
            }
        }
    }

    public String getDeviceName() {
        // This value drives both the layout rebuild and the calibration image lookup.
        return AppState.userIdText;
    }

    /**
     * A null or empty name leaves the layout and progress view as they are, and an unchanged name
     * does nothing, so the many callers can trigger it repeatedly without rebuilding.
     */
    private void checkDeviceChanged() {
        String deviceName = getDeviceName();
        if (!TextUtils.isEmpty(deviceName)) {
            if (!lastDeviceName.equals(deviceName)) {
                lastDeviceName = deviceName;
                progressLayout.setVisibility(View.GONE);
                rebuildKeyViews();
            }
        }
    }

    /**
     * 依据设备名称重构ui
     */
    private void rebuildKeyViews() {
        // The map is cleared together with the views so no key code keeps pointing at a detached
        // widget.
        contentLayout.removeAllViews();
        keyViewMap.clear();

        if (lastDeviceName.contains("T9")) {
            inflateKeyViews();
        } else {
            inflateKeyViews();
        }
    }

    private void inflateKeyViews() {
        // The inflated layout is attached to contentLayout; the id lookups below run after it so
        // they find the widgets just added.
        LayoutInflater.from(this).inflate(R.layout.check_axl2pro_layout, contentLayout);

        // One dpad widget takes all direction codes; dispatchGenericMotionEvent also fetches it
        // through the KEYCODE_DPAD_DOWN entry.
        View dpad = findView(R.id.key_dpad);
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_DOWN, dpad);
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_UP, dpad);
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_DOWN, dpad);
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_LEFT, dpad);
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, dpad);

        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_A, findView(R.id.key_a));
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_B, findView(R.id.key_b));
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_X, findView(R.id.key_x));
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_Y, findView(R.id.key_y));

        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_L2, findView(R.id.key_lt));
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_L1, findView(R.id.key_lb));
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_R2, findView(R.id.key_rt));
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_R1, findView(R.id.key_rb));

        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_START, findView(R.id.key_start));
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, findView(R.id.key_select));

        // Plain numeric codes with no KeyEvent constant are bound to the turbo, shift, m1 and m2
        // widgets.
        keyViewMap.put(136, findView(R.id.key_turbo));
        keyViewMap.put(137, findView(R.id.key_shift));
        keyViewMap.put(198, findView(R.id.key_m1));
        keyViewMap.put(199, findView(R.id.key_m2));

        Object rockerLeft = findView(R.id.rocker_l);
        Object rockerRight = findView(R.id.rocker_r);

        // Each stick widget is stored under its thumb-click code and under a negative code;
        // SparseArray accepts negative keys, so either code reaches the same widget.
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_THUMBL, rockerLeft);
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_THUMBR, rockerRight);
        keyViewMap.put(-10002, rockerRight);
        keyViewMap.put(-10001, rockerLeft);

    }

    /**
     * Addition is checked only after a 1000 ms delay, while removal below is checked at once.
     */
    @Override
    public void onInputDeviceAdded(int deviceId) {
        //延迟一定时间后再检查设备
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                checkDeviceChanged();
            }
        }, 1000);
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {

    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        checkDeviceChanged();
    }

    @Subscribe
    public void WBluetoothStateRefresh(BtStateChangedEvent object) {
        // Every Bluetooth state event re-checks the name 2000 ms later.
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                checkDeviceChanged();
            }
        }, 2000);
    }

    @Subscribe
    public void FirNumChange(FirNumChangeEvent object) {
        // Checks the name first, so a changed name rebuilds the widgets before the delayed resend
        // runs.
        checkDeviceChanged();
        // Checks the name at once, then 1 s later re-sends the check direction and turns
        // notifications back on if the screen is still resumed.
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isScreenResumed) {
                    return;
                }
                setCheckDirection(true);
                GattManager.getInstance().refreshNotification(true);
            }
        }, 1000);
    }

    /**
     * Looks up the widget by the event's key code; a code with no entry gives null, which matches
     * none of the instanceof branches, so the event is dropped. Dpad widgets receive the key code
     * so they can tell which direction changed.
     */
    @Subscribe
    public void dispatchGattEvent(GattJoystickEvent event) {
        GamepadBean gamepadBean = event.getGamepadBean();
        if (gamepadBean != null) {
            int keyCode = gamepadBean.getKeyCode();
            Object target = keyViewMap.get(keyCode);
            if (target instanceof JoystickTextView) {
                ((JoystickTextView) target).setAction(gamepadBean.getAction());
            } else if (target instanceof JoystickDpadView) {
                ((JoystickDpadView) target).setKeyState(gamepadBean.getKeyCode(), gamepadBean.getAction());
            } else if (target instanceof JoystickDpadH1View) {
                ((JoystickDpadH1View) target).setKeyState(gamepadBean.getKeyCode(), gamepadBean.getAction());
            } else if (target instanceof JoystickDpadDiffView) {
                ((JoystickDpadDiffView) target).setKeyState(gamepadBean.getKeyCode(), gamepadBean.getAction());
            } else if (target instanceof JoystickDpadT1View) {
                ((JoystickDpadT1View) target).setKeyState(gamepadBean.getKeyCode(), gamepadBean.getAction());
            } else if (target instanceof JoystickView) {
                // A null motion means a press or release of the stick itself, shown as an action
                // instead of a position.
                GamepadBean.Motion motion = gamepadBean.getMotion();
                if (motion != null) {
                    ((JoystickView) target).setPosition(motion.getX(), motion.getY());
                } else {
                    ((JoystickView) target).setAction(gamepadBean.getAction());
                }
            } else if (target instanceof SlideDiscGroupView) {
                GamepadBean.Motion motion = gamepadBean.getMotion();
                // Only a THUMBR event carrying motion moves the disc; for example a THUMBL event
                // with motion, or any event without motion, goes to setJoystickAction.
                if (gamepadBean.getKeyCode() == KeyEvent.KEYCODE_BUTTON_THUMBR && motion != null) {
                    ((SlideDiscGroupView) target).moveContainer(motion.getX(), motion.getY());
                } else {
                    ((SlideDiscGroupView) target).setJoystickAction(gamepadBean.getKeyCode(), gamepadBean.getAction());
                }
            }
        }
    }

    /**
     * Rebuilds even when the device name has not changed.
     */
    @Subscribe
    public void subClassChange(SubClassChangeEvent object) {
        rebuildKeyViews();
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        LogUtils2.d("dispatchGenericMotionEvent " + event);
        // Compared by equality, so an event whose source carries extra flags besides
        // SOURCE_JOYSTICK goes to super instead. Matching events are always consumed.
        if (event.getSource() == InputDevice.SOURCE_JOYSTICK) {
            Object target = keyViewMap.get(KeyEvent.KEYCODE_DPAD_DOWN);
            if (target != null) {
                // Hat axes count only at exactly 1 or -1, and the two axes combine as bits: mx 1
                // and my -1 give 8 then 8 | 2 = 10; both axes at 0 give 0.
                float mx = event.getAxisValue(MotionEvent.AXIS_HAT_X);
                float my = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
                // 方向键状态位：8 右，4 左，1 上，2 下
                int keyCode = 0;
                if (mx == 1) {
                    keyCode = 8;
                } else if (mx == -1) {
                    keyCode = 4;
                }
                if (my == 1) {
                    keyCode = keyCode | 1;
                } else if (my == -1) {
                    keyCode = keyCode | 2;
                }
                if (target instanceof JoystickDpadView) {
                    ((JoystickDpadView) target).setDirection(keyCode);
                } else if (target instanceof JoystickDpadH1View) {
                    ((JoystickDpadH1View) target).setDirectionState(keyCode);
                } else if (target instanceof JoystickDpadDiffView) {
                    ((JoystickDpadDiffView) target).setDirectionState(keyCode);
                } else if (target instanceof JoystickDpadT1View) {
                    ((JoystickDpadT1View) target).setDirectionState(keyCode);
                }
            }

            // Triggers are shown as binary buttons: 0.49 maps to ACTION_UP and 0.5 to ACTION_DOWN.
            // Both states are sent again on every joystick motion event.
            float lt = event.getAxisValue(MotionEvent.AXIS_BRAKE);
            float rt = event.getAxisValue(MotionEvent.AXIS_GAS);

            Object ltView = keyViewMap.get(KeyEvent.KEYCODE_BUTTON_L2);
            Object rtView = keyViewMap.get(KeyEvent.KEYCODE_BUTTON_R2);

            if (ltView instanceof JoystickTextView) {
                ((JoystickTextView) ltView).setAction(lt >= 0.5f ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP);
            } else if (ltView instanceof JoystickView) {
                ((JoystickView) ltView).setAction(lt >= 0.5f ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP);
            }
            if (rtView instanceof JoystickTextView) {
                ((JoystickTextView) rtView).setAction(rt >= 0.5f ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP);
            } else if (rtView instanceof JoystickView) {
                ((JoystickView) rtView).setAction(rt >= 0.5f ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP);
            }

            // The left stick follows AXIS_X and AXIS_Y; the right stick below follows AXIS_Z and
            // AXIS_RZ.
            target = keyViewMap.get(KeyEvent.KEYCODE_BUTTON_THUMBL);
            if (target != null) {
                if (target instanceof JoystickView) {
                    ((JoystickView) target).setPosition(event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
                } else if (target instanceof SlideDiscGroupView) {
                    ((SlideDiscGroupView) target).moveContainer(event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
                }
            }

            target = keyViewMap.get(KeyEvent.KEYCODE_BUTTON_THUMBR);
            if (target != null) {
                if (target instanceof JoystickView) {
                    ((JoystickView) target).setPosition(event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ));
                } else if (target instanceof SlideDiscGroupView) {
                    ((SlideDiscGroupView) target).moveContainer(event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ));
                }
            }
            return true;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtils2.d("dispatchKeyEvent " + event);
        // Only targets of the three types below consume the event; any other target, or no target,
        // passes it to super, which is also what reaches onKeyDown, so mapped keys never get
        // there.
        Object target = keyViewMap.get(event.getKeyCode());
        if (target != null) {
            if (target instanceof JoystickTextView) {
                ((JoystickTextView) target).setAction(event.getAction());
                return true;
            } else if (target instanceof JoystickView) {
                ((JoystickView) target).setAction(event.getAction());
                return true;
            } else if (target instanceof SlideDiscGroupView) {
                ((SlideDiscGroupView) target).setJoystickAction(event.getKeyCode(), event.getAction());
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back gives the same result code as the novice_back click.
            case KeyEvent.KEYCODE_BACK:
                setResult(8196);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.novice_back:

                setResult(8196);
                finish();
                break;
            // The dialog restarts at step 0 on every open. Its image is taken from the first child
            // of the first HandleInfo whose non-empty identification is a substring of userIdText;
            // when nothing matches, loadImage is not called.
            case R.id.handle_check_calibration:
                if (calibrationDialog == null) {
                    calibrationDialog = new CalibrationPopup(this);
                }
                if (!TextUtils.isEmpty(AppState.userIdText) && AppState.handleInfoList != null && !AppState.handleInfoList.isEmpty()) {
                    HandleInfo handleInfo = AppState.handleInfoList.get(0);
                    if (handleInfo != null) {
                        for (SecrowsBean secrowsBean : handleInfo.getChildrenList()) {
                            String identification = secrowsBean.getIdentification();
                            if (!TextUtils.isEmpty(identification) && AppState.userIdText.contains(identification)) {
                                calibrationDialog.loadImage(secrowsBean.getPic());
                                break;
                            }
                        }
                    }
                }
                calibrationDialog.setStep(0);
                calibrationDialog.show(getWindow().getDecorView());
                break;
            case R.id.handle_check_details:
                ToastUtils.showReplacingToast("设备信息");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isScreenResumed = false;
        // Mirrors onResume: notifications off, then a mode reset if BLE is connected.
        GattManager.getInstance().refreshNotification(false);
        setCheckDirection(false);
    }

    @Override
    protected void onDestroy() {
        if (inputManager != null) {
            // Unregistered before super.onDestroy so no device callback reaches this activity
            // after destruction.
            inputManager.unregisterInputDeviceListener(this);
        }
        super.onDestroy();
        GattManager.getInstance().refreshNotification(false);
    }
}
