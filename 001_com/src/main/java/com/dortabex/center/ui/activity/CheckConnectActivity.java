/*
 * Shows a checklist dialog of the steps needed before a game starts or a peripheral is activated:
 * floating-window permission, USB debugging, mapping activation and a device-mode switch. Once the
 * current mode's steps are met, it launches the game. Intent extras pick a mode number in type,
 * and updateMode shows the matching rows through hideAllViews and one show method; row clicks
 * change type, pcType or the device mode and call updateMode again. Every resume and every
 * inject-status, USB or device-mode event re-runs checkStatus, which ticks and folds the rows and
 * may report, launch pkg and finish. Switching device mode sets bluetoothWaiting until a receiver
 * sees Bluetooth on, which holds back launches in modes 3 and 7. A tutorial list is fetched into
 * AppState.phoneCourse only while it is absent.
 */
package com.dortabex.center.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.PhoneCourseBean;
import com.dortabex.center.bean.ResultDataItem;
import com.dortabex.center.business.bluetooth.BluetoothScanner;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.DeviceModeEvent;
import com.dortabex.center.business.otto.InjectStatusEvent;
import com.dortabex.center.business.otto.UsbEvent1;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.tools.PermissionHelper;
import com.dortabex.center.ui.widget.CheckConnectView;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.PopupPositioner;

import java.util.HashMap;
import java.util.Map;

/**
 * The mode state lives in fields: extras fixed in onCreate, type and pcType rewritten by row
 * clicks, and hasPermission and bluetoothWaiting set by the permission check and the Bluetooth
 * flow. updateMode and checkStatus read them all, so a click must set these before calling either.
 */
public class CheckConnectActivity extends BaseFragmentActivity implements View.OnClickListener  {

