/*
 * Runs a setup checklist that leads the user through granting the overlay permission, enabling USB
 * debugging, switching a device handled by GattManager into a mode and picking an activation
 * device, and then launches a game package. The int extra "type" chooses which rows refreshMode
 * shows, and the device rows can change it to 2 or 7 while the screen is open. checkPermissions is
 * the hub: it runs on resume, after layout changes and on bus events. It re-reads the overlay,
 * ADB, socket and device-mode state, updates the rows through refreshSwitches, and once the
 * conditions for the current type hold it launches pkg, sends reports and usually finishes. The
 * flag waitingBluetooth holds the mode-ready checks back while the Bluetooth adapter is being
 * restarted.
 */
package com.dortabex.center.ui.activity;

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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.PhoneCourseBean;
import com.dortabex.center.bean.ResultDataItem;
import com.dortabex.center.business.bluetooth.BluetoothManager2;
import com.dortabex.center.business.network.http.request.ApiRequest;
import com.dortabex.center.business.network.http.request.ResponseCallback;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.business.otto.DeviceModeEvent;
import com.dortabex.center.business.otto.InjectStatusEvent;
import com.dortabex.center.business.otto.UsbEvent1;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.fragment.SubPageLauncher;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.inject.InjectManager;
import com.dortabex.center.ui.tools.PermissionHelper;
import com.dortabex.center.ui.widget.CheckConnectView;
import com.dortabex.center.ui.widget.MappingView;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.AccountUtils2;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.DeviceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity whose behaviour is driven by plain fields that are set from intent extras, click
 * listeners, the Bluetooth receiver and the permission callbacks, and are read by refreshMode,
 * refreshSwitches and checkPermissions.
 */
public class CheckConnectActivity2 extends BaseImmersiveFragmentActivity implements View.OnClickListener {
    private TextView titleHint;
    private String title;
    private View failView;
    private CheckConnectView switchModeLayout;
    private CheckConnectView floatLayout;
    private CheckConnectView developerLayout;
    private CheckConnectView usbLayout;
    private MappingView mappingView;
    private CheckConnectView pcLayout;
    private CheckConnectView k1Layout;
    private CheckConnectView activatorLayout;
    private Handler handler = new Handler();
    /**
     * Collects every request tag produced by buildCacheKey, each mapped to a null value.
     */
    private Map<String, String> cacheMap = new HashMap<String, String>();
    private View bgLayout;
    private View commentBar;
    /**
     * Screen mode from the "type" extra. refreshMode lays out rows for the values 1 to 7 and
     * changes no rows for any other value. The pc, k1 and activator rows overwrite it with 7 when
     * isH2 is 1, or 2 otherwise.
     */
    private int type;
    private String desHint;
    private String desHint2;
    /**
     * From the "tag" extra. When it is 1, an InjectStatusEvent reporting a disconnect closes the
     * screen. In type 2 the screen closes after a launch only when tag is 0.
     */
    private int tag;
    private String pkg;
    /**
     * Set to 1, 3 or 2 by the pc, k1 and activator rows respectively.
     */
    private int selectedDevice = -1;
    /**
     * From the "switchType" extra. A value of 1 sends 5 through dispatchCommand and 2 sends 4.
     * checkPermissions then expects GattManager.deviceMode 1 or 4 respectively before it treats
     * type 3 as ready.
     */
    private int switchType;
    /**
     * From the "isH2" extra. A value of 1 sends device-row clicks to type 7; anything else sends
     * them to type 2.
     */
    private int isH2;
    /**
     * From the "activeType" extra; it is passed unchanged to every mappingView.loadSteps call.
     */
    private int activeType;
    /**
     * Set to true only by enableBluetooth and cleared only when the receiver sees STATE_ON. While
     * it is set, the type 3 and type 7 readiness checks and isModeReady all fail.
     */
    private boolean waitingBluetooth;
    private BluetoothStateBroadcastReceive bluetoothReceiver;
    /**
     * Holds the last result from checkFloatPermission. While it is false, the mode switch row only
     * shows a toast.
     */
    private boolean overlayGranted = false;

    private View warnLayout;
    private View powerTipLayout;
    private View powerImage;
    private View tipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersive(this);
        setContentView(R.layout.dialog_check_connect1);
        Intent reportIntent = getIntent();
        // All extras are read before initViews, because initViews ends in refreshMode, which
        // already uses title, type, desHint and desHint2.
        title = reportIntent.getStringExtra("titleHintStr");
        type = reportIntent.getIntExtra("type", 0);
        desHint = reportIntent.getStringExtra("desHintStr");
        desHint2 = reportIntent.getStringExtra("desHintStr2");
        switchType = reportIntent.getIntExtra("switchType", 0);
        pkg = reportIntent.getStringExtra("pkg");
        tag = reportIntent.getIntExtra("tag", 0);
        isH2 = reportIntent.getIntExtra("isH2", 0);
        activeType = reportIntent.getIntExtra("activeType", 0);
        commentBar = findViewById(R.id.comment_bar);
        // barTitle must be found before initViews. refreshMode hides it for types 3, 4 and 6 and
        // would otherwise touch a null field.
        barTitle = findViewById(R.id.bar_title);

