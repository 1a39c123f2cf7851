/*
 * Shows a live test screen for a connected game controller: it lists phone, system, mapping and
 * firmware version text, inflates a controller drawing picked from the device name and
 * DeviceInfo.subClass, and lights the matching button or stick as input arrives. keyViewMap
 * connects layout to input. Each inflate method fills it with key code to view pairs.
 * dispatchKeyEvent, dispatchGenericMotionEvent and the Otto GattJoystickEvent handler then look up
 * the target view and call its state setter. Lifecycle callbacks, input-device callbacks and bus
 * events all go through refreshIfNameChanged, which rebuilds the drawing only when the effective
 * name changes. onResume and onPause turn GATT notifications and the direction-mode inject state
 * on and off as a pair.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.DeviceInfo;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.BtStateChangedEvent;
import com.dortabex.center.business.otto.FirNumChangeEvent;
import com.dortabex.center.business.otto.GattJoystickEvent;
import com.dortabex.center.business.otto.SubClassChangeEvent;
import com.dortabex.center.tpgbox.GamepadBean;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.widget.JoystickDpadDiffView;
import com.dortabex.center.ui.widget.JoystickDpadH1View;
import com.dortabex.center.ui.widget.JoystickDpadT1View;
import com.dortabex.center.ui.widget.JoystickDpadView;
import com.dortabex.center.ui.widget.JoystickTextView;
import com.dortabex.center.ui.widget.JoystickView;
import com.dortabex.center.ui.widget.SlideDiscGroupView;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.ControllerNames;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.BluetoothDeviceUtils;

/**
 * Implements InputDeviceListener so that controller add and remove callbacks can trigger a name
 * check, and OnClickListener for the back control bound in bindViews.
 */
