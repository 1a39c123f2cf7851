/*
 * Shows the game assistant settings: bindViews reads the stored values from DefaultPrefs into the
 * switches, the ball-position radio rows and the mouse-speed bar, and the listeners write each
 * change straight back. onClick sends taps to permission pages, a throttled key-mapping reset,
 * ball-position selection, the projection toggle and one-step mouse speed changes. The Otto
 * subscriber methods set the projection switch from AppState.isSyncDone and show the finish toast
 * for a reset that is still pending. Mouse speed changes from the bar and from the plus and minus
 * buttons both end in saveMouseSpeed.
 */
package com.dortabex.center.ui.activity;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.business.manager.InjectFileManager;
import com.dortabex.center.business.otto.DeviceChangeEvent;
import com.dortabex.center.business.otto.InjectStatusEvent;
import com.dortabex.center.business.otto.ProjectionChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.floating.FloatWindowManager;
import com.dortabex.center.ui.floating.FloatingWindowHelper;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.InjectManager;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.tools.PermissionHelper;
import com.dortabex.center.ui.widget.SwitchButton;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.InputModeUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ScreenUtils;
import com.dortabex.center.utils.ToastUtils;

public class GameAssistantSettingActivity extends BaseImmersiveFragmentActivity {

    private SwitchButton projectionSwitch;
    private SwitchButton keyVisibleSwitch;
    private SwitchButton floatingVisibleSwitch;
    private ImageView ballPositionImage;
    private LinearLayout topLayout;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private ImageView leftRadioImage;
    private ImageView topRadioImage;
    private ImageView rightRadioImage;
    /**
     * The selected row and its radio image, set in bindViews from the stored position;
     * selectBallPosition uses them to ignore a tap on the current row and to unselect the old
     * radio.
     */
    private LinearLayout selectedLayout;
    private ImageView selectedRadioImage;
    private int screenWidth;
    private int ballSize;
    private BubbleSeekBar mouseSpeedBar;
    private TextView mouseSpeedText;
    /**
     * Uptime in milliseconds of the last accepted reset; it starts at 0 and drives the 5000 ms
     * throttle in onClick.
     */
    private long lastResetTime;
    /**
     * Set when a reset is started and cleared by resetMappingEvent once the finish toast has been
     * shown.
     */
    private boolean resetPending;
    /**
     * Uptime of the last tap on the USB permission entry; onResume compares it against a 300 ms
     * window.
     */
    private long lastUsbClickTime;