        failView = findViewById(R.id.atc_fail);
        initViews();
        // The tutorial list is kept in the shared AppConfig.phoneCourse, so it is fetched only
        // when no earlier load has stored it. Otherwise the mapping steps are drawn straight away.
        if (AppConfig.phoneCourse == null) {
            loadTutorial();
        } else {
            mappingView.loadSteps(activeType);
        }

        failView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubPageLauncher.openSubFragment((Context) CheckConnectActivity2.this, 4102);
            }
        });

        findViewById(R.id.comment_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
    }

    private View barTitle;

    @Override
    public void onResume() {
        super.onResume();
        // The developer and USB rows stamp lastSettingsOpenTime just before they open developer
        // settings. A resume less than 300 ms after that stamp opens the general settings page
        // instead: stamped at 5000 and resumed at 5200 gives 200 < 300. The stamp is cleared first
        // so the next resume does not repeat this. With the initial value 0 the difference is
        // large and nothing happens.
        if (System.currentTimeMillis() - lastSettingsOpenTime < 300) {
            lastSettingsOpenTime = 0;
            PermissionHelper.openSettings(this);
        }
        // Each resume re-applies the layout for the current type and re-checks permissions,
        // because settings may have changed while the screen was in the background.
        refreshMode();
        refreshState();
    }

    private void loadTutorial() {
        // The request key is the brand, a '-', and a model part. When the model name contains an
        // underscore, the piece after the first underscore is used. For example, brand "Foo" with
        // model "AB_X9" gives "Foo-X9", and "AB_X9_2" also gives "Foo-X9".
        String moudleNameStr = AccountUtils2.getModel();
        String controllerName = "";
        if (moudleNameStr.contains("_")) {
            String[] moudleNameArr = moudleNameStr.split("_");
            controllerName = moudleNameArr[1];
        } else {
            controllerName = moudleNameStr;
        }
        String model = AccountUtils2.getBrand() + "-" + controllerName;

        // The builder appends 3, 1 and the model string after the base and extra parameters, for
        // the activationTutorial endpoint built by UrlBuilder.
        ApiRequest.RequestBuilder builder = new ApiRequest.RequestBuilder().withBase().withExtra().add(3).add(1).add(model);
        String plainAbsoluteUrl = UrlBuilder.buildUrl(AppContext.getContext(),
                "activationTutorial", builder);

        // Cache reading and writing are both enabled, so a stored response can reach onSuccess
        // with isResultFromCache set. The tag comes from buildCacheKey, which also records it in
        // cacheMap.
        ApiRequest.RequestExecutor executerBuilder = new ApiRequest.RequestExecutor()
                .setTag(buildCacheKey(UrlBuilder.getApiPath
                        ("activationTutorial"))).setReadCache(true).setWriteCache(true)
                .setCacheKey(UrlBuilder.getCacheName("activationTutorial", "")).setUrl(plainAbsoluteUrl);

        ApiRequest executer = executerBuilder.build();
        executer.execute(new ResponseCallback<ResultDataItem<PhoneCourseBean>>() {
            @Override
            public void onSuccess(ResultDataItem<PhoneCourseBean> result, boolean isResultFromCache) {
                try {
                    // On success the rows become the shared tutorial. The overlay row (1) and USB
                    // row (2) then redraw their tutorials and the mapping view reloads its steps.
                    // Any exception in this block, such as one from a null getData(), ends it
                    // quietly and leaves the later views as they were.
                    AppConfig.phoneCourse = result.getData().getRows();
                    floatLayout.showTutorial(1, -1);
                    usbLayout.showTutorial(2, -1);
                    mappingView.loadSteps(activeType);
                } catch (Exception e) {

                }

            }

            @Override
            public void onResultFail(ResultDataItem<PhoneCourseBean> result) {
                // Failures are only logged. AppConfig.phoneCourse stays null, so the next onCreate
                // fetches again.
                LogUtils.debug("#########result", "" + new Gson().toJson(result));
            }

            @Override
            public void onHttpError(int statusCode) {
                super.onHttpError(statusCode);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(String message, int code) {
                LogUtils.debug("#########result", "" + message);
                super.onError(message, code);
            }
        });
    }

    /**
     * Builds a tag from this object's toString() followed by "," and each param, for example
     * "<toString>,p1,p2". A null varargs array yields only the toString part. The key is stored in
     * cacheMap with a null value before it is returned.
     */
    protected String buildCacheKey(String... params) {
        StringBuilder sb = new StringBuilder(toString());
        if (params != null) {
            for (String param : params) {
                sb.append(",");
                sb.append(param);
            }
        }
        String key = sb.toString();
        cacheMap.put(key, null);
        return key;
    }

    @Override
    protected void onDestroy() {
        // The receiver stays registered until onActivityResult sees Bluetooth on, so it may still
        // be registered here. It is released and the field is cleared.
        if (this.bluetoothReceiver != null) {
            unregisterReceiver(this.bluetoothReceiver);
            this.bluetoothReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Finds and configures every row, attaches its click action, and then calls refreshMode so the
     * first layout matches type. Every row must be assigned before that call because hideAllViews
     * touches each of them.
     */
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
        titleHint.setText("" + title);

        powerTipLayout = findViewById(R.id.power_tip_layout);
        powerImage = findViewById(R.id.power_image);
        tipView = findViewById(R.id.tip1);

        switchModeLayout = (CheckConnectView) findViewById(R.id.switch_mode_layout);
        // The mode switch row carries fixed instruction text. Its first two hints are filled from
        // desHint and desHint2 later, by showMode3Layout or showMode7Layout.
        switchModeLayout.setHint3("进入“设置”-“授权管理”，找到“蓝鲸游戏厅”，选择“设置 单项权限”，开启“悬浮窗").setSwitchText("切换").setIconBackground(R.mipmap.icon_course_switch);
        switchModeLayout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                // A tap only shows a toast until overlayGranted is true. After that the row shows
                // state 1, switchType 1 dispatches 5 and switchType 2 dispatches 4. Unless
                // AccountUtils2.skipBluetoothRestart() is true, enableBluetooth then cycles the
                // adapter. Any other switchType only sets the state.
                if (overlayGranted) {
                    switchModeLayout.setSwitchState(1);
                    switch (switchType) {
                        case 1:
                            dispatchCommand(5);
                            if (AccountUtils2.skipBluetoothRestart()) return;
                            enableBluetooth();
                            break;
                        case 2:
                            dispatchCommand(4);
                            if (AccountUtils2.skipBluetoothRestart()) return;
                            enableBluetooth();
                            break;
                    }
                } else {
                    Toast.makeText(CheckConnectActivity2.this, "请先开启悬浮窗！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        floatLayout = (CheckConnectView) findViewById(R.id.float_layout);
        // showTutorial(1, -1) runs here and again in loadTutorial's success path after the
        // tutorial has arrived.
        floatLayout.setHint1("悬浮窗权限").setHint2Visibility(8).setSwitchText("开启").showTutorial(1, -1).setIconBackground(R.mipmap.icon_course_float);
        floatLayout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                PermissionHelper.requestFloatPermission((Context) CheckConnectActivity2.this, (String[]) null);
            }
        });

        developerLayout = (CheckConnectView) findViewById(R.id.developer_layout);
        developerLayout.setHint1("开发者选项").setHint2Visibility(8).setSwitchText("开启").setIconBackground(R.mipmap.app_logo);
        developerLayout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                // The stamp is taken before leaving so that onResume can detect a return within
                // 300 ms.
                lastSettingsOpenTime = System.currentTimeMillis();
                PermissionHelper.openDeveloperSettings(CheckConnectActivity2.this, null);
            }
        });

        usbLayout = (CheckConnectView) findViewById(R.id.usb_layout);
        usbLayout.setHint1("USB调试").setHint2Visibility(8).setSwitchText("开启").showTutorial(2, -1).setIconBackground(R.mipmap.icon_course_usb);
        usbLayout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                lastSettingsOpenTime = System.currentTimeMillis();
                // Before developer settings open, the first step image of tutorial entry 1 is
                // handed to InjectManager.preloadImages. A list shorter than two, a null entry, an
                // empty step list, a null first step or a null image skips the preload.
                if (AppConfig.phoneCourse != null) {
                    String[] urls = new String[1];
                    List<PhoneCourseBean.Tutorial> tutorial = AppConfig.phoneCourse.getTutorial();
                    if (tutorial != null && tutorial.size() > 1) {
                        PhoneCourseBean.Tutorial tu = tutorial.get(1);
                        if (tu != null) {
                            List<PhoneCourseBean.Step> step = tu.getStep();
                            if (step.size() > 0) {
                                PhoneCourseBean.Step bean = step.get(0);
                                if (bean != null) {
                                    if (bean.getImage() != null) {
                                        urls[0] = bean.getImage();
                                        InjectManager.getInstance().preloadImages(urls);
                                    }
                                }
                            }
                        }
                    }
                }
                PermissionHelper.openDeveloperSettings(CheckConnectActivity2.this, null);

            }
        });

        mappingView = (MappingView) findViewById(R.id.mapping_view);
        pcLayout = (CheckConnectView) findViewById(R.id.pc_layout);
        pcLayout.setHint1("Windows系统的电脑").setHint2Visibility(8).setSwitchText("选择").setIconBackground(R.mipmap.icon_course_windows);
        pcLayout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                // Each device row records its choice, picks type 7 when isH2 is 1 and type 2
                // otherwise, and redraws. refreshMode then runs showMode2Layout or
                // showMode7Layout, and both of those re-check permissions.
                selectedDevice = 1;
                if (isH2 == 1) {
                    type = 7;
                } else {
                    type = 2;
                }
                refreshMode();
                refreshMapping();
            }
        });

        k1Layout = (CheckConnectView) findViewById(R.id.betop_k1_layout);
        k1Layout.setHint1("蓝鲸键盘K1").setHint2Visibility(8).setSwitchText("选择").setIconBackground(R.mipmap.icon_course_keyboard);
        k1Layout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                // Same flow as the pc row, recording 3.
                selectedDevice = 3;
                if (isH2 == 1) {
                    type = 7;
                } else {
                    type = 2;
                }
                refreshMode();
                refreshMapping();
            }
        });

        activatorLayout = (CheckConnectView) findViewById(R.id.betop_activator_layout);
        activatorLayout.setHint1("蓝鲸激活器").setHint2Visibility(8).setSwitchText("选择").setIconBackground(R.mipmap.icon_course_jihuoqi);
        activatorLayout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                // Same flow as the pc row, recording 2.
                selectedDevice = 2;
                if (isH2 == 1) {
                    type = 7;
                } else {
                    type = 2;
                }
                refreshMode();
                refreshMapping();
            }
        });

        // The first layout is applied here, before onCreate decides whether to fetch the tutorial.
        refreshMode();

    }

    /**
     * Selecting a device does not change activeType, so the same steps are reloaded for the
     * current view state.
     */
    private void refreshMapping() {
        mappingView.loadSteps(activeType);
    }

    /**
     * Each type except 1 starts from hideAllViews through its showModeNLayout method; type 1 only
     * reveals the mapping view. Each type also sets the warning row. Types 3, 4 and 6 also hide
     * the title bar and the failure link. A type outside 1 to 7 leaves the views untouched, and
     * ZApplication.updateState runs in every case.
     */
    private void refreshMode() {
        switch (type) {
            case 1:
                mappingView.setVisibility(View.VISIBLE);
                warnLayout.setVisibility(View.GONE);
                break;
            case 2:
                showMode2Layout();
                warnLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                showMode3Layout();
                warnLayout.setVisibility(View.GONE);
                barTitle.setVisibility(View.GONE);
                failView.setVisibility(View.GONE);
                break;
            case 4:
                showMode4Layout();
                warnLayout.setVisibility(View.GONE);
                barTitle.setVisibility(View.GONE);
                failView.setVisibility(View.GONE);
                break;
            case 5:
                showMode5Layout();
                warnLayout.setVisibility(View.GONE);
                break;
            case 6:
                showMode6Layout();
                warnLayout.setVisibility(View.GONE);
                barTitle.setVisibility(View.GONE);
                failView.setVisibility(View.GONE);
                break;
            case 7:
                showMode7Layout();
                warnLayout.setVisibility(View.GONE);
                break;
        }
        refreshAppState();

    }

    private void dispatchCommand(int handle) {
        GattManager.getInstance().switchMode(handle, 1000);
    }

    public void refreshAppState() {
        ZApplication.updateState();
    }

    /**
     * Type 3 shows the mode switch row, with the caller's two hints, plus the overlay row.
     */
    private void showMode3Layout() {
        hideAllViews();
        setTitleHint("启动这个游戏你还需要：");
        switchModeLayout.setHint1(desHint).setHint2(desHint2);
        switchModeLayout.setVisibility(View.VISIBLE);
        floatLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Type 4 needs only the overlay row. Once the overlay is granted, checkPermissions launches
     * pkg directly.
     */
    private void showMode4Layout() {
        hideAllViews();
        setTitleHint("启动这个游戏你还需要：");
        floatLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Type 2 shows the power tip, overlay, USB and mapping rows under an empty title. It then
     * checks permissions so refreshSwitches can decide which row is expanded.
     */
    private void showMode2Layout() {
        hideAllViews();
        setTitleHint("");
        powerTipLayout.setVisibility(View.VISIBLE);
        floatLayout.setVisibility(View.VISIBLE);
        usbLayout.setVisibility(View.VISIBLE);
        mappingView.setVisibility(View.VISIBLE);
        refreshState();
    }

    /**
     * Type 5 is the device picker; a choice switches the screen to type 2 or 7.
     */
    private void showMode5Layout() {
        hideAllViews();
        setTitleHint("选择激活方式");
        pcLayout.setVisibility(View.VISIBLE);
        k1Layout.setVisibility(View.VISIBLE);
        activatorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Type 6 shows the overlay and mode switch rows. checkPermissions has no launch branch for it,
     * so permission changes only update these rows.
     */
    private void showMode6Layout() {
        hideAllViews();
        setTitleHint("启动这个游戏你还需要：");
        floatLayout.setVisibility(View.VISIBLE);
        switchModeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Type 7 combines the USB and mapping steps of type 2 with the mode switch row. refreshState
     * runs last so the switch state reflects GattManager.
     */
    private void showMode7Layout() {
        hideAllViews();
        setTitleHint("启动这个游戏你还需要：");
        floatLayout.setVisibility(View.VISIBLE);
        usbLayout.setVisibility(View.VISIBLE);
        mappingView.setVisibility(View.VISIBLE);
        switchModeLayout.setVisibility(View.VISIBLE);
        switchModeLayout.setHint1(desHint).setHint2(desHint2);
        refreshState();

    }

    private void refreshState() {
        checkPermissions();
    }

    /**
     * Time of the last developer-settings launch from this screen, in milliseconds; 0 means no
     * launch is pending.
     */
    private long lastSettingsOpenTime;

    /**
     * checkFloatPermission reports through one of two callbacks. Both set overlayGranted before
     * calling refreshSwitches, because refreshSwitches reads it.
     */
    private void checkPermissions() {
        PermissionHelper.checkFloatPermission(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                overlayGranted = true;
                boolean adbEnabled = isAdbEnabled();

                updateFloatSwitch(true);
                refreshSwitches();
                // Every launch branch picks the reportGameStart code in the same order: 3 when
                // there is no user id text, else 2 when wired, else 1 when the socket is
                // connected, else no start report is sent. A logged-in user on a wired link gets 2
                // even if the socket is also connected. Type 4 launches as soon as the overlay is
                // granted and a package is given.
                if (4 == type && !TextUtils.isEmpty(pkg)) {
                    PackageUtils.launchApp(CheckConnectActivity2.this, pkg);
                    reportOpenGame();
                    if (TextUtils.isEmpty(AppConfig.userIdText)) {
                        reportGameStart(CheckConnectActivity2.this, 3, pkg);
                    } else if (DeviceUtils.isWiredConnected()) {
                        reportGameStart(CheckConnectActivity2.this, 2, pkg);
                    } else if (SocketClient.isConnect) {
                        reportGameStart(CheckConnectActivity2.this, 1, pkg);
                    }
                    finish();
                } else if (2 == type && adbEnabled &&
                        SocketClient.isConnect) {

                    // Type 2 also needs ADB enabled and the socket connected. Without a package
                    // the launch is skipped, but the screen may still finish. With tag 1 the
                    // screen stays open after launching.
                    if (!TextUtils.isEmpty(pkg)) {
                        if (TextUtils.isEmpty(AppConfig.userIdText)) {
                            reportGameStart(CheckConnectActivity2.this, 3, pkg);
                        } else if (DeviceUtils.isWiredConnected()) {
                            reportGameStart(CheckConnectActivity2.this, 2, pkg);
                        } else if (SocketClient.isConnect) {
                            reportGameStart(CheckConnectActivity2.this, 1, pkg);
                        }
                        PackageUtils.launchApp(CheckConnectActivity2.this, pkg);
                        reportOpenGame();
                    }
                    if (tag == 0) {
                        finish();
                    }
                } else if (3 == type && !waitingBluetooth && ((1 ==
                        switchType && GattManager.deviceMode == 1 && GattManager.getInstance().isConnected()) ||

                        (2 == switchType && GattManager.deviceMode == 4 && GattManager.getInstance().isConnected()))
                        ) {

                    // Type 3 is ready when no Bluetooth restart is pending and GattManager is
                    // connected in the mode matching switchType: switchType 1 needs deviceMode 1,
                    // and switchType 2 needs deviceMode 4. The switch row returns to state 0 and
                    // the game launches.
                    if (switchModeLayout != null) {
                        switchModeLayout.setSwitchState(0);
                    }
                    if (TextUtils.isEmpty(AppConfig.userIdText)) {
                        reportGameStart(CheckConnectActivity2.this, 3, pkg);
                    } else if (DeviceUtils.isWiredConnected()) {
                        reportGameStart(CheckConnectActivity2.this, 2, pkg);
                    } else if (SocketClient.isConnect) {
                        reportGameStart(CheckConnectActivity2.this, 1, pkg);
                    }
                    PackageUtils.launchApp(CheckConnectActivity2.this, pkg);
                    reportOpenGame();
                    finish();
                } else if (7 == type) {
                    // The type 7 switch row returns to state 0 under the same condition that
                    // isModeReady checks. The launch below also needs ADB enabled and the socket
                    // connected.
                    if (switchModeLayout == null || waitingBluetooth || GattManager.deviceMode != 1
                            || !GattManager.getInstance().isConnected()) {

                    } else {
                        switchModeLayout.setSwitchState(0);
                    }

                    if (adbEnabled && SocketClient.isConnect && !waitingBluetooth && GattManager.deviceMode == 1
                            && GattManager.getInstance().isConnected()) {
                        PackageUtils.launchApp(CheckConnectActivity2.this, pkg);
                        if (TextUtils.isEmpty(AppConfig.userIdText)) {
                            reportGameStart(CheckConnectActivity2.this, 3, pkg);
                        } else if (DeviceUtils.isWiredConnected()) {
                            reportGameStart(CheckConnectActivity2.this, 2, pkg);
                        } else if (SocketClient.isConnect) {
                            reportGameStart(CheckConnectActivity2.this, 1, pkg);
                        }
                        reportOpenGame();
                        finish();
                    }
                }
                // The USB row's label and selection follow the ADB value read at the start,
                // whichever branch ran.
                updateUsbSwitch(adbEnabled);
            }

            @Override
            public void onDenied() {
                // Without the overlay nothing is launched; the rows are reset instead.
                overlayGranted = false;
                refreshSwitches();
                // Types 1, 2 and 5 leave the overlay row's visibility to their own layouts. Every
                // other type forces the row visible.
                if (type != 1 && type != 2 && type != 5) {
                    floatLayout.setVisibility(View.VISIBLE);
                }
                updateFloatSwitch(false);
                usbLayout.setExpansion(false);
                mappingView.setExpansion(false);
                // For types 2 and 7, hiding the power tip also shows the overlay and USB rows
                // again.
                if (type == 2 || 7 == type) {
                    setPowerTipVisible(false);
                }
                boolean adbEnabled = isAdbEnabled();
                updateUsbSwitch(adbEnabled);
                // Even without the overlay, the mode switch row returns to state 0 under the same
                // readiness conditions as in onGranted.
                if (3 == type && !waitingBluetooth && ((1 == switchType
                        && GattManager.deviceMode == 1 && GattManager.getInstance().isConnected())
                        || (2 == switchType && GattManager.deviceMode == 4 && GattManager.getInstance().isConnected()))
                        ) {
                    if (switchModeLayout != null) {
                        switchModeLayout.setSwitchState(0);
                    }
                } else if (7 == type) {
                    if (switchModeLayout == null || waitingBluetooth || GattManager.deviceMode != 1
                            || !GattManager.getInstance().isConnected()) {

                    } else {
                        switchModeLayout.setSwitchState(0);
                    }
                }
            }
        });
    }

    /**
     * When granted, the row collapses and is marked selected with the done label. When not
     * granted, it expands with the enable label.
     */
    private void updateFloatSwitch(boolean enabled) {
        floatLayout.setExpansion(!enabled);
        floatLayout.setSelectedState(enabled ? 1 : 0);
        floatLayout.setSwitchLabel(enabled ? "已开启" : "开启");
    }

    /**
     * Unlike the overlay row, expansion here is left to refreshSwitches and onDenied.
     */
    private void updateUsbSwitch(boolean enabled) {
        usbLayout.setSelectedState(enabled ? 1 : 0);
        usbLayout.setSwitchLabel(enabled ? "已开启" : "开启");
    }

    /**
     * Hides every checklist row. The warning row, power tip and title bar are left to the callers.
     */
    public void hideAllViews() {
        switchModeLayout.setVisibility(View.GONE);
        floatLayout.setVisibility(View.GONE);
        developerLayout.setVisibility(View.GONE);
        usbLayout.setVisibility(View.GONE);
        mappingView.setVisibility(View.GONE);
        pcLayout.setVisibility(View.GONE);
        k1Layout.setVisibility(View.GONE);
        activatorLayout.setVisibility(View.GONE);
    }

    /**
     * Also stores the text in title, so the field tracks what the header shows.
     */
    public void setTitleHint(String titleStr) {
        title = titleStr;
        titleHint.setText(titleStr);
    }

    /**
     * Only types 2 and 7 get this step-by-step pass. Steps are checked in the order overlay, USB
     * debugging, then mode readiness for type 7. Only the first unfinished overlay or USB step is
     * expanded, and the mapping step opens only when nothing earlier is pending. For example,
     * overlay granted with ADB off gives an expanded USB row and a collapsed mapping view. Overlay
     * granted, ADB on and the socket not connected in type 2 expands the mapping view and shows
     * the power tip.
     */
    private void refreshSwitches() {
        if (type == 2 || 7 == type) {
            final boolean adbEnable = isAdbEnabled();
            // set once a step still has to be done by the user
            boolean adbSwitchEnabled = false;
            if (overlayGranted) {
                floatLayout.setSwitchState(0);
                floatLayout.setExpansion(false);
            } else {
                floatLayout.setExpansion(true);
                adbSwitchEnabled = true;
            }

            if (adbEnable) {
                usbLayout.setSwitchState(0);
                usbLayout.setExpansion(false);
            } else {
                // The USB row expands only when the overlay step is done; otherwise it stays
                // collapsed behind that step.
                if (!adbSwitchEnabled) {
                    usbLayout.setExpansion(true);
                    adbSwitchEnabled = true;
                } else {
                    usbLayout.setExpansion(false);
                }
            }

            if (7 == type) {
                // An unready mode counts as a pending step and keeps the mapping view collapsed,
                // but it has no row of its own to expand.
                if (isModeReady()) {
                    switchModeLayout.setSwitchState(0);
                } else {
                    if (!adbSwitchEnabled)
                        adbSwitchEnabled = true;
                }
            }

            // A connected socket means the mapping step is done. The mapping view then collapses
            // and the power tip is hidden, whatever else is still pending.
            if (SocketClient.isConnect) {
                mappingView.setExpansion(false);
                setPowerTipVisible(false);
            } else {
                if (adbSwitchEnabled) {
                    mappingView.setExpansion(false);
                    setPowerTipVisible(false);
                } else {
                    mappingView.setExpansion(true);
                    setPowerTipVisible(true);
                }
            }
        }
    }

    /**
     * Starts from Settings.Secure adb_enabled > 0, then applies at most one device-specific rule
     * chosen through AccountUtils2. Under the usb-state rule on API 26 and up, adb_enabled 1 with
     * sys.usb.state "mtp,adb" gives true. The state "adb" alone or "mtp" alone gives false.
     */
    public boolean isAdbEnabled() {
        boolean adbState = false;
        int adb_enabled = Settings.Secure.getInt(getContentResolver(), "adb_enabled", 0);
        if (adb_enabled > 0) {
            adbState = true;
        }
        // usb_conn_prompt is read for every device but is only used by the needsUsbPrompt rule,
        // which requires it to be above 0 as well.
        int usbDebug = Settings.Secure.getInt(this.getContentResolver(), "usb_conn_prompt", 0);
        boolean usbDb = false;
        if (usbDebug > 0) {
            usbDb = true;
        }
        if (AccountUtils2.needsUsbPrompt()) {
            if (adbState && usbDb) {
                adbState = true;
            } else {
                adbState = false;
            }
        } else if (AccountUtils2.hasAdbInputProperty()) {
            // Under the adbinput rule, a missing property gives false and a value above 0 keeps
            // the base result. A value that fails to parse leaves the base result unchanged.
            String adbinput = AccountUtils2.getSystemProperty("persist.security.adbinput");
            if (adbinput != null) {
                try {
                    int sure = Integer.parseInt(adbinput);
                    if (adbState && sure > 0) {
                        adbState = true;
                    } else {
                        adbState = false;
                    }
                } catch (Exception e) {

                }
            } else {
                adbState = false;
            }
        } else {
            // This rule applies only on API 26 and up. It requires "adb" plus one of "mtp",
            // "rndis" or "ptp" in the state string and otherwise forces false. On older versions
            // the base result stands.
            if (AccountUtils2.checksUsbState()) {
                if (Build.VERSION.SDK_INT >= 26) {
                    String property = AccountUtils2.getSystemProperty("sys.usb.state");
                    if (!TextUtils.isEmpty(property) && property.contains("adb")) {
                        if ((property.contains("mtp") || property.contains("rndis") ||
                                property.contains("ptp"))) {
                            if (adbState) {
                                adbState = true;
                            } else {
                                adbState = false;
                            }
                        } else {
                            adbState = false;
                        }
                    } else {
                        adbState = false;
                    }
                }
            }
        }
        return adbState;
    }

    @Subscribe
    public void receiverInjectStatusChange(InjectStatusEvent event) {
        refreshState();
        if (tag == 1) {
            if (event.getDisconnect()) {
                finish();
            }
        }
    }

    @Subscribe
    public void usbChange(UsbEvent1 event) {
        refreshState();
    }

    @Subscribe
    public void receiverModeChange(DeviceModeEvent stateChange) {
        refreshState();
    }

    /**
     * Marks a Bluetooth cycle as pending straight away, so the readiness checks fail from now on.
     * After the 200 ms post through ZApplication, it registers the receiver and starts the cycle.
     */
    public void enableBluetooth() {
        waitingBluetooth = true;
        ZApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                registerBluetoothReceiver();
                requestBluetoothEnable();
            }
        }, 200);
    }

    /**
     * Called from refreshSwitches. It is true when type is 7, no restart is pending and
     * GattManager is connected in deviceMode 1.
     */
    private boolean isModeReady() {
        return 7 == type && !waitingBluetooth && GattManager.deviceMode == 1
                && GattManager.getInstance().isConnected();
    }

    /**
     * The receiver is registered at most once and stays registered until onActivityResult finds
     * Bluetooth on or the activity is destroyed. Only ACTION_STATE_CHANGED is handled in onReceive.
     */
    private void registerBluetoothReceiver() {
        if (this.bluetoothReceiver == null) {
            this.bluetoothReceiver = new BluetoothStateBroadcastReceive();
            IntentFilter it = new IntentFilter();
            it.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            it.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
            it.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
            registerReceiver(bluetoothReceiver, it);
        }
    }

    /**
     * If the adapter is on, it is switched off first. The receiver then sees STATE_OFF and shows
     * the enable prompt, and STATE_ON clears waitingBluetooth. If the adapter is already off, the
     * prompt is shown directly. Both paths use request code 0x1010, which onActivityResult
     * matches.
     */
    private void requestBluetoothEnable() {
        BluetoothManager2 bt = BluetoothManager2.getInstance();
        if (bt.isBluetoothEnabled()) {
            bt.setEnabled(false);
        } else {
            Intent it = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(it, 0x1010);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the prompt returns with Bluetooth on, the receiver is unregistered. If Bluetooth is
        // still off, the receiver stays registered, and a later STATE_OFF prompts again.
        if (0x1010 == requestCode) {
            BluetoothManager2 bt = BluetoothManager2.getInstance();
            boolean enabled = bt.isBluetoothEnabled();
            if (enabled) {
                if (this.bluetoothReceiver != null) {
                    unregisterReceiver(this.bluetoothReceiver);
                    this.bluetoothReceiver = null;
                }
            }
        }
    }

    /**
     * A non-static inner class, so it can write waitingBluetooth and call startActivityForResult
     * on this activity.
     */
    public class BluetoothStateBroadcastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra reads as 0, which matches none of the cases below.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        waitingBluetooth = false;
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    // Each STATE_OFF re-opens the enable prompt, which continues the off-then-on
                    // cycle after requestBluetoothEnable has turned the adapter off.
                    case BluetoothAdapter.STATE_OFF:
                        Intent it = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(it, 0x1010);
                        break;
                }
            }

        }
    }

    /**
     * Sends the openGame report with the decoded stored account name and 3. Both callbacks are
     * empty, so the response is not acted on.
     */
    private void reportOpenGame() {
        String channelNo = StringUtils.decode(PreferenceManager.getInstance().getString("key_account_name",
                ""));
        ApiRequest.RequestBuilder builder = new ApiRequest.RequestBuilder().withBase().add(channelNo).add(3);
        String plainAbsoluteUrl = UrlBuilder.buildUrl(AppContext.getContext(),
                "openGame", builder);
        ApiRequest executer = new ApiRequest.RequestExecutor().setTag("openGame").setUrl(plainAbsoluteUrl)
                .build();
        executer.execute(new ResponseCallback<BaseResult>() {
            @Override
            public void onResultFail(BaseResult result) {
            }

            @Override
            public void onSuccess(BaseResult result, boolean isResultFromCache) {
            }
        });
    }

    /**
     * Builds the gameStart request from the app version, the device id, the caller's connection
     * code, the decoded stored user id and the package. Both callbacks are empty, so the response
     * is not acted on.
     */
    private static void reportGameStart(Context context, int connectType, String pkg) {
        String userId = StringUtils.decode(PreferenceManager.getInstance().getString("key_user_id",
                ""));
        ApiRequest.RequestBuilder builder = new ApiRequest.RequestBuilder().withBase().add(PackageUtils
                .getAppVersion(context)).add(DeviceInfo2.getDeviceId(ZApplication.getContext())).add(connectType).add(userId)
                .add(pkg);
        String plainAbsoluteUrl = UrlBuilder.buildUrl(AppContext.getContext(),
                "gameStart", builder);
        ApiRequest executer = new ApiRequest.RequestExecutor().setTag("gameStart").setUrl
                (plainAbsoluteUrl).build();
        executer.execute(new ResponseCallback<BaseResult>() {
            @Override
            public void onResultFail(BaseResult result) {
            }

            @Override
            public void onSuccess(BaseResult result, boolean isResultFromCache) {
            }
        });
    }

    /**
     * The two states exclude each other. The power image replaces the tip text and hides the
     * overlay and USB rows, and the opposite state restores them. This overrides any visibility
     * set earlier by the showModeNLayout methods.
     */
    private void setPowerTipVisible(boolean visible) {
        if (visible) {
            powerImage.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
            floatLayout.setVisibility(View.GONE);
            usbLayout.setVisibility(View.GONE);

        } else {
            tipView.setVisibility(View.VISIBLE);
            powerImage.setVisibility(View.GONE);
            floatLayout.setVisibility(View.VISIBLE);
            usbLayout.setVisibility(View.VISIBLE);
        }
    }
}