@SuppressLint("NewApi")
public class CheckHandlerActivity extends BaseFragmentActivity implements InputManager.InputDeviceListener,
        View.OnClickListener {
    private RelativeLayout progressLayout;
    private RelativeLayout contentLayout;
    private LinearLayout dfuVersionLayout;
    private GattManager gattManager;
    private TextView dfuVersionText;
    private TextView appVersionText;
    private TextView phoneVersionText;
    private TextView androidVersionText;
    private TextView sysVersionText;
    private TextView mappingVersionText;
    private TextView deviceNameText;
    private String deviceName;
    /**
     * Name of the layout now on screen. It starts empty, so the first non-empty name from
     * getDeviceName always counts as a change and builds a layout.
     */
    private String currentDeviceName = "";
    private String lastDeviceName = "";
    private InputManager inputManager;
    private String tempName = "";
    private long  lastUpdateTime=0;
    /**
     * True between onResume and onPause. The delayed task in FirNumChange reads it so it does not
     * re-enable GATT state after the screen has paused.
     */
    private boolean isScreenResumed = false;
    @Override
    protected int getLayoutRes() {
        return R.layout.check_handle_layout;
    }

    /**
     * Values are typed as Object and told apart with instanceof at dispatch time. Several key
     * codes can share one view, for example all four DPAD codes. The map is cleared and refilled
     * on every inflateDeviceLayout, so it only ever refers to views in the current layout.
     */
    private SparseArray<Object> keyViewMap = new SparseArray<>(); //key为键值,value为对应的View

    /**
     * Runs before the content view exists. It syncs the inject state with GattManager and
     * registers for input-device changes; onDestroy removes that registration.
     */
    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
        gattManager = GattManager.getInstance();
        gattManager.syncInjectState();
        inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
        // A null handler makes InputManager deliver the add, remove and change callbacks on the
        // calling thread's looper.
        inputManager.registerInputDeviceListener(this, null);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Fallback name taken from the launching intent. getDeviceName uses it only while
        // AppState.userIdText is empty.
        deviceName = getIntent().getStringExtra("deviceName");
        progressLayout =  findView(R.id.progress_layout);
        contentLayout =  findView(R.id.layout);
        dfuVersionLayout =  findView(R.id.dfu_version_layout);
        phoneVersionText =  findView(R.id.phone_version_os_text);
        androidVersionText =  findView(R.id.android_version_text);
        sysVersionText =  findView(R.id.sys_version_text);
        deviceNameText =  findView(R.id.device_name);
        dfuVersionText =  findView(R.id.dfu_version_tv);
        mappingVersionText =  findView(R.id.mapping_version_text);
        appVersionText =  findView(R.id.app_version_text);
        findViewAttachOnclick(R.id.novice_back);
        // Must come after every findView above, because showVersionInfo and refreshDeviceInfo
        // write into those text views.
        showVersionInfo();
    }

    /**
     * Fills the static version fields once, at bind time. The system version is cut after its
     * first underscore and prefixed with the system name. For example, "X_1.2" with system name
     * "S" is shown as "S-1.2"; a version with no underscore is kept whole.
     */
    private void showVersionInfo() {
        phoneVersionText.setText(DeviceInfo2.getModel() + "");
        androidVersionText.setText(DeviceInfo2.getReleaseVersion() + "");
        String str = DeviceUtils.getSystemVersion();
        if (str.contains("_")) {
            str = str.substring(str.indexOf("_") + 1);
        }
        str = DeviceUtils.getSystemName() + "-" + str;
        sysVersionText.setText(str + "");
        // The event argument is never read in refreshDeviceInfo, so passing null just reuses it to
        // fill the device name and firmware text.
        refreshDeviceInfo(null);
        mappingVersionText.setText(SocketClient.injectVersionName + "");
        appVersionText.setText(" " + PackageUtils.getCurrentVersionCode(this));
    }

    /**
     * Sets the resumed flag first, then rebuilds the layout if the name changed while paused. It
     * then enables GATT notifications and applies the check-screen inject state, which onPause
     * undoes in the opposite order.
     */
    @Override
    public void onResume() {
        super.onResume();
        isScreenResumed = true;
        refreshIfNameChanged();
        GattManager.getInstance().refreshNotification(true);
        updateGattMode(true);
    }

    /**
     * Does nothing unless BluetoothDeviceUtils reports direction mode. With true it sends the
     * inject flag off and clears AppState.featureEnabled. With false it sends a mode reset and
     * sets featureEnabled again. onResume passes true and onPause passes false.
     */
    private void updateGattMode(boolean isCheck) {
        if (BluetoothDeviceUtils.isDirectionMode()) {
            LogUtils2.writeMappingLog("checkDIR " + isCheck);
            if (isCheck) {
                GattManager.getInstance().sendInjectFlag(false);
                AppState.featureEnabled = false;
            } else {
                GattManager.getInstance().sendModeReset();
                AppState.featureEnabled = true;
            }
        }
    }

    /**
     * Prefers the global AppState.userIdText. The intent extra is used only when that text is null
     * or empty.
     */
    public String getDeviceName() {
        if (TextUtils.isEmpty(AppState.userIdText)) {
            return deviceName;
        } else {
            return AppState.userIdText;
        }
    }

    /**
     * Rebuilds the drawing only for a non-empty name that differs from currentDeviceName. Repeated
     * calls with the same name are cheap no-ops. An empty name leaves the current layout, or the
     * progress view, as it is.
     */
    private void refreshIfNameChanged() {
        String deviceName = getDeviceName();
        if (!TextUtils.isEmpty(deviceName) && !currentDeviceName.equals(deviceName)) {
            currentDeviceName = deviceName;
            // The progress view stays visible until a first usable name is known, and is then
            // hidden for good.
            progressLayout.setVisibility(View.GONE);
            inflateDeviceLayout();
        }
    }

    /**
     * Chooses one layout by testing the name in a fixed order, and the first match wins. For
     * example, "BTP-H2" is caught by the H2 test before the G1/H1 test is reached. Any name
     * containing "G1" or "H1" is taken by that branch before the BD3, G2 and G3 tests run.
     */
    private void inflateDeviceLayout() {
        // Both the old views and the old map entries are dropped, so input cannot reach views from
        // a previous controller layout.
        contentLayout.removeAllViews();
        keyViewMap.clear();
        if (currentDeviceName.contains(StringHelper.getStringRes(R.string.w1_bfm))) {
            inflateW1Layout();
        } else if (currentDeviceName.contains("BTP-H2")) {//BTP-H2
            inflateH2Layout();
        } else if (currentDeviceName.contains("G1")
                || currentDeviceName.contains("H1")
                || currentDeviceName.equals("BTP-T1")
                ) {//G1  H1  BTP-T1
            // The G1 and H1 tests use contains, but the T1 test uses equals. So only the exact
            // name "BTP-T1" reaches this branch for T1, and a longer name falls to the later tests
            // or to the default layout.
            inflateG1Layout();
        } else if (currentDeviceName.contains("BD3IN")
                || currentDeviceName.contains("BD3S")
                || currentDeviceName.contains("BAT3S")
                || currentDeviceName.contains("BD3SN")) {
            inflateBf3Layout();
        } else if (currentDeviceName.contains("BTP-G2")) {//BTP-G2
            inflateG2Layout();
        } else if (currentDeviceName.contains("BTP-G3")) {//BTP-G3
            inflateG3Layout();
        } else {
            inflateDefaultLayout();
        }
    }

    /**
     * Layout and mappings depend on DeviceInfo.subClass: the value 3 selects the alternate layout
     * and adds an R2 view; any other value uses the plain G2 layout.
     */
    private void inflateG2Layout() {
        if (DeviceInfo.subClass != 3) {
            LayoutInflater.from(this).inflate(R.layout.check_g2_layout, contentLayout);
        } else {
            LayoutInflater.from(this).inflate(R.layout.check_g2_check_layout, contentLayout);
            keyViewMap.put(KeyEvent.KEYCODE_BUTTON_R2, findView(R.id.g2_right));//R2
        }
        Object dpadView = findView(R.id.g2_dpad);
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_DOWN, dpadView);//DOWN
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_UP, dpadView);//UP
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_DOWN, dpadView);//DOWN
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_LEFT, dpadView);//LEFT
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, dpadView);//RIGHT
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_L2, findView(R.id.g2_lt));//LT
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_L1, findView(R.id.g2_lb));//LB
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_THUMBL, findView(R.id.g2_rocket));//LS
        // Negative keys cannot clash with Android key codes, which are non-negative. Of the
        // lookups in this class, only dispatchGattEvent, which uses the GamepadBean's own key
        // code, can ask for them.
        keyViewMap.put(-10001, findView(R.id.g2_rocket));//LS
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_START, findViewById(R.id.g2_home));//START
    }

    /**
     * All G3 variants share the dpad, trigger, stick and slide-disc wiring below. subClass only
     * changes which right-side parts are visible.
     */
    private void inflateG3Layout() {
        if (DeviceInfo.subClass == 2) {
            LayoutInflater.from(this).inflate(R.layout.check_g3_check_layout, contentLayout);
        } else if (DeviceInfo.subClass == 12) {
            LayoutInflater.from(this).inflate(R.layout.check_g3_check_layout, contentLayout);
        } else {
            LayoutInflater.from(this).inflate(R.layout.check_g3_check_layout, contentLayout);
        }
        // With subClass 2 the whole right block is hidden. With 12 the right-bottom widget is
        // shown in place of its image; every other value shows the image.
        View rightLayout=findView(R.id.g3_right_layout);
        rightLayout.setVisibility(DeviceInfo.subClass == 2?View.GONE: View.VISIBLE);
        if ( DeviceInfo.subClass == 12){
            findView(R.id.g3_right_bottom).setVisibility(View.VISIBLE);
            findView(R.id.g3_right_bottom_img).setVisibility(View.GONE);
        }else{
            findView(R.id.g3_right_bottom).setVisibility(View.GONE);
            findView(R.id.g3_right_bottom_img).setVisibility(View.VISIBLE);
        }

        Object dpadView = findView(R.id.g3_dpad);
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_DOWN, dpadView);//DOWN
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_UP, dpadView);//UP
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_DOWN, dpadView);//DOWN
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_LEFT, dpadView);//LEFT
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, dpadView);//RIGHT
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_L2, findView(R.id.g3_lt));//LT
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_L1, findView(R.id.g3_lb));//LB
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_R1, findView(R.id.g3_rb));//RB
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_R2, findView(R.id.g3_rt));//RT
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_THUMBL, findView(R.id.g3_rocket));//LS
        keyViewMap.put(-10001, findView(R.id.g3_rocket));//LS
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_START, findViewById(R.id.g3_home));//START
        // The right thumb and the four face buttons all map to one SlideDiscGroupView. The
        // dispatchers tell them apart by key code: THUMBR moves the disc, and the others go to
        // setJoystickAction.
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_THUMBR, findView(R.id.g3_slide_disc));//轮盘
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_A, findView(R.id.g3_slide_disc));//A
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_B, findView(R.id.g3_slide_disc));//B
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_X, findView(R.id.g3_slide_disc));//X
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_Y, findView(R.id.g3_slide_disc));//Y
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_C, findView(R.id.g3_key_c));//C
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_1, findView(R.id.g3_key_d));//D
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_Z, findView(R.id.g3_key_z));//z
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_2, findView(R.id.g3_key_attack));//attack
    }

    /**
     * Chosen when the name contains the string resource R.string.w1_bfm. This test runs before all
     * the literal model names.
     */
    private void inflateW1Layout() {
        LayoutInflater.from(this).inflate(R.layout.check_w1_layout, contentLayout);
        Object dpadView = findView(R.id.w_dpad);
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_DOWN, dpadView);//DOWN
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_UP, dpadView);//UP
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_DOWN, dpadView);//DOWN
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_LEFT, dpadView);//LEFT
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, dpadView);//RIGHT
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_A, findView(R.id.w1_a));//A
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_B, findView(R.id.w1_b));//B
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_X, findView(R.id.w1_x));//X
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_Y, findView(R.id.w1_y));//Y
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_L2, findView(R.id.w1_lt));//LT
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_L1, findView(R.id.w1_lb));//LB
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_R2, findView(R.id.w1_rt));//RT
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_R1, findView(R.id.w1_rb));//RB
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, findView(R.id.w1_back));//select
        // The negative stick codes map to w1_rs and w1_ls, while the thumb-button codes below map
        // to w_right and w_left. Analog axes from dispatchGenericMotionEvent therefore move w_left
        // and w_right, not w1_ls and w1_rs.
        keyViewMap.put(-10002, findView(R.id.w1_rs));//RS
        keyViewMap.put(-10001, findView(R.id.w1_ls));//LS
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_THUMBL, findView(R.id.w_left));//LS
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_THUMBR, findView(R.id.w_right));//RS

    }

    /**
     * Handles H1, exact BTP-T1 and the remaining G1 names. Each one gets a variant layout plus
     * shared single_* mappings, which assumes all three layouts define those ids.
     */
    private void inflateG1Layout() {
        // H1 is tested before the T1 equality check, so any name containing "H1" gets the H1
        // layout even if it also contains "G1".
        if (currentDeviceName.contains("H1")) {
            LayoutInflater.from(this).inflate(R.layout.check_h1_layout, contentLayout);
            keyViewMap.put(KeyEvent.KEYCODE_BUTTON_START, findView(R.id.single_start));//START
        } else if ( currentDeviceName.equals("BTP-T1")){
            LayoutInflater.from(this).inflate(R.layout.check_t1_layout, contentLayout);
            Object rocketView = findView(R.id.single_rocket);
            keyViewMap.put(-10001, rocketView);//LS
            keyViewMap.put(KeyEvent.KEYCODE_BUTTON_START, findView(R.id.key_start));//START
        } else {
            LayoutInflater.from(this).inflate(R.layout.check_g1_layout, contentLayout);
        }
        Object dpadView = findView(R.id.single_dpad);
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_DOWN, dpadView);//DOWN
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_UP, dpadView);//UP
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_DOWN, dpadView);//DOWN
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_LEFT, dpadView);//LEFT
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, dpadView);//RIGHT
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_L1, findView(R.id.single_lb));//LB
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_L2, findView(R.id.single_lt));//LT
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_THUMBL, findView(R.id.single_rocket));//LS
    }

    /**
     * subClass 11 keeps the right-hand block and wires both START and SELECT. Any other value
     * hides it and wires START alone.
     */
    private void inflateH2Layout() {
        LayoutInflater.from(this).inflate(R.layout.check_h2_layout, contentLayout);
        if (DeviceInfo.subClass != 11) {
            findView(R.id.right_layout).setVisibility(View.GONE);
            keyViewMap.put(KeyEvent.KEYCODE_BUTTON_START, findView(R.id.single_start));//START
        } else {
            // With subClass 11 the START key code lights the single_back view and SELECT lights
            // single_start.
            keyViewMap.put(KeyEvent.KEYCODE_BUTTON_START, findView(R.id.single_back));//BACK
            keyViewMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, findView(R.id.single_start));//START
        }
        Object dpadView = findView(R.id.single_dpad);
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_DOWN, dpadView);//DOWN
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_UP, dpadView);//UP
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_DOWN, dpadView);//DOWN
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_LEFT, dpadView);//LEFT
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, dpadView);//RIGHT
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_A, findView(R.id.key_a));//A
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_B, findView(R.id.key_b));//B
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_X, findView(R.id.key_x));//X
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_Y, findView(R.id.key_y));//Y
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_L1, findView(R.id.single_lb));//LB
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_L2, findView(R.id.single_lt));//LT
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_R2, findView(R.id.single_rt));//RT
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_R1, findView(R.id.single_rb));//RB
        keyViewMap.put(KeyEvent.KEYCODE_MENU, findView(R.id.h2_home_btn));//MODE
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_THUMBL, findView(R.id.single_rocket));//ROCKET
        Object rocketView = findView(R.id.single_rocket);
        keyViewMap.put(-10001, rocketView);//LS
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_THUMBR, findView(R.id.right_single_rocket));//RS
        Object rightRocketView =findView(R.id.right_single_rocket);
        keyViewMap.put(-10002,rightRocketView);
    }

    /**
     * Same wiring as the default layout, except that SELECT targets key_back. Each stick view is
     * registered under both its thumb-button code and its negative stick code.
     */
    private void inflateBf3Layout() {
        LayoutInflater.from(this).inflate(R.layout.check_bf3_layout, contentLayout);
        Object dpadView = findView(R.id.key_dpad);
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_DOWN, dpadView);//DOWN
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_UP, dpadView);//UP
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_DOWN, dpadView);//DOWN
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_LEFT, dpadView);//LEFT
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, dpadView);//RIGHT
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_A, findView(R.id.key_a));//A
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_B, findView(R.id.key_b));//B
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_X, findView(R.id.key_x));//X
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_Y, findView(R.id.key_y));//Y
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_L1, findView(R.id.key_lb));//LB
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_L2, findView(R.id.key_lt));//LT
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_R2, findView(R.id.key_rt));//RT
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_R1, findView(R.id.key_rb));//RB
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_START, findView(R.id.key_start));//START
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, findView(R.id.key_back));//select
        // Each stick view is looked up once and reused, so the button press and the analog
        // movement of a stick drive the same object.
        Object ls = findView(R.id.rocker_l);
        Object rs = findView(R.id.rocker_r);
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_THUMBL, ls);//LS
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_THUMBR, rs);//RS
        keyViewMap.put(-10002, rs);//RS
        keyViewMap.put(-10001, ls);//LS
    }

    /**
     * Fallback for any name no earlier test matched. It assumes the default layout provides every
     * key_* and rocker_* id.
     */
    private void inflateDefaultLayout() {
        LayoutInflater.from(this).inflate(R.layout.check_default_layout, contentLayout);
        Object dpadView = findView(R.id.key_dpad);
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_DOWN, dpadView);//DOWN
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_UP, dpadView);//UP
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_DOWN, dpadView);//DOWN
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_LEFT, dpadView);//LEFT
        keyViewMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, dpadView);//RIGHT
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_A, findView(R.id.key_a));//A
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_B, findView(R.id.key_b));//B
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_X, findView(R.id.key_x));//X
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_Y, findView(R.id.key_y));//Y
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_L2, findView(R.id.key_lt));//LT
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_L1, findView(R.id.key_lb));//LB
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_R2, findView(R.id.key_rt));//RT
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_R1, findView(R.id.key_rb));//RB
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_START, findView(R.id.key_start));//START
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, findView(R.id.key_select));//select
        Object ls = findView(R.id.rocker_l);
        Object rs = findView(R.id.rocker_r);
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_THUMBL, ls);//LS
        keyViewMap.put(KeyEvent.KEYCODE_BUTTON_THUMBR, rs);//RS
        keyViewMap.put(-10002, rs);//RS
        keyViewMap.put(-10001, ls);//LS

    }

    /**
     * The name check is deferred by 1000 ms through ZApplication.runDelayed instead of running
     * inside the callback. The deviceId is not used; only the effective name matters.
     */
    @Override
    public void onInputDeviceAdded(int deviceId) {
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                refreshIfNameChanged();
            }
        }, 1000);
    }

    /**
     * Runs the name check at once. Because an empty name is ignored, the current layout stays on
     * screen after a controller is removed.
     */
    @Override
    public void onInputDeviceRemoved(int deviceId) {
        refreshIfNameChanged();
    }

    /**
     * No action is needed here: layout choice depends only on the name, which the add and remove
     * callbacks already re-check.
     */
    @Override
    public void onInputDeviceChanged(int deviceId) {

    }

    /**
     * Called by Otto for each posted BtStateChangedEvent while this object is registered. The name
     * check runs 2000 ms later.
     */
    @Subscribe
    public void WBluetoothStateRefresh(BtStateChangedEvent event) {
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                refreshIfNameChanged();
            }
        }, 2000);
    }

    /**
     * Firmware-number changes can switch both the device name and the GATT setup that onResume
     * applied.
     */
    @Subscribe
    public void FirNumChange(FirNumChangeEvent event) {
        refreshIfNameChanged();
        // The name is refreshed at once. The GATT mode and notifications are re-sent after 1000
        // ms if the screen is still resumed.
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the re-send if onPause ran during the delay, so notifications and inject
                // state stay as onPause left them.
                if (!isScreenResumed) {
                    return;
                }
                updateGattMode(true);
                GattManager.getInstance().refreshNotification(true);
            }
        }, 1000);
    }

    /**
     * Updates the device name and firmware fields. It is called directly from showVersionInfo with
     * null and by Otto on BleINFChangeEvent. The display name gets a fixed suffix when
     * BluetoothDeviceUtils.isBtpG2With01 is true.
     */
    @Subscribe
    public void refreshDeviceInfo(BleINFChangeEvent event) {
        if (BluetoothDeviceUtils.isBtpG2With01()) {
            deviceNameText.setText(ControllerNames.toDisplayName(AppState.userIdText) + "手柄");
        } else {
            deviceNameText.setText(ControllerNames.toDisplayName(AppState.userIdText));
        }
        // The firmware version must be valid hex text. For example, "1A" is shown as 26. An empty
        // or null value leaves the previous text in place.
        if (!TextUtils.isEmpty(GattManager.firmwareVersion)) {
            dfuVersionText.setText(Integer.valueOf(GattManager.firmwareVersion, 16) + "");//由16进制String转换成10进制
        }
    }

    /**
     * Handles key and stick input reported over GATT instead of through Android input events. The
     * bean's key code picks the view, and the view's type picks the setter. A null bean or an
     * unmapped code does nothing.
     */
    @Subscribe
    public void dispatchGattEvent(GattJoystickEvent event) {
        GamepadBean gamepadBean = event.getGamepadBean();
        if (gamepadBean != null) {
            // This is the only lookup that can reach the negative stick codes, since a GamepadBean
            // may carry key codes outside the KeyEvent range.
            Object v = keyViewMap.get(gamepadBean.getKeyCode());
            if (v instanceof JoystickTextView) {
                ((JoystickTextView) v).setAction(gamepadBean.getAction());
            } else if (v instanceof JoystickDpadView) {
                ((JoystickDpadView) v).setKeyState(gamepadBean.getKeyCode(), gamepadBean.getAction());
            } else if (v instanceof JoystickDpadH1View) {
                ((JoystickDpadH1View) v).setKeyState(gamepadBean.getKeyCode(), gamepadBean.getAction());
            } else if (v instanceof JoystickDpadDiffView) {
                ((JoystickDpadDiffView) v).setKeyState(gamepadBean.getKeyCode(), gamepadBean.getAction());
            } else if (v instanceof JoystickDpadT1View) {
                ((JoystickDpadT1View) v).setKeyState(gamepadBean.getKeyCode(), gamepadBean.getAction());
            } else if (v instanceof JoystickView) {
                // A JoystickView takes a position when the bean has motion data. Without motion
                // data the bean is a stick press, and only its action is applied.
                GamepadBean.Motion motion = gamepadBean.getMotion();
                if (motion != null) { //摇杆
                    ((JoystickView) v).setPosition(motion.getX(), motion.getY());
                } else { //按键
                    ((JoystickView) v).setAction(gamepadBean.getAction());
                }
            } else if (v instanceof SlideDiscGroupView) {//g3手柄的轮盘
                // For the disc's THUMBR code the bean's motion supplies the disc position.
                // Face-button codes on the same view are passed on as key actions.
                if (gamepadBean.getKeyCode() == KeyEvent.KEYCODE_BUTTON_THUMBR) {//轮盘
                    GamepadBean.Motion motion = gamepadBean.getMotion();
                    ((SlideDiscGroupView) v).moveContainer(motion.getX(), motion.getY());
                } else {
                    ((SlideDiscGroupView) v).setJoystickAction(gamepadBean.getKeyCode(), gamepadBean.getAction());
                }
            }
        }
    }

    /**
     * Rebuilds even when the name has not changed, because the G2, G3 and H2 layouts depend on
     * DeviceInfo.subClass.
     */
    @Subscribe
    public void subClassChange(SubClassChangeEvent event) {
        inflateDeviceLayout();
    }

    /**
     * Maps Android joystick motion onto the current drawing: the hat axes go to the dpad, the
     * brake and gas axes to the triggers, X/Y to the left stick and Z/RZ to the right stick.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        LogUtils2.logInfo("dispatchGenericMotionEvent " + event);
        int source = event.getSource();
        // Only events whose source equals SOURCE_JOYSTICK are consumed and reported as handled.
        // All others go to the default dispatch.
        if (source == InputDevice.SOURCE_JOYSTICK) {
            // Every inflate method maps KEYCODE_DPAD_DOWN to its dpad view, so that code is used
            // to find the dpad for hat input.
            Object view = keyViewMap.get(KeyEvent.KEYCODE_DPAD_DOWN);
            if (view != null) {
                float hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
                float hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
                // direction bits: 8 right, 4 left, 1 down, 2 up
                int direction = 0;
                // Each hat axis adds at most one bit. For example, hatX = 1 with hatY = -1 gives 8
                // | 2 = 10, and a centred hat (0, 0) gives 0, which clears the dpad.
                if (hatX == 1) {
                    direction = 8;
                } else if (hatX == -1) {
                    direction = 4;
                }
                if (hatY == 1) {
                    direction |= 1;
                } else if (hatY == -1) {
                    direction |= 2;
                }
                if (view instanceof JoystickDpadView) {
                    ((JoystickDpadView) view).setDirection(direction);
                } else if (view instanceof JoystickDpadH1View) {
                    ((JoystickDpadH1View) view).setDirectionState(direction);
                } else if (view instanceof JoystickDpadDiffView) {
                    ((JoystickDpadDiffView) view).setDirectionState(direction);
                }else if (view instanceof JoystickDpadT1View) {
                    ((JoystickDpadT1View) view).setDirectionState(direction);
                }
            }

            // The triggers are read as analog axes here, because some controllers report LT/RT as
            // motion instead of key events.
            float lt = event.getAxisValue(MotionEvent.AXIS_BRAKE);
            float rt = event.getAxisValue(MotionEvent.AXIS_GAS);

            //扳机键
            Object view1 = keyViewMap.get(KeyEvent.KEYCODE_BUTTON_L2);
            Object view2 = keyViewMap.get(KeyEvent.KEYCODE_BUTTON_R2);
            // Every joystick event rewrites the trigger state, using 0.5 as the press threshold.
            // For example, 0.7 shows as ACTION_DOWN and 0.3 as ACTION_UP, so releasing a trigger
            // also clears its view.
            if (view1 instanceof JoystickTextView) {
                ((JoystickTextView) view1).setAction(lt >= 0.5f ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP);
            } else if (view1 instanceof JoystickView) {
                ((JoystickView) view1).setAction(lt >= 0.5f ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP);
            }
            if (view2 instanceof JoystickTextView) {
                ((JoystickTextView) view2).setAction(rt >= 0.5f ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP);
            } else if (view2 instanceof JoystickView) {
                ((JoystickView) view2).setAction(rt >= 0.5f ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP);
            }

            // Looked up by the thumb-button code, because the inflate methods register the left
            // stick or disc view under KEYCODE_BUTTON_THUMBL.
            Object leftRocker = keyViewMap.get(KeyEvent.KEYCODE_BUTTON_THUMBL);
            if (leftRocker != null) {
                if (leftRocker instanceof JoystickView) {//摇杆左
                    ((JoystickView) leftRocker).setPosition(event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
                } else if (leftRocker instanceof SlideDiscGroupView) {
                    ((SlideDiscGroupView) leftRocker).moveContainer(event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
                }
            }
            // In the G3 layout this finds the slide disc, so the right analog stick moves the disc
            // instead of a stick view.
            Object rightRocker = keyViewMap.get(KeyEvent.KEYCODE_BUTTON_THUMBR);//摇杆右
            if (rightRocker != null) {
                if (rightRocker instanceof JoystickView) {
                    ((JoystickView) rightRocker).setPosition(event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ));
                } else if (rightRocker instanceof SlideDiscGroupView) {
                    ((SlideDiscGroupView) rightRocker).moveContainer(event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ));
                }
            }
            // The event is consumed even when nothing is mapped, so joystick motion never reaches
            // the default handlers while this screen is shown.
            return true;
        } else {
            return super.dispatchGenericMotionEvent(event);
        }
    }

    /**
     * Lights the view mapped to the key code and consumes the event. Unmapped codes, including
     * KEYCODE_BACK, and views of any other type fall through to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtils2.logInfo("dispatchKeyEvent " + event);
        // A missing key gives null, which fails every instanceof test below and falls through.
        Object view = keyViewMap.get(event.getKeyCode());
        if (view instanceof JoystickTextView) {
            ((JoystickTextView) view).setAction(event.getAction());
            return true;
        } else if (view instanceof JoystickView) {
            ((JoystickView) view).setAction(event.getAction());
            return true;
        } else if (view instanceof SlideDiscGroupView) {
            ((SlideDiscGroupView) view).setJoystickAction(event.getKeyCode(), event.getAction());
            return true;
        }
        // KEYCODE_BACK is never put into keyViewMap, so it always reaches this call and then
        // onKeyDown.
        return super.dispatchKeyEvent(event);
    }


    /**
     * Back closes the screen with result code 8196, the same code the on-screen back control sets.
     * The key is still passed to the default handling afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result must be set before finish for the caller to receive it.
            setResult(8196);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the novice_back control is handled here. Other clicks go only to the base class.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.novice_back) {
            setResult(8196);
            finish();
        }
    }

    /**
     * Undoes what onResume set up: the resumed flag, GATT notifications and, in direction mode,
     * the inject state restored by a mode reset.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Cleared first, so any delayed FirNumChange task that runs after this point returns
        // without action.
        isScreenResumed = false;
        GattManager.getInstance().refreshNotification(false);
        updateGattMode(false);
    }

    /**
     * Removes the input-device listener registered in initBeforeSetContentView before the activity
     * is torn down.
     */
    @Override
    protected void onDestroy() {
        if (inputManager != null) {
            inputManager.unregisterInputDeviceListener(this);
        }
        super.onDestroy();
        // Turns GATT notifications off once more at destroy, the same call onPause makes.
        GattManager.getInstance().refreshNotification(false);
    }
}