    @Override
    protected void bindViews() {
        super.bindViews();
        findViewAttachOnclick(R.id.ivBack);
        findViewAttachOnclick(R.id.tv_enable_usb_hint);
        findViewAttachOnclick(R.id.iv_enable_usb_arrow);
        findViewAttachOnclick(R.id.tv_enable_floating_hint);
        findViewAttachOnclick(R.id.iv_enable_floating_arrow);
        findViewAttachOnclick(R.id.btn_reset_mapping);
        findViewAttachOnclick(R.id.iv_key_visible_toast);
        findViewAttachOnclick(R.id.iv_floating_visible_toast);
        findViewAttachOnclick(R.id.projection_touch);
        leftLayout = (LinearLayout) findViewAttachOnclick(R.id.layout_radio_position_left);
        topLayout = (LinearLayout) findViewAttachOnclick(R.id.layout_radio_position_top);
        rightLayout = (LinearLayout) findViewAttachOnclick(R.id.layout_radio_position_right);
        findViewAttachOnclick(R.id.iv_virtual_mouse_toast);
        findViewAttachOnclick(R.id.iv_minus);
        findViewAttachOnclick(R.id.iv_add);
        leftRadioImage = (ImageView) findView(R.id.iv_radio_position_left);
        topRadioImage = (ImageView) findView(R.id.iv_radio_position_top);
        rightRadioImage = (ImageView) findView(R.id.iv_radio_position_right);
        projectionSwitch = (SwitchButton) findView(R.id.sb_projection);
        keyVisibleSwitch = (SwitchButton) findView(R.id.sb_key_visible);
        floatingVisibleSwitch = (SwitchButton) findView(R.id.sb_floating_visible);
        ballPositionImage = (ImageView) findView(R.id.iv_ball_position);
        mouseSpeedBar = (BubbleSeekBar) findView(R.id.sb_mouse_speed);
        mouseSpeedText = (TextView) findView(R.id.tv_mouse_speed);
        screenWidth = InputModeUtils.getInputMode();
        // Ball size in pixels; selectBallPosition uses it as a negative offset so the ball sits
        // just past the top or left edge.
        ballSize = dimensionPixels(R.dimen.px70);
        // Stored as 1 for shown and 0 for hidden; the default 0 makes the switch start off.
        int smallKeyState = DefaultPrefs.getInstance().getInt("smallKeyShowOrHideState", 0);
        keyVisibleSwitch.setChecked(smallKeyState == 1);
        keyVisibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DefaultPrefs.getInstance().putInt("smallKeyShowOrHideState", isChecked ? 1 : 0);
            }
        });
        boolean suspending_ball_visible = DefaultPrefs.getInstance().getBoolean(
                "suspending_ball_visible", true);
        // 开关打开表示隐藏悬浮球
        floatingVisibleSwitch.setChecked(!suspending_ball_visible);
        floatingVisibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored flag is the inverse of the switch, so the default true (visible)
                // shows as the switch off.
                DefaultPrefs.getInstance().putBoolean("suspending_ball_visible", !isChecked);
            }
        });
        // Position codes are 0 top, 1 left and 2 right, with 0 as the default; any other value
        // selects no row and leaves selectedLayout and selectedRadioImage unset.
        int ball_position = DefaultPrefs.getInstance().getInt("suspending_ball_position", 0);
        if (ball_position == 0) {
            topRadioImage.setSelected(true);
            ballPositionImage.setImageResource(R.mipmap.ball_position_top);
            selectedLayout = topLayout;
            selectedRadioImage = topRadioImage;
        } else if (ball_position == 1) {
            leftRadioImage.setSelected(true);
            ballPositionImage.setImageResource(R.mipmap.ball_position_left);
            selectedLayout = leftLayout;
            selectedRadioImage = leftRadioImage;
        } else if (ball_position == 2) {
            rightRadioImage.setSelected(true);
            ballPositionImage.setImageResource(R.mipmap.ball_position_right);
            selectedLayout = rightLayout;
            selectedRadioImage = rightRadioImage;
        }
        // The default speed is 50; the label is built by concatenation, for example "鼠标移动速度  50".
        int mouseSpeed = DefaultPrefs.getInstance().getInt("mouse_speed", 50);
        mouseSpeedBar.setProgress(mouseSpeed);
        mouseSpeedText.setText("鼠标移动速度  " + mouseSpeed);
        mouseSpeedBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            // During a drag only the label changes; the value is saved once, in
            // onProgressActionUp, so no message is sent for each step.
            @Override public void onProgressChanged(int i, float v) {
                mouseSpeedText.setText("鼠标移动速度  " + i);
            }

            @Override public void onProgressActionUp(int i, float v) {
                saveMouseSpeed(i);
            }

            @Override public void onProgressFinally(int i, float v) {

            }
        });
    }

    @Override public void onResume() {
        super.onResume();
        // Read the sync state again on every resume so the switch matches AppState.
        projectionSwitch.setChecked(AppState.isSyncDone);
        // 刚点击过USB权限入口后回到此页时，再次打开权限页面
        if (SystemClock.uptimeMillis() - lastUsbClickTime < 300) {
            // Clearing the time makes sure a later resume does not reopen settings. Example: a tap
            // at uptime 10000 and a resume at 10200 give 200 < 300, which opens settings, but a
            // resume at 10400 does nothing.
            lastUsbClickTime = 0;
            PermissionHelper.openSettings(GameAssistantSettingActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_virtual_mouse_toast:
                ToastUtils.showReplacingToast(getResources().getString(R.string.virtual_mouse_tips));
                break;
            case R.id.iv_enable_usb_arrow:
            case R.id.tv_enable_usb_hint:
                // Record the tap time for the check in onResume before opening developer settings.
                lastUsbClickTime = SystemClock.uptimeMillis();
                PermissionHelper.openDeveloperSettings(GameAssistantSettingActivity.this, null);
                break;
            case R.id.iv_enable_floating_arrow:
            case R.id.tv_enable_floating_hint:
                PermissionHelper.requestFloatPermission((Context) GameAssistantSettingActivity.this, (String[]) null);
                break;
            case R.id.btn_reset_mapping:
                long resetTime = SystemClock.uptimeMillis();
                // Taps less than 5 s after the last accepted reset are ignored. Example: a reset
                // accepted at 20000 blocks a tap at 24000 (difference 4000), and a tap at 25001
                // goes through. Because lastResetTime starts at 0, the first tap needs an uptime
                // above 5000.
                if (resetTime - lastResetTime > 5000) {
                    lastResetTime = resetTime;
                    // Mark the reset as pending so the next qualifying InjectStatusEvent can
                    // report completion.
                    resetPending = true;
                    ToastUtils.showReplacingToastRes(R.string.resetting);
                    LogUtils2.writeMappingLog(getResources().getString(R.string.resetting));
                    InjectFileManager.getInstance().reloadInjectFiles();
                }
                break;
            case R.id.iv_key_visible_toast:
                ToastUtils.showReplacingToast("关闭后游戏内不展示虚拟按键，但按键仍生效");
                break;
            case R.id.iv_floating_visible_toast:
                ToastUtils.showReplacingToast("游戏内不展示悬浮球，按Home键可唤出");
                break;
            case R.id.layout_radio_position_top:
                selectBallPosition(topLayout, topRadioImage);
                break;
            case R.id.layout_radio_position_left:
                selectBallPosition(leftLayout, leftRadioImage);
                break;
            case R.id.layout_radio_position_right:
                selectBallPosition(rightLayout, rightRadioImage);
                break;
            case R.id.projection_touch:
                // Asks for the opposite of the current sync state; the switch itself is updated
                // later through the change events and onResume.
                GattManager.getInstance().setProjectionScreen(!AppState.isSyncDone, true);
                break;
            case R.id.iv_minus:
            case R.id.iv_add:
                // The view id decides the direction of the step in adjustMouseSpeed.
                adjustMouseSpeed(v.getId());
                break;
        }
    }

    /**
     * Shows the finish toast at most once per accepted reset, and only while
     * SocketClient.isConnect is true; if the socket is not connected, resetPending stays set so a
     * later event can finish it.
     */
    @Subscribe public void resetMappingEvent(InjectStatusEvent event) {
        if (resetPending && SocketClient.isConnect) {
            resetPending = false;
            ToastUtils.showReplacingToastRes(R.string.reset_finish);
        }
    }

    /**
     * The device event and the projection event both set the switch again from
     * AppState.isSyncDone.
     */
    @Subscribe public void refreshDevice(DeviceChangeEvent refreshDevices) {
        projectionSwitch.setChecked(AppState.isSyncDone);
    }

    @Subscribe public void refreshProjectionScreen(ProjectionChangeEvent status) {
        projectionSwitch.setChecked(AppState.isSyncDone);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_game_assistant_setting;
    }

    /**
     * Turns a dimension resource into a whole pixel size using the current display metrics.
     */
    public int dimensionPixels(int dimensionRes) {
        return getResources().getDimensionPixelSize(dimensionRes);
    }

    /**
     * A tap on the row that is already selected does nothing. Otherwise each branch updates the
     * preview image, stores the position code, calls FloatingWindowHelper.setPosition(0, 0) and
     * moves the ball.
     */
    private void selectBallPosition(LinearLayout layout, ImageView radioImage) {
        if (selectedLayout == layout) return;
        if (layout == topLayout) {
            ballPositionImage.setImageResource(R.mipmap.ball_position_top);
            DefaultPrefs.getInstance().putInt("suspending_ball_position", 0);
            FloatingWindowHelper.setPosition(0, 0);
            // Top: x comes from the px1500 dimension and y is -ballSize.
            FloatWindowManager.getInstance().moveBall(dimensionPixels(R.dimen.px1500), -ballSize);
        } else if (layout == leftLayout) {
            ballPositionImage.setImageResource(R.mipmap.ball_position_left);
            DefaultPrefs.getInstance().putInt("suspending_ball_position", 1);
            FloatingWindowHelper.setPosition(0, 0);
            // Left: x is -ballSize and y comes from the px200 dimension.
            FloatWindowManager.getInstance().moveBall(-ballSize, dimensionPixels(R.dimen.px200));
        } else if (layout == rightLayout) {
            ballPositionImage.setImageResource(R.mipmap.ball_position_right);
            DefaultPrefs.getInstance().putInt("suspending_ball_position", 2);
            FloatingWindowHelper.setPosition(0, 0);
            // Right: x is the orientation-dependent screen height from ScreenUtils minus ballSize,
            // and y comes from px200.
            FloatWindowManager.getInstance().moveBall(
                    ScreenUtils.getScreenHeightForOrientation(GameAssistantSettingActivity.this) -
                            ballSize, dimensionPixels(R.dimen.px200));
        }
        // Move the selection mark from the old radio to the new one and remember the new row for
        // the next tap.
        selectedRadioImage.setSelected(false);
        radioImage.setSelected(true);
        selectedRadioImage = radioImage;
        selectedLayout = layout;
    }

    /**
     * Steps the progress by one and clamps it to the bar's min and max. Example: if max is 100 and
     * progress is 100, adding gives 101, which is clamped to 100; the value is unchanged, so
     * nothing is saved or sent.
     */
    private void adjustMouseSpeed(int id) {
        int mouseSpeed = mouseSpeedBar.getProgress();
        int speed = mouseSpeed + (id == R.id.iv_minus ? -1 : 1);
        if (speed < mouseSpeedBar.getMin()) speed = (int) mouseSpeedBar.getMin();
        if (speed > mouseSpeedBar.getMax()) speed = (int) mouseSpeedBar.getMax();
        if (speed != mouseSpeed) {
            mouseSpeedBar.setProgress(speed);
            saveMouseSpeed(speed);
        }
    }

    /**
     * Sends "mouseSpeed#" plus the value (for example "mouseSpeed#51") to InjectManager, stores it
     * under "mouse_speed", then calls GattManager.sendNativeMouse.
     */
    private void saveMouseSpeed(int mouseSpeed) {
        InjectManager.getInstance().sendMessage("mouseSpeed#" + mouseSpeed);
        DefaultPrefs.getInstance().putInt("mouse_speed", mouseSpeed);
        GattManager.getInstance().sendNativeMouse();
    }
}
