/*
 * Lets the user pick one of three modes for the C2 device, switch that mode on or off and set its
 * wind speed, and pushes each change to the device. The device is taken from slot 0 of
 * C2DeviceManager and kept only if its name contains "C2". Its stored per-mode values (a flag and
 * a speed) fill the mode view, the switch and the seek bar in syncDeviceState and applyMode. Every
 * user change goes through sendSettings, which picks the device call from the mode view's current
 * index. Status reports from the device animate the seek bar through the message handler, and
 * connection events from the Otto bus either close the page or resync it.
 */
package com.dortabex.center.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.c2.C2Device;
import com.dortabex.center.c2.C2DeviceManager;
import com.dortabex.center.c2.BaseGattCallback;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.otto.C2ConnStatusChangeEvent;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.widget.C2ModeSettingView;
import com.dortabex.center.ui.widget.NoCrazyPointSwitchButton;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;

/**
 * C2模式设置页面
 */
@SuppressLint("NewApi")
public class C2ModeSettingActivity extends BaseFragmentActivity implements View.OnClickListener {

    private C2ModeSettingView modeView;
    private NoCrazyPointSwitchButton toggleSwitch;
    private LinearLayout windSpeedLayout;
    private BubbleSeekBar windSpeedSeekBar;

    /**
     * State read by sendSettings: enabled follows the switch and speed follows the seek bar. The
     * mode field is written only by syncDeviceState and is shadowed by a local variable in
     * sendSettings.
     */
    private boolean enabled;
    private int speed;
    private int mode;
    /**
     * Null until findDevice returns a matching device; each device call below checks it first.
     */
    private C2Device device;

    /**
     * Moves the seek bar toward a target one step per message. arg1 is the target, arg2 is the
     * value to show now, and obj is the direction: 0 counts down and any other value counts up.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                int fromMode = ((Integer) message.obj).intValue();
                // The next step is sent as a new message carrying the same target and direction,
                // because the message being handled cannot be sent again.
                Message message2 = obtainMessage();
                message2.what = 1;
                message2.arg1 = message.arg1;
                message2.arg2 = message.arg2;
                message2.obj = message.obj;
                // The current value is shown before the comparison, so the target itself is drawn
                // on the last step. Example: progress 5, target 2 and obj 0 show 5, 4, 3 and 2 at
                // 2 ms intervals, then stop.
                C2ModeSettingActivity.this.setSeekProgress(message.arg2);
                if (fromMode == 0) {
                    if (message2.arg2 > message2.arg1) {
                        message2.arg2--;
                        C2ModeSettingActivity.this.handler.sendMessageDelayed(message2, 2L);
                    } else {
                        // Target reached: any other pending step messages are removed so no second
                        // animation keeps running.
                        C2ModeSettingActivity.this.handler.removeMessages(1);
                    }
                } else if (message2.arg2 < message2.arg1) {
                    message2.arg2++;
                    C2ModeSettingActivity.this.handler.sendMessageDelayed(message2, 2L);
                } else {
                    C2ModeSettingActivity.this.handler.removeMessages(1);
                }
            }
        }
    };

    private BaseGattCallback.GattListener deviceListener = new BaseGattCallback.GattListener() {
        @Override
        public void onConnected(String address, String name) {}
        @Override
        public void onDisconnected(String address, String name) {}
        @Override
        public void onGattReady() {}
        @Override
        public void onDataReceived(byte[] data) {}

        @Override
        public void onStatusChanged(final int mode, final int speed) {
            LogUtils2.logInfo("betopOtherGattDevice-c2-X-notifyC2WindSpeed ", " mode : " + mode + " speed : " + speed);
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The views are null until bindViews has run, so an early report is ignored.
                    if (modeView == null || toggleSwitch == null || windSpeedSeekBar == null) {
                        return;
                    }
                    int currentMode = modeView.getMode();
                    // Only a report for the mode currently shown, while the switch is checked,
                    // moves the seek bar; other reports are dropped.
                    if (mode == currentMode && toggleSwitch.isChecked()) {
                        scheduleSpeed(speed);
                    }
                }
            });
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, C2ModeSettingActivity.class));
    }

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_c2_mode_setting;
    }

    @Subscribe
    public void refreshC2(C2ConnStatusChangeEvent event) {
        device = null;
        if (event.getStatus() == 0) {
            ToastUtils.showReplacingToast("设备已断开连接！");
            finish();
        } else if (event.getStatus() == 1) {
            // 连接成功，稍后同步设备状态
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncDeviceState();
                }
            }, 100);
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        // Registering here as well as in syncDeviceState does not attach the listener twice,
        // because registerDeviceListener skips one that is already attached.
        if (device == null) {
            device = findDevice();
            registerDeviceListener();
        }

        findViewAttachOnclick(R.id.handler_details_back);

        modeView = findView(R.id.c2ModeSettingView);
        modeView.setModeSettingListener(new C2ModeSettingView.OnModeChangeListener() {
            @Override
            public void onModeChanged(int newMode) {
                // Selecting a mode loads that mode's stored flag and speed into the controls, then
                // sends them 50 ms later through the main-thread handler.
                toggleSwitch.setTime(System.currentTimeMillis());
                applyMode(newMode);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendSettings();
                    }
                }, 50);
            }
        });
        modeView.setMode(0);

        toggleSwitch = findView(R.id.cb_toggle);
        toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A switch change stores the new flag, updates the seek bar's state and sends the
                // settings at once.
                modeView.setTime(System.currentTimeMillis());
                enabled = isChecked;
                updateWindSpeedEnabled(isChecked);
                sendSettings();
            }
        });

        windSpeedLayout = (LinearLayout) findViewById(R.id.wind_speed_layout);
        windSpeedSeekBar = findView(R.id.wind_speed_seekbar);
        windSpeedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                LogUtils2.logInfo("getProgressOnActionUp-log", " progress : " + progress);
                speed = progress;
                sendSettings();
            }

            @Override
            public void onProgressStart(int progress, float progressFloat) {}

                        public void onProgressEnd(int progress, float progressFloat) {}
        });

        // Last step: fill the controls from the device, or disable them if no device is found.
        syncDeviceState();
    }

    /**
     * modeValue[0] holds the on/off flag and modeValue[1] the speed for the given mode index. Both
     * fields and both controls are updated; nothing happens when there is no device.
     */
    private void applyMode(int modeIndex) {
        if (device == null) return;
        int[] modeValue = device.getModeValues(modeIndex);
        speed = modeValue[1];
        boolean isEnabled = isFlagSet(modeValue[0]);
        enabled = isEnabled;
        toggleSwitch.setCheckedNoEvent(isEnabled);
        updateWindSpeedEnabled(isEnabled);
        windSpeedSeekBar.setProgress(modeValue[1]);
    }