    private Handler handler = new Handler();
    /**
     * Each tag built by makeKey is stored here as a key with a null value, and the same tag twice
     * leaves a single entry.
     */
    private Map<String, String> requestKeys = new HashMap<>();
    private View warnLayout, bgLayout;
    /**
     * One row view per checklist step; all are bound in initViews and must exist before
     * updateMode, hideAllViews or the tutorial callback touch them.
     */
    private CheckConnectView switchModeLayout, floatLayout, developerLayout, usbLayout, mappingLayout, pcLayout, k1Layout, activatorLayout;
    /**
     * desHintStr and desHintStr2 fill the mode-switch row in modes 3 and 7; pkg is the package
     * launched once checks pass, and an empty pkg makes modes 4 and 2 skip the launch.
     */
    private String titleHintStr, desHintStr, desHintStr2,pkg;
    private TextView titleHint;
    private int pcType = -1;//1:windows电脑，2:激活器，3:键盘K1
    // mode, 1:映射激活,2:激活模式,3:注入模式,4:启动游戏,5:选择激活方式,6:悬浮窗模式,7:pc连接模式
    private int type, switchType;
    /**
     * Decides closing: with 0 a passing mode 2 check finishes the screen, and with 1 an
     * inject-status disconnect does.
     */
    private int tag;
    private BluetoothStateBroadcastReceive bluetoothReceiver;
    /**
     * bluetoothWaiting stays true from startBluetoothCheck until the receiver sees Bluetooth on,
     * and while it is true no mode 3 or 7 launch happens; hasPermission mirrors the last
     * floating-window result and gates the switch row.
     */
    private boolean bluetoothWaiting,hasPermission = false;
    /**
     * When the caller passes 1, picking a device leads to mode 7 instead of mode 2.
     */
    private int isH2;
    /**
     * Time of the last developer-settings or USB row click, compared with the resume time in
     * onResume.
     */
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_connect);
        // All extras are read before initViews, because initViews ends in updateMode, which reads
        // type, switchType and both hint texts; absent ints default to 0, and type 0 matches no
        // mode.
        Intent in = getIntent();
        titleHintStr = in.getStringExtra("titleHintStr");
        type = in.getIntExtra("type", 0);
        desHintStr = in.getStringExtra("desHintStr");
        desHintStr2 = in.getStringExtra("desHintStr2");
        switchType=in.getIntExtra("switchType",0);
        pkg=in.getStringExtra("pkg");
        tag = in.getIntExtra("tag",0);
        isH2=in.getIntExtra("isH2", 0);
        initViews();

        // The tutorial list is held in AppState, so a new request goes out only while no earlier
        // fetch has filled it.
        if(AppState.phoneCourse==null){
            requestActivationTutorial();
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Sets the exit transition: 0 leaves the incoming screen unanimated while this one slides
        // out.
        overridePendingTransition(0, R.anim.slide_out);
    }

    private void requestActivationTutorial(){
        String deviceModel = DeviceUtils.getDeviceModel();
        // Keeps only the segment after the first underscore, e.g. a model "AB_X20_Pro" becomes
        // "X20"; a model with no underscore is used whole.
        if (deviceModel.contains("_"))
            deviceModel = deviceModel.split("_")[1];

        // Joined with the brand, e.g. brand "Foo" and model "X20" give "Foo-X20", sent as the last
        // request parameter.
        String gameName = DeviceUtils.getBrand() + "-" + deviceModel;
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addAppInfo()
                .addIntParam(3)
                .addIntParam(1)
                .addParam(gameName);
        String requestUrl = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "activationTutorial", paramBuilder);

        // The tag comes from makeKey, so it includes this activity's toString and is also recorded
        // in requestKeys.
        new HttpRequester.RequestBuilder()
                .setTag(makeKey(ApiUrlBuilder.getNetworkTypeCode("activationTutorial")))
                .setUseCache(true)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("activationTutorial", ""))
                .setRequestUrl(requestUrl)
                .build()
                .executeWithTag(new ResponseCallback<ResultDataItem<PhoneCourseBean>>() {
                    @Override
                    public void onSuccess(ResultDataItem<PhoneCourseBean> result, boolean isCached) {
                        try {
                            // Stores the rows globally before redrawing the tutorials; any
                            // exception on the way, such as from absent data, is caught and
                            // ignored and leaves the rows as they were.
                            AppState.phoneCourse=result.getData().getRows();
                            floatLayout.showTutorial(1, -1);
                            usbLayout.showTutorial(2, -1);
                            // The mapping tutorial depends on the chosen device, so it is redrawn
                            // only after a device row has set pcType.
                            if (pcType != -1) {
                                mappingLayout.showTutorial(3, pcType);
                            }
                        }catch (Exception e){}
                    }

                    @Override
                    public void onFailed(ResultDataItem<PhoneCourseBean> result) {
                        LogUtils2.logDebug("#########result","" + new Gson().toJson(result));
                    }

                    @Override
                    public void onErrorCode(int i) {
                        super.onErrorCode(i);
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        LogUtils2.logDebug("#########result","" + response);
                        super.onResponse(response, i);
                    }
                }, "activationTutorial");
    }

    protected String makeKey(String... parts) {
        // Starts from this activity's toString and appends ",part" for each part, e.g. parts
        // {"12"} give "<toString>,12"; a null array yields the bare toString.
        StringBuilder builder = new StringBuilder(toString());
        if (parts != null) {
            int i = parts.length;
            for (int j = 0; j < i; j++) {
                String str = parts[j];
                builder.append(",");
                builder.append(str);
            }
        }
        String tag = builder.toString();
        requestKeys.put(tag, null);
        return tag;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the activity resumes less than 300 ms after a developer-settings or USB row click,
        // PermissionHelper.openSettings is called instead; the stamp is cleared first so this
        // fires at most once per click.
        if (System.currentTimeMillis() - lastClickTime < 300){
            lastClickTime = 0L;
            PermissionHelper.openSettings(this);
        }
        // Rebuilds the layout and re-reads every status on each return, e.g. after the user
        // changes a permission or setting on a system screen.
        updateMode();
        refreshStatus();
    }

    @Override
    protected void onDestroy() {
        // onActivityResult may already have unregistered and nulled the receiver, and the null
        // check keeps it from being unregistered twice, which Android rejects with an exception.
        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        bgLayout = findViewById(R.id.bg_layout);
        findViewById(R.id.iv_close_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        warnLayout = findViewById(R.id.warn_layout);
        titleHint = (TextView) findViewById(R.id.title_hint);

        titleHint.setText("" + titleHintStr);

        switchModeLayout = (CheckConnectView) findViewById(R.id.switch_mode_layout);
        // The third hint explains how to grant the floating-window permission; the first two hints
        // of this row are set per mode.
        switchModeLayout.setHint3("进入“设置”-“授权管理”，找到“云帆助手”，选择“设置 单项权限”，开启“悬浮窗").setSwitchText("切换").setIconBackground(R.mipmap.icon_course_switch);
        switchModeLayout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                // hasPermission holds the latest result from checkStatus, so the switch acts only
                // after the permission was last seen granted.
                if (hasPermission){
                    switchModeLayout.setSwitchState(1);
                    // switchType 1 asks GattManager for mode 5 and switchType 2 for mode 4, while
                    // any other value only sets the switch state; on platform J the listener
                    // returns before the Bluetooth step.
                    switch (switchType){
                        case 1:
                            startInjectStep(5);
                            if(DeviceUtils.isPlatformJ()){
                                return;
                            }
                            /**
                             * 切换注入模式之后,检测 蓝牙是否开启,如果没开启进行开启
                             */
                            CheckConnectActivity.this.startBluetoothCheck();

                            break;
                        case 2:
                            startInjectStep(4);
                            if(DeviceUtils.isPlatformJ()){
                                return;
                            }
                            CheckConnectActivity.this.startBluetoothCheck();
                            break;
                    }

                }else {
                    Toast.makeText(CheckConnectActivity.this,"请先开启悬浮窗！",Toast.LENGTH_SHORT).show();
                }
            }
        });

        floatLayout = (CheckConnectView) findViewById(R.id.float_layout);
        // The tutorial is drawn at once with -1 and drawn again when the tutorial list arrives.
        floatLayout.setHint1("悬浮窗权限").setHint2Visibility(View.GONE).setSwitchText("开启").showTutorial(1, -1).setIconBackground(R.mipmap.icon_course_float);
        floatLayout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                // The outcome is not read here; checkStatus picks it up when onResume runs on
                // return.
                PermissionHelper.requestFloatPermission(CheckConnectActivity.this, null);
            }
        });

        developerLayout = (CheckConnectView) findViewById(R.id.developer_layout);
        developerLayout.setHint1("开发者选项").setHint2Visibility(View.GONE).setSwitchText("开启").setIconBackground(R.mipmap.app_logo);
        developerLayout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                // Stamped before opening settings so onResume can spot a resume within 300 ms of
                // this click.
                lastClickTime = System.currentTimeMillis();
                PermissionHelper.openDeveloperSettings(CheckConnectActivity.this, null);
            }
        });

        usbLayout = (CheckConnectView) findViewById(R.id.usb_layout);
        usbLayout.setHint1("USB调试").setHint2Visibility(View.GONE).setSwitchText("开启").showTutorial(2, -1).setIconBackground(R.mipmap.icon_course_usb);
        usbLayout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                lastClickTime = System.currentTimeMillis();
                // Same as the developer row: the USB row also opens developer settings and stamps
                // the click time.
                PermissionHelper.openDeveloperSettings(CheckConnectActivity.this, null);
            }
        });

        mappingLayout = (CheckConnectView) findViewById(R.id.mapping_layout);
        mappingLayout.setHint1("激活映射").setHint2Visibility(View.GONE).setSwitchText("开启").setIconBackground(R.mipmap.icon_course_mapping);
        mappingLayout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                // Tapping the mapping row moves to mode 5, the device selection list.
                type = 5;
                updateMode();
            }
        });

        pcLayout = (CheckConnectView) findViewById(R.id.pc_layout);
        pcLayout.setHint1("Windows系统的电脑").setHint2Visibility(View.GONE).setSwitchText("选择").setIconBackground(R.mipmap.icon_course_windows);
        pcLayout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                // Stores the choice, moves to mode 7 when isH2 is 1 and to mode 2 otherwise, and
                // then redraws the mapping tutorial for this device.
                pcType = 1;
                if (isH2 == 1)
                    type = 7;
                else
                    type = 2;
                updateMode();
                updatePcView();
            }
        });

        k1Layout = (CheckConnectView) findViewById(R.id.betop_k1_layout);
        k1Layout.setHint1("云帆键盘K1").setHint2Visibility(View.GONE).setSwitchText("选择").setIconBackground(R.mipmap.icon_course_keyboard);
        k1Layout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                // Same flow as the computer row, with pcType 3.
                pcType = 3;
                if (isH2 == 1)
                    type = 7;
                else
                    type = 2;
                updateMode();
                updatePcView();
            }
        });

        activatorLayout = (CheckConnectView) findViewById(R.id.betop_activator_layout);
        activatorLayout.setHint1("云帆激活器").setHint2Visibility(View.GONE).setSwitchText("选择").setIconBackground(R.mipmap.icon_course_jihuoqi);
        activatorLayout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                // Same flow as the computer row, with pcType 2.
                pcType = 2;
                if (isH2 == 1)
                    type = 7;
                else
                    type = 2;
                updateMode();
                updatePcView();
            }
        });
        // Lays out the rows for the mode from the intent once every view is bound.
        updateMode();
    }

    private void updatePcView() {
        // pcType picks the device-specific tutorial; it is still -1 if no device was chosen.
        mappingLayout.showTutorial(3, pcType);
    }

    private void updateMode() {

        // Each case shows the rows of one mode, and warnLayout is visible only in mode 2. Mode 1
        // rewrites and shows the mapping row without hiding the others, and a type outside 1 to 7,
        // such as the default 0, leaves every row as it currently is.
        switch (type) {
            case 1:
                mappingLayout.setHint1("映射激活").setHint2Visibility(View.VISIBLE).setHint2("你的外设需要激活才能使用映射").setVisibility(View.VISIBLE);
                warnLayout.setVisibility(View.GONE);
                break;
            case 2:
                showActivateMode();
                warnLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                showInjectMode();
                warnLayout.setVisibility(View.GONE);
                break;
            case 4:
                showGameMode();
                warnLayout.setVisibility(View.GONE);
                break;
            case 5:
                showSelectMode();
                warnLayout.setVisibility(View.GONE);
                break;
            case 6:
                showFloatMode();
                warnLayout.setVisibility(View.GONE);
                break;
            case 7:
                showPcMode();
                warnLayout.setVisibility(View.GONE);
                break;
        }
        // Runs after every mode change, so the background is positioned again each time.
        updateBackground();
    }

    private void startInjectStep(int mode) {
        // Only the mode number varies between callers, and 1000 is passed to GattManager
        // unchanged.
        GattManager.getInstance().switchMode(mode, 1000);
    }


    public void updateBackground(){
        // Takes the activity below this one from ZApplication; if there is none, the background is
        // plain opaque black.
        Activity topActivity = ZApplication.getPenultimateActivity();
        if (bgLayout!=null) {
            if (topActivity==null)
                bgLayout.setBackgroundColor(0xff000000);
            else {
                if (topActivity.getWindow().getDecorView() != null) {
                    // Positioning waits for the next global layout pass, after which bgLayout has
                    // been measured; the listener removes itself first, so it runs once per
                    // updateBackground call.
                    bgLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            bgLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            PopupPositioner.positionPopup(CheckConnectActivity.this, topActivity.getWindow().getDecorView(), bgLayout);
                        }
                    });
                }
            }
        }
    }

    private void showInjectMode() {
        // Mode 3 shows the switch row, filled with the caller's hint texts, and the
        // floating-window row.
        hideAllViews();
        setTitle("启动这个游戏你还需要：");
        switchModeLayout.setHint1(desHintStr).setHint2(desHintStr2);
        switchModeLayout.setVisibility(View.VISIBLE);
        floatLayout.setVisibility(View.VISIBLE);
    }

    private void showGameMode() {
        hideAllViews();
        setTitle("启动这个游戏你还需要：");
        floatLayout.setVisibility(View.VISIBLE);
    }

    private void showActivateMode() {
        hideAllViews();
        setTitle("按照以下步骤完成激活");
        floatLayout.setVisibility(View.VISIBLE);
        usbLayout.setVisibility(View.VISIBLE);
        // Mode 2 also shows the mapping row with its switch text hidden, then checks at once so
        // the rows show their current state.
        mappingLayout.setHint2Visibility(View.GONE).setSwitchTextVisibility(View.GONE).setVisibility(View.VISIBLE);
        refreshStatus();
    }

    private void showSelectMode() {
        hideAllViews();
        setTitle("选择激活方式");
        // Mode 5 shows only the three device choices, and picking one leads to mode 2 or 7.
        pcLayout.setVisibility(View.VISIBLE);
        k1Layout.setVisibility(View.VISIBLE);
        activatorLayout.setVisibility(View.VISIBLE);
    }

    private void showFloatMode() {
        hideAllViews();
        setTitle("启动这个游戏你还需要：");
        floatLayout.setVisibility(View.VISIBLE);
        switchModeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Mode 7 shows every step of mode 2 plus the mode-switch row.
     */
    private void showPcMode() {
        hideAllViews();
        setTitle("启动这个游戏你还需要：");
        floatLayout.setVisibility(View.VISIBLE);
        usbLayout.setVisibility(View.VISIBLE);
        mappingLayout.setHint2Visibility(View.GONE).setSwitchTextVisibility(View.GONE).setVisibility(View.VISIBLE);
        switchModeLayout.setVisibility(View.VISIBLE);
        switchModeLayout.setHint1(desHintStr).setHint2(desHintStr2);
        refreshStatus();
    }

    private void refreshStatus() {
        checkStatus();
    }

    private void checkStatus() {

        // The callback runs either onGranted or onDenied. Both update hasPermission and the rows,
        // and on success the branch for the current type may report, launch pkg and close.
        // isLinkedAllGranted belongs to this one callback object and is set from isAdbEnabled in
        // each branch.
        PermissionHelper.checkFloatPermission(this, new PermissionHelper.PermissionCallback() {
            boolean isLinkedAllGranted;

            @Override
            public void onGranted() {
                hasPermission=true;
                isLinkedAllGranted = isAdbEnabled();
                setFloatChecked(true);
                updateToggles();
                // Mode 4 needs only the permission. With a non-empty pkg it launches, sends
                // openGame, then one gameStart report coded 3 without a user id, else 2 in
                // direction mode, else 1 with a connected socket, and none if nothing matches.
                if (4 == type && !TextUtils.isEmpty(pkg)) {
                    PackageUtils.launchGame(CheckConnectActivity.this, pkg);
                    reportOpenGame();
                    if(TextUtils.isEmpty(AppState.userIdText)) {
                        reportGameStart(CheckConnectActivity.this, 3, pkg);
                    } else if(BluetoothDeviceUtils.isDirectionMode()) {
                        reportGameStart(CheckConnectActivity.this, 2, pkg);
                    } else if(SocketClient.isConnect) {
                        reportGameStart(CheckConnectActivity.this, 1, pkg);
                    }

                    finish();
                }
                else if (2 == type && isLinkedAllGranted && SocketClient.isConnect) {
                    if (!TextUtils.isEmpty(pkg)) {
                        if (TextUtils.isEmpty(AppState.userIdText)) {
                            reportGameStart(CheckConnectActivity.this, 3, pkg);
                        } else if (BluetoothDeviceUtils.isDirectionMode()) {
                            reportGameStart(CheckConnectActivity.this, 2, pkg);
                        } else if (SocketClient.isConnect) {
                            reportGameStart(CheckConnectActivity.this, 1, pkg);
                        }
                        PackageUtils.launchGame(CheckConnectActivity.this, pkg);
                        reportOpenGame();
                    }
                    if (tag == 0)
                        finish();
                }
                else if (3 == type &&!bluetoothWaiting &&
                        (
                                (1 == switchType && GattManager.deviceMode==1 &&GattManager.getInstance().isConnected())
                                        ||(2==switchType && GattManager.deviceMode==4 &&GattManager.getInstance().isConnected())
                        )
                ) {
                        // Mode 3 launches once Bluetooth is no longer pending and the GATT device
                        // is connected in the mode paired with switchType: deviceMode 1 for
                        // switchType 1 and deviceMode 4 for switchType 2. The switch is reset to
                        // state 0 first.
                        if (switchModeLayout!=null) {
                            switchModeLayout.setSwitchState(0);
                        }

                    if(TextUtils.isEmpty(AppState.userIdText)) {
                        reportGameStart(CheckConnectActivity.this, 3, pkg);
                    } else if(BluetoothDeviceUtils.isDirectionMode()) {
                        reportGameStart(CheckConnectActivity.this, 2, pkg);
                    } else if(SocketClient.isConnect) {
                        reportGameStart(CheckConnectActivity.this, 1, pkg);
                    }
                    PackageUtils.launchGame(CheckConnectActivity.this, pkg);
                    reportOpenGame();

                    finish();
                }
                else if(7 == type ) {

                    // Mode 7 resets the switch once deviceMode is 1 and connected, but it launches
                    // only when ADB is on and the socket is connected as well.
                    if (switchModeLayout!=null && !bluetoothWaiting && GattManager.deviceMode == 1 && GattManager.getInstance().isConnected()) {
                        switchModeLayout.setSwitchState(0);
                    }
                    if(isLinkedAllGranted && SocketClient.isConnect&&!bluetoothWaiting&&GattManager.deviceMode==1 &&GattManager.getInstance().isConnected()) {
                        PackageUtils.launchGame(CheckConnectActivity.this, pkg);

                        if(TextUtils.isEmpty(AppState.userIdText)) {
                            reportGameStart(CheckConnectActivity.this, 3, pkg);
                        } else if(BluetoothDeviceUtils.isDirectionMode()) {
                            reportGameStart(CheckConnectActivity.this, 2, pkg);
                        } else if(SocketClient.isConnect) {
                            reportGameStart(CheckConnectActivity.this, 1, pkg);
                        }
                        reportOpenGame();
                        finish();
                    }
                }

                // Reached after every branch, even one that called finish(), because finish() does
                // not leave this method.
                setUsbChecked(isLinkedAllGranted);
            }

            @Override
            public void onDenied() {
                // With the permission denied, no branch launches a game; only the rows and the
                // switch state are refreshed.
                hasPermission=false;
                updateToggles();
                // Modes 1, 2 and 5 keep their own visibility for the floating row, and any other
                // mode forces it visible.
                if (!(type == 1 || type == 2 || type == 5)){
                    floatLayout.setVisibility(View.VISIBLE);
                }
                setFloatChecked(false);
                // The USB and mapping rows stay folded while the permission is denied, because a
                // pending earlier step folds the later rows.
                usbLayout.setExpansion(false);
                mappingLayout.setExpansion(false);
                isLinkedAllGranted = isAdbEnabled();
                setUsbChecked(isLinkedAllGranted);
                // Same switch-reset conditions as in onGranted, without the launch.
                if(3 == type && !bluetoothWaiting &&
                        ((1 == switchType && GattManager.deviceMode==1 &&GattManager.getInstance().isConnected()) ||
                        (2 == switchType && GattManager.deviceMode==4 &&GattManager.getInstance().isConnected()))) {
                    if (switchModeLayout!=null) {
                        switchModeLayout.setSwitchState(0);
                    }

                }else if(switchModeLayout!=null && 7 == type && !bluetoothWaiting && GattManager.deviceMode==1 && GattManager.getInstance().isConnected()) {
                    switchModeLayout.setSwitchState(0);

                }
            }
        });
    }

    private void setFloatChecked(boolean isFloatChecked) {
        // Granted folds the row and shows state 1 with "已开启"; denied expands it with state 0 and
        // "开启".
        floatLayout.setExpansion(!isFloatChecked);
        floatLayout.setSelectedState(isFloatChecked ? 1 : 0);
        floatLayout.setSwitchLabel(isFloatChecked ? "已开启" : "开启");
    }

    private void setUsbChecked(boolean isUsbChecked) {
        usbLayout.setSelectedState(isUsbChecked ? 1 : 0);
        usbLayout.setSwitchLabel(isUsbChecked ? "已开启" : "开启");
    }

    /**
     * Hides all eight rows but leaves warnLayout and the title alone, since updateMode and each
     * show method set those.
     */
    public void hideAllViews() {
        switchModeLayout.setVisibility(View.GONE);
        floatLayout.setVisibility(View.GONE);
        developerLayout.setVisibility(View.GONE);
        usbLayout.setVisibility(View.GONE);
        mappingLayout.setVisibility(View.GONE);
        pcLayout.setVisibility(View.GONE);
        k1Layout.setVisibility(View.GONE);
        activatorLayout.setVisibility(View.GONE);
    }

    /**
     * This overload takes a String, so String calls resolve here instead of
     * Activity.setTitle(CharSequence); they update the custom title view and keep the text in
     * titleHintStr.
     */
    public void setTitle(String titleHint) {
        this.titleHintStr = titleHint;
        this.titleHint.setText(titleHintStr);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only the activation (2) and PC (7) modes fold their rows. expansionFloat marks whether an
     * earlier step is still pending, and later rows open only while it is 0.
     */
    private void updateToggles() {
        // Example in mode 2, with the permission granted, ADB off and the socket disconnected:
        // expansionFloat stays 0 after the floating step, the USB row expands and sets it to 1,
        // and the mapping row folds, so only the first unmet step is open.
        if (type == 2 || 7 == type) {
            int expansionFloat = 0;
            boolean isLinkedAllGranted = isAdbEnabled();

            if (hasPermission) {
                floatLayout.setSwitchState(0);
                floatLayout.setExpansion(false);
                expansionFloat = 0;
            } else {
                floatLayout.setExpansion(true);
                expansionFloat = 1;
            }
            // The USB row opens only when ADB is off and the floating-window permission is
            // already granted. With the permission missing, it stays folded.
            if (isLinkedAllGranted) {
                usbLayout.setSwitchState(0);
                usbLayout.setExpansion(false);
            } else if (expansionFloat == 0) {
                usbLayout.setExpansion(true);
                expansionFloat = 1;
            } else {
                usbLayout.setExpansion(false);
            }

            // In PC mode an inactive device mode counts as pending, so the mapping row stays
            // folded even when both earlier steps are done.
            if (7 == type) {
                boolean modeActive = isModeActive();
                if (modeActive) {
                    switchModeLayout.setSwitchState(0);
                } else if (expansionFloat == 0) {
                    expansionFloat = 1;
                }
            }
            // The mapping row opens only when the socket is not connected and no earlier step is
            // pending.
            if (SocketClient.isConnect) {
                mappingLayout.setExpansion(false);
            } else if (expansionFloat == 0) {
                mappingLayout.setExpansion(true);
            } else {
                mappingLayout.setExpansion(false);
            }
        }
    }

    /**
     * 获取ADB开关状态
     */
    public boolean isAdbEnabled() {
        // Both settings default to 0 when absent, so an absent key counts as off.
        boolean adbEnable = Settings.Secure.getInt(getContentResolver(), "adb_enabled", 0) > 0;
        boolean usbPrompt = Settings.Secure.getInt(getContentResolver(), "usb_conn_prompt", 0) > 0;

        // Platform A also needs usb_conn_prompt to be non-zero.
        if (DeviceUtils.isPlatformA()) {
            return adbEnable && usbPrompt;
        } else if (DeviceUtils.isPlatformB()) {
            // Platform B also needs this property to parse as a positive int: "1" with ADB on
            // gives true, an absent property gives false, and an unparsable value such as "x"
            // falls through to return adbEnable alone.
            String val = DeviceUtils.getSystemProperty("persist.security.adbinput");
            if (val != null) {
                try {
                    int value = Integer.parseInt(val);
                    return adbEnable && value > 0;
                } catch (Exception e) {
                }
            } else {
                return false;
            }
        } else if (DeviceUtils.isPlatformD() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On platform D from API 26, sys.usb.state must contain adb and one of mtp, rndis or
            // ptp, e.g. "mtp,adb" passes while "adb" alone fails.
            String usbState = DeviceUtils.getSystemProperty("sys.usb.state");
            boolean adbIsOn = !TextUtils.isEmpty(usbState) && usbState.contains("adb") &&
                    (usbState.contains("mtp") || usbState.contains("rndis") || usbState.contains("ptp"));
            return adbEnable && adbIsOn;
        }
        // Any other platform relies on adb_enabled alone.
        return adbEnable;
    }

    /**
     * 注入机状态变化
     */
    @Subscribe
    public void receiverInjectStatusChange(InjectStatusEvent injectStatus) {
        // Every inject-status change runs the full check again, and a disconnect also closes the
        // screen when tag is 1.
        refreshStatus();
        if (tag == 1 && injectStatus.getDisconnect()) {
            finish();
        }
    }

    /**
     * 监听usb链接变化
     */
    @Subscribe
    public void usbChange(UsbEvent1 event) {
        // Each USB connection change runs the check again, so the USB row follows the new state.
        refreshStatus();
    }

    /**
     * 模式修改变化之后，界面相应刷新
     */
    @Subscribe
    public void receiverModeChange(DeviceModeEvent modeStatus) {
        // A device-mode change can complete the mode 3 or 7 conditions, so the check runs again.
        refreshStatus();
    }


    /**
     * 开始蓝牙连接
     */
    public void startBluetoothCheck() {
        // Set before the 200 ms delay, so a status check in between cannot launch in mode 3 or 7;
        // only the receiver's STATE_ON case clears it.
        bluetoothWaiting = true;
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                // The receiver is registered before Bluetooth is toggled, so it can catch the
                // state broadcasts that follow.
                CheckConnectActivity.this.registerBluetoothReceiver();
                CheckConnectActivity.this.enableBluetooth();
            }
        }, 200);
    }

    private boolean isModeActive() {
        // True only in mode 7, with Bluetooth no longer pending and the GATT device connected in
        // deviceMode 1.
        return 7 == type && !bluetoothWaiting && GattManager.deviceMode == 1 && GattManager.getInstance().isConnected();
    }

    /**
     * 注册蓝牙状态广播
     */
    private void registerBluetoothReceiver() {
        // The null check means repeated switch clicks register a single receiver.
        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BluetoothStateBroadcastReceive();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Two more action strings are added, but onReceive acts on ACTION_STATE_CHANGED alone.
            intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
            intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
            registerReceiver(bluetoothReceiver, intentFilter);
        }
    }

    private void enableBluetooth() {
        BluetoothScanner scanner = BluetoothScanner.getInstance();
        // When the scanner reports Bluetooth on, scanner.setEnabled(false) is called. Otherwise
        // the system enable dialog opens with request code 4112, which onActivityResult matches.
        // State changes from either path reach the receiver.
        if (scanner.isBluetoothEnabled()) {
            scanner.setEnabled(false);
        } else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 4112);
        }
    }


    /**
     * An inner, non-static class, so it can start the enable dialog and write bluetoothWaiting on
     * the activity.
     */
    public class BluetoothStateBroadcastReceive extends BroadcastReceiver {
        public BluetoothStateBroadcastReceive() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing state extra reads as 0, which neither case handles. State 10 reopens
                // the enable dialog with the same request code, and STATE_ON ends the wait so the
                // next checkStatus can pass the Bluetooth condition.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case 10:
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 4112);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        bluetoothWaiting = false;
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once the dialog returns with Bluetooth on, the receiver is dropped; while Bluetooth is
        // still off it stays registered until onDestroy or a later result.
        if (4112 == requestCode) {
            boolean enabled = BluetoothScanner.getInstance().isBluetoothEnabled();
            if (enabled && bluetoothReceiver != null) {
                unregisterReceiver(this.bluetoothReceiver);
                bluetoothReceiver = null;
            }
        }
    }

    private void reportOpenGame(){
        // Reads the account name preference and passes it through StringUtils.encodeValue;
        // reportGameStart reads key_user_id instead.
        String uid = DefaultPrefs.getInstance().getString("key_account_name", "");
        uid = StringUtils.encodeValue(uid);
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder()
                .addDeviceId().addParam(uid).addIntParam(3);
        String requestUrl = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "openGame", builder);
        // Both callbacks are empty, so the outcome of the report never changes the flow.
        new HttpRequester.RequestBuilder()
                .setTag("openGame").setRequestUrl(requestUrl)
                .build().execute(new ResponseCallback<BaseResult>() {
            @Override
            public void onFailed(BaseResult result) {
            }

            @Override
            public void onSuccess(BaseResult result, boolean cache) {
            }
        });
    }

    /**
     * Static and given a Context, so it reads nothing from the activity; type is the 1, 2 or 3
     * code chosen by the callers in checkStatus.
     */
    private static void reportGameStart(Context context, int type, String pkg) {
        String uid = DefaultPrefs.getInstance().getString("key_user_id", "");
        uid = StringUtils.encodeValue(uid);
        // Parameters go in this order: device id, app version code, Wi-Fi IP, type code, encoded
        // user id and package.
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder().addDeviceId()
                .addIntParam(PackageUtils.getCurrentVersionCode(context))
                .addParam(DeviceInfo2.getWifiIp(ZApplication.getAppContext()))
                .addIntParam(type).addParam(uid).addParam(pkg);
        String requestUrl = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "gameStart", paramBuilder);
        new HttpRequester.RequestBuilder()
                .setTag("gameStart")
                .setRequestUrl(requestUrl)
                .build()
                .execute(new ResponseCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result, boolean cache) {

                    }

                    @Override
                    public void onFailed(BaseResult result) {

                    }
                });
    }
}
