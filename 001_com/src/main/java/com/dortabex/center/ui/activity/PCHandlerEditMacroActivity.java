package com.dortabex.center.ui.activity;

import android.annotation.SuppressLint;
import android.hardware.input.InputManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.BaseItemBean;
import com.dortabex.center.bean.CustomKeyBean;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.BtStateChangedEvent;
import com.dortabex.center.business.otto.FirNumChangeEvent;
import com.dortabex.center.business.otto.GattJoystickEvent;
import com.dortabex.center.business.otto.SubClassChangeEvent;
import com.dortabex.center.tpgbox.GamepadBean;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.widget.MacroCustomView;
import com.dortabex.center.ui.widget.dialog.PcHandleDialog;
import com.dortabex.center.ui.widget.dialog.ItemSelectCallback;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.BluetoothDeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 手柄宏按键编辑
 */
@SuppressLint("NewApi")
public class PCHandlerEditMacroActivity
        extends BaseFragmentActivity
        implements InputManager.InputDeviceListener,View.OnClickListener {
    private LinearLayout hintLayout;
    private TextView countText;
    private ImageView copyImage;
    private TextView copyHint;
    private InputManager inputManager;
    private MacroCustomView customView;
    private GattManager gattManager;
    /**
     * Upper bound on recorded actions. A key-down at this count is refused with a toast and
     * records nothing.
     */
    private int maxMacroCount = 30; // 最大动作数
    /**
     * Maps each currently held key code to the position that customView.addMacro returned for it.
     * An entry lives only from down to up, so repeated downs for a held key add nothing.
     */
    private SparseArray<Integer> pressedKeys = new SparseArray<Integer>();

    /**
     * checkConfigChanged compares this value with lastConfig to decide whether to reset.
     */
    public String getCurrentConfig() {
        return AppState.userIdText;
    }

    @Override
    protected int getLayoutRes() {
        // Set on the window before the layout id is returned and the content is inflated.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return R.layout.activity_pc_handle_edit_macro;
    }
    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
        gattManager = GattManager. getInstance();
        gattManager.syncInjectState();
        inputManager = (InputManager) getSystemService(INPUT_SERVICE);
        // A null handler delivers the device callbacks on this thread's looper. The listener is
        // removed in onDestroy.
        inputManager.registerInputDeviceListener(this, null);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        findViewAttachOnclick(R.id.novice_back);
        findViewAttachOnclick(R.id.macro_copy_relative);
        findViewAttachOnclick(R.id.macro_clear_text);
        findViewAttachOnclick(R.id.macro_mode_text);
        findViewAttachOnclick(R.id.macro_cycle_text);
        findViewAttachOnclick(R.id.macro_copy_text);
        countText = (TextView) findView(R.id.macro_count_text);
        copyHint = (TextView) findView(R.id.macro_copy_hint);
        copyImage = (ImageView) findView(R.id.macro_copy_image);
        hintLayout = (LinearLayout) findView(R.id.macro_hint_linear);
        customView = (MacroCustomView) findView(R.id.macro_custom_view);
        hintLayout.setVisibility(View.VISIBLE);
        // Fills keyCodes, which dispatchKeyEvent uses as its filter. Keys outside the list go to
        // the default handling.
        setupKeyCodes();
    }

    private void setupKeyCodes() {
        String strName = DeviceUtils.getDeviceName();
        if (strName.contains("_")) {
            strName = strName.split("_")[1];
        }
        strName = DeviceUtils.getDeviceType() + "-" + strName;
        refreshDeviceInfo(null);
        // Only membership in keyCodes is used, so order has no effect. The two negative stick
        // codes never match a KeyEvent code, which is never negative. Stick input reaches
        // onMacroKeyAction only through dispatchGenericMotionEvent.
        keyCodes.add(KeyEvent. KEYCODE_BUTTON_A); //96
        keyCodes.add(KeyEvent. KEYCODE_BUTTON_B); //97
        keyCodes.add(KeyEvent. KEYCODE_BUTTON_X); //99
        keyCodes.add(KeyEvent. KEYCODE_BUTTON_Y); //100
        keyCodes.add(KeyEvent. KEYCODE_BUTTON_C); //98
        keyCodes.add(KeyEvent. KEYCODE_BUTTON_1); //188
        keyCodes.add(KeyEvent. KEYCODE_BUTTON_Z); //101
        keyCodes.add(KeyEvent. KEYCODE_BUTTON_2); //189
        keyCodes.add(KeyEvent. KEYCODE_BUTTON_L1); //102
        keyCodes.add(KeyEvent. KEYCODE_BUTTON_L2); //104
        keyCodes.add(KeyEvent. KEYCODE_BUTTON_R1); //103
        keyCodes.add(KeyEvent. KEYCODE_BUTTON_R2); //105
        keyCodes.add(KeyEvent. KEYCODE_BUTTON_SELECT); //109
        keyCodes.add(KeyEvent. KEYCODE_BUTTON_START); //108
        keyCodes.add(KeyEvent. KEYCODE_DPAD_UP); //19
        keyCodes.add(KeyEvent. KEYCODE_DPAD_LEFT); //21
        keyCodes.add(KeyEvent.KEYCODE_DPAD_DOWN); //20
        keyCodes.add(KeyEvent.KEYCODE_DPAD_RIGHT); //22
        //左摇杆
        keyCodes.add(-10001);
        //右摇杆
        keyCodes.add(-10002);
        keyCodes.add(KeyEvent. KEYCODE_BUTTON_THUMBL);  // 106
        keyCodes.add(KeyEvent. KEYCODE_BUTTON_THUMBR);  // 107
        keyCodes.add(KeyEvent. KEYCODE_HOME);  // 3
        keyCodes.add(KeyEvent. KEYCODE_BUTTON_11); //198
        keyCodes.add(KeyEvent. KEYCODE_BUTTON_12); //199
    }
    @Override
    public void onResume() {
        super.onResume();
        // The config check runs before notifications are enabled. updateDirectionMode(true) here
        // is undone by updateDirectionMode(false) in onPause.
        checkConfigChanged();
        GattManager.getInstance().refreshNotification(true);
        updateDirectionMode(true);
    }
    //checkDIR方法
    private void updateDirectionMode(boolean flag){
        // Acts only in direction mode. Resume sends the inject flag off and clears featureEnabled.
        // Pause sends a mode reset and sets it again.
        if (BluetoothDeviceUtils.isDirectionMode()) {
            LogUtils2.writeMappingLog("checkDIR " + flag);
            if (flag) {
                GattManager.getInstance().sendInjectFlag(false);
                AppState.featureEnabled = false;
            } else {
                GattManager.getInstance().sendModeReset();
                AppState.featureEnabled = true;
            }
        }
    }

    // 比较配置
    private void checkConfigChanged () {
        String currentConfig = getCurrentConfig();
        // An empty config never replaces lastConfig, so a cleared value keeps the previous one and
        // causes no reset. Because lastConfig starts as "", the first non-empty value always
        // resets.
        if (!TextUtils.isEmpty(currentConfig) && !lastConfig.equals( currentConfig)) {
            lastConfig = currentConfig;
            resetMacros();
        }
    }

    /*
        配置变化时重置
     */
    private void resetMacros() {
        // Only clears held-key tracking; items already recorded in customView stay. Up events for
        // keys held across a reset are then ignored.
        pressedKeys.clear();
        if (lastConfig.contains("T9")) {
        }
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        // The config is rechecked one second after a device is added. Removal in
        // onInputDeviceRemoved is checked at once.
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run(){
                checkConfigChanged();
            }
        }, 1000L);
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {

    }
    @Override
    public void onInputDeviceRemoved(int deviceId) {
        checkConfigChanged();
    }
    @Subscribe
    public void WBluetoothStateRefresh(BtStateChangedEvent event) {
        // After a Bluetooth state change the recheck waits two seconds.
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run(){
                checkConfigChanged();
            }
        }, 2000L);
    }
    @Subscribe
    public void refreshDeviceInfo(BleINFChangeEvent event) {
    }
    private String lastConfig = "";//上次的最终配置

    @Subscribe
    public void FirNumChange(FirNumChangeEvent event) {
        checkConfigChanged();
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run(){
                // Direction mode and notifications are reapplied one second after the
                // firmware-number event. The config check above runs immediately.
                updateDirectionMode(true);
                GattManager.getInstance().refreshNotification(true);
            }
        }, 1000L);
    }

    @Subscribe
    public void dispatchGattEvent(GattJoystickEvent event) {
        // GATT key events feed the same path as local key events. Their action must use the
        // KeyEvent values: 0 for down, 1 for up.
        GamepadBean gamepadBean = event.getGamepadBean();
        if (gamepadBean != null) {
            LogUtils2.logInfo("---- dispatchGattEvent -= " + gamepadBean.getKeyCode() + " --Action-= " + gamepadBean.getAction());
            onMacroKeyAction(gamepadBean.getKeyCode(), gamepadBean.getAction());
        }
    }

    @Subscribe
    public void subClassChange(SubClassChangeEvent event) {
        resetMacros();
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Matches only when the source is exactly SOURCE_JOYSTICK. Events carrying extra source
        // bits go to the default handling.
        if (event.getSource() == InputDevice.SOURCE_JOYSTICK) {
            LogUtils2.logInfo("---- dispatchGenericMotionEvent " +event);
            float x = event.getAxisValue(MotionEvent.AXIS_X);
            float y = event.getAxisValue(MotionEvent.AXIS_Y);
            // The right stick is read from AXIS_Z and AXIS_RZ.
            float rx = event.getAxisValue(MotionEvent.AXIS_Z);
            float ry = event.getAxisValue(MotionEvent.AXIS_RZ);

            // 1 表示摇杆已推动，按键动作取反：推动为按下(0)，回中为抬起(1)
            int leftStickPressed = isStickActive(x, y) ? 1 : 0;
            int rightStickPressed = isStickActive(rx, ry) ? 1 : 0;
            // Inverts stick state into a key action: a pushed stick gives 0 (ACTION_DOWN), a
            // centred stick gives 1 (ACTION_UP). This is sent on every motion event; pressedKeys
            // drops the repeats.
            onMacroKeyAction(-10001, 1-leftStickPressed);
            onMacroKeyAction(-10002, 1-rightStickPressed);
            float brake = event.getAxisValue(MotionEvent.AXIS_BRAKE);
            float gas = event.getAxisValue(MotionEvent.AXIS_GAS);
            // A trigger counts as down at 0.5 or more. For example, brake 0.7 gives 0 (down) and
            // brake 0.3 gives 1 (up).
            onMacroKeyAction(KeyEvent. KEYCODE_BUTTON_L2, (brake>=0.5)?0:1);
            onMacroKeyAction(KeyEvent. KEYCODE_BUTTON_R2, (gas>=0.5)?0:1);
            float hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
            float hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
            // The event is reported as consumed only while the left stick is pushed.
            return leftStickPressed == 1 ? true : false;
        } else {
            return super.dispatchGenericMotionEvent(event);
        }
    }
    private List<Integer> keyCodes = new ArrayList<Integer>();
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtils2.logInfo("---- dispatchKeyEvent -= " + event.getKeyCode() + " --action-= "+event.getAction());
        // Listed keys are consumed here and never reach onKeyDown. BACK is not listed, so it still
        // reaches onKeyDown.
        if (keyCodes.contains(event.getKeyCode())){
            onMacroKeyAction(event.getKeyCode(), event.getAction());
            return true;
        }else{
            return super.dispatchKeyEvent(event);
        }
    }

    public boolean isStickActive(float x, float y) {
        float threshold = (float) 0.2;
        // Euclidean deflection, strictly above 0.2. For example, (0.15, 0.15) gives about 0.212,
        // which is active; (0.1, 0.1) gives about 0.141, which is not.
        float distance = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        if (distance > threshold) {
            return true;
        }
        return false;
    }

    /**
     * Records a down only for a key not already held, and an up only for a key with a tracked
     * down. Any other action value is ignored. The count text is refreshed on every new down,
     * including refused ones.
     */
    private void onMacroKeyAction(int keyCode, int action) {
        if (action == KeyEvent.ACTION_DOWN && pressedKeys.get(keyCode) == null) {
            if (customView.getItemSize() < maxMacroCount) {
                CustomKeyBean.MacroBean bean = new CustomKeyBean.MacroBean();
                bean.setKeyCode(keyCode);
                bean.setDownTime(System.currentTimeMillis());
                int position = customView.addMacro(bean);
                pressedKeys.put(keyCode, position);
                hintLayout.setVisibility(View.GONE);
            } else {
                ToastUtils.showReplacingToast("最多可设置" + maxMacroCount + "个宏按键");
            }
            countText.setText("可配置动作数量：" + customView.getItemSize() + "/" + maxMacroCount);
        } else if (action == KeyEvent.ACTION_UP && pressedKeys.get(keyCode) != null) {
            // Writes the release time to the item stored for this key. The entry is then dropped,
            // so the next press records a new item.
            customView.updateUpTime(System.currentTimeMillis(), pressedKeys.get(keyCode));
            pressedKeys.remove(keyCode);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Same result code and exit as the novice_back button.
                setResult(8196);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    private int selectedType;
    private PcHandleDialog copyDialog;
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.macro_clear_text:
                // The confirm dialog appears only when something is recorded.
                if (customView.getItemSize() > 0) {
                    new WxBindFailDialog(this).setTitle(getString(R.string.handle_macro_dialog4)).setContent(getString(R.string.handle_macro_dialog5)).setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.ok) {
                                customView.clearMacros();
                                // Held-key positions are cleared with the items they point to. An
                                // up arriving afterwards is then ignored rather than updating a
                                // removed position.
                                pressedKeys.clear();
                                hintLayout.setVisibility(customView.getItemSize() == 0 ? View.VISIBLE : View.GONE);
                                countText.setText("可配置动作数量：" + customView.getItemSize() + "/" + maxMacroCount);
                            }
                        }
                    }).show();
                }
                break;
            case R.id.macro_mode_text:
                new WxBindFailDialog(this).setTitle(getString(R.string.handle_macro_text3))
                        .setContent(getString(R.string.handle_macro_dialog1))
                        .setContentGravity(Gravity.LEFT)
                        .setTitleColor(getResources().getColor(R.color.color_252525))
                        .setCancelText(null).show();
                break;
            case R.id.macro_cycle_text:
                new WxBindFailDialog(this).setTitle(getString(R.string.handle_macro_text4))
                        .setContent(getString(R.string.handle_macro_dialog2))
                        .setContentGravity(Gravity.LEFT)
                        .setTitleColor(getResources().getColor(R.color.color_252525))
                        .setCancelText(null).show();
                break;
            case R.id.macro_copy_text:
                new WxBindFailDialog(this).setTitle(getString(R.string.handle_macro_text6))
                        .setContent(getString(R.string.handle_macro_dialog3))
                        .setContentGravity(Gravity.LEFT)
                        .setTitleColor(getResources().getColor(R.color.color_252525))
                        .setCancelText(null).show();
                break;
            case R.id.macro_copy_relative:
                // The dialog is created and first shown with the user id only once. Later clicks
                // reuse it, reselect selectedType and replace the listener.
                if (copyDialog == null) {
                    copyDialog = new PcHandleDialog(this);
                    String userId = AppState.userIdText;
                    copyDialog.show(userId);
                }
                // selectedType is 0 until an item has been chosen.
                copyDialog.selectItemByType(selectedType);
                copyDialog.setSelectListener(new ItemSelectCallback() {
                    @Override
                    public void onItemSelected(BaseItemBean bean, int position) {
                        if (bean != null) {
                            selectedType = bean.getItemType();
                            copyHint.setVisibility(View.GONE);
                            copyImage.setImageResource(bean.getItemCheckedImg());
                            copyImage.setVisibility(View.VISIBLE);

                        }
                    }
                });
                copyDialog.show(getWindow().getDecorView());
                break;
            case R.id.novice_back:
                setResult(8196);
                finish();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        GattManager.getInstance().refreshNotification(false);
        updateDirectionMode(false);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy.
        if (inputManager != null) {
            inputManager.unregisterInputDeviceListener(this);
        }
        super.onDestroy();
        GattManager.getInstance().refreshNotification(false);
    }

    @Override
    protected boolean getLightStatusBar() {
        return true;
    }
}