    private void syncDeviceState() {
        // The device is looked up again rather than taken from the cache, which refreshC2 clears.
        device = findDevice();
        if (device != null) {
            registerDeviceListener();
            // The mode reported by the device replaces whatever the mode view showed, and the flag
            // and speed come from that mode's stored values.
            int currentMode = device.getC2Mode();
            int[] modeValue = device.getModeValues(currentMode);
            speed = modeValue[1];
            mode = currentMode;
            modeView.setMode(currentMode);
            boolean isEnabled = isFlagSet(modeValue[0]);
            enabled = isEnabled;
            toggleSwitch.setCheckedNoEvent(isEnabled);
            windSpeedSeekBar.setProgress(modeValue[1]);
            modeView.setIsEnabled(true);
            toggleSwitch.setEnabled(true);
            updateWindSpeedEnabled(isEnabled);
        } else {
            disableControls();
        }
    }

    /**
     * No device: clear the mode selection, uncheck the switch, zero the seek bar and grey it out,
     * and block input on all three controls.
     */
    private void disableControls() {
        modeView.clearSelection();
        toggleSwitch.setChecked(false);
        windSpeedSeekBar.setProgress(0.0F);
        modeView.setIsEnabled(false);
        toggleSwitch.setEnabled(false);
        windSpeedSeekBar.setAlpha(0.5F);
        windSpeedSeekBar.setEnabled(false);
    }

    /**
     * A true argument dims the wind speed row to half alpha and disables the seek bar; false
     * restores full alpha and enables it. Callers pass the switch's checked state.
     */
    private void updateWindSpeedEnabled(boolean disabled) {
        if (disabled) {
            windSpeedLayout.setAlpha(0.5F);
            windSpeedSeekBar.setEnabled(false);
        } else {
            windSpeedLayout.setAlpha(1.0F);
            windSpeedSeekBar.setEnabled(true);
        }
    }

    private void sendSettings() {
        // Mode indexes 0, 1 and 2 map to the three device setters. Any other index sends nothing,
        // as does a missing device.
        if (device == null) return;
        int mode = modeView.getMode();
        switch (mode) {
            case 0:
                device.setIntelligentMovementMode(enabled, speed);
                break;
            case 1:
                device.setMuteMode(enabled, speed);
                break;
            case 2:
                device.setFrozenMode(enabled, speed);
                break;
            default:
                break;
        }
    }

    private C2Device findDevice() {
        // Only slot 0 is checked. A device there whose name is null or lacks "C2" is treated as
        // absent.
        C2Device c2Device = C2DeviceManager.getInstance().findDevice(0);
        if (c2Device != null) {
            String characteristics = c2Device.getDeviceName();
            if (characteristics != null && characteristics.contains("C2")) {
                return c2Device;
            }
        }
        return null;
    }

    private void registerDeviceListener() {
        // The hasListener check keeps repeated calls from attaching the same listener twice.
        if (device != null && !device.hasListener(deviceListener)) {
            device.addListener(deviceListener);
        }
    }

    private void setSeekProgress(int progress) {
        windSpeedSeekBar.setProgress(progress);
    }

    private void scheduleSpeed(int targetSpeed) {
        // Cancels any running animation and starts a new one from the seek bar's current progress.
        // Example: progress 3 and target 7 give obj 1, which counts up from 3 to 7. If the
        // progress already equals the target, no message is sent, so obj is never read while
        // unset.
        handler.removeMessages(1);
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = targetSpeed;
        msg.arg2 = windSpeedSeekBar.getProgress();
        if (windSpeedSeekBar.getProgress() < targetSpeed) {
            msg.obj = 1;
        } else if (windSpeedSeekBar.getProgress() > targetSpeed) {
            msg.obj = 0;
        }
        if (msg.arg2 != msg.arg1) {
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The listener is detached so the device stops calling back into this finished page.
        super.onDestroy();
        if (device != null) {
            device.removeListener(deviceListener);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.handler_details_back) {
            finish();
        }
    }

    /**
     * True only for exactly 1; 0, 2 and negative values all count as off.
     */
    private boolean isFlagSet(int value) {
        return value != 0 && value == 1;
    }
}
