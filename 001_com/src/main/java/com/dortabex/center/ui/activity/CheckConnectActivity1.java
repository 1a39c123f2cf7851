/*
 * Activity that walks the user through the conditions needed before a game launch: overlay
 * permission, USB debugging, a phone-mode switch over GATT, and a choice of activation method. The
 * "type" extra picks which rows updateStepView shows. refreshState/checkStatus then re-read the
 * overlay permission, adb settings, SocketClient.isConnect and GattManager.deviceMode. When every
 * condition for the current type holds, the launch is recorded, reported and the page closes.
 * onResume and the Otto-annotated subscriber methods repeat this check, so returning from settings
 * or a connection change updates the rows. A mode switch on a device that is not switchable sets
 * pendingSwitch, cycles Bluetooth through a broadcast receiver, and keeps the success branches
 * blocked until the adapter reports STATE_ON.
 */
package com.dortabex.center.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import com.dortabex.center.application.AppContextHolder;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.PhoneCourseBean;
import com.dortabex.center.bean.ResultDataItem;
import com.dortabex.center.business.bluetooth.BluetoothManager;
import com.dortabex.center.business.inject.InjectManager;
import com.dortabex.center.business.network.NetworkManager;
import com.dortabex.center.business.network.NetworkState;
import com.dortabex.center.business.network.http.request.RequestBuilder;
import com.dortabex.center.business.network.http.request.ResultCallback;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.business.otto.DeviceModeEvent;
import com.dortabex.center.business.otto.GameStartEvent;
import com.dortabex.center.business.otto.InjectStatusEvent;
import com.dortabex.center.business.otto.UsbEvent1;
import com.dortabex.center.common.prefs.SharedPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.tools.PermissionHelper;
import com.dortabex.center.ui.widget.ActivationChooseView;
import com.dortabex.center.ui.widget.CheckConnectView;
import com.dortabex.center.ui.widget.MappingTipView;
import com.dortabex.center.ui.widget.MappingView;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.DisplayUtils;
import com.dortabex.center.utils.GameLaunchUtils;
import com.dortabex.center.utils.Logger;
import com.dortabex.center.utils.SystemUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckConnectActivity1 extends BaseImmersiveFragmentActivity implements View.OnClickListener {

    //启动校验
    public static void start(Context context, String titleHint, int type, String packageName) {
        // Minimal launch: desHint texts and switchType are absent, so onCreate reads them as null
        // and 0, and tag as 0.
        Intent intent = new Intent(context, CheckConnectActivity1.class);
        intent.putExtra("titleHintStr", titleHint);
        intent.putExtra("type", type);
        intent.putExtra("pkg", packageName);
        context.startActivity(intent);
    }

    public static void start(Context context, String titleHint, int type, String packageName, int tag) {
        // Like the minimal form but with a tag; tag 1 closes the page when the inject connection
        // reports a disconnect, and types 2 and 5 only finish on success when tag is 0.
        Intent intent = new Intent(context, CheckConnectActivity1.class);
        intent.putExtra("titleHintStr", titleHint);
        intent.putExtra("type", type);
        intent.putExtra("pkg", packageName);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }

    public static void start(Context context, String titleHint, int type, String desHint, String desHint2, int switchType, String packageName) {
        // Delegates with tag 0, so a successful type 2 or 5 check closes the page.
        start(context, titleHint, type, desHint, desHint2, switchType, packageName, 0);
    }

    public static void start(Context context, String titleHint, int type, String desHint, String desHint2, int switchType, String packageName, int tag) {
        // Full form; switchType 1 or 2 makes the switch row request GATT mode 5 or 4, and the two
        // description texts are shown in the switch row for types 3 and 7. None of the overloads
        // puts "isH2" or "activeType", so those read as 0 unless the Intent carries them some
        // other way.
        Intent intent = new Intent(context, CheckConnectActivity1.class);
        intent.putExtra("titleHintStr", titleHint);
        intent.putExtra("type", type);
        intent.putExtra("desHintStr", desHint);
        intent.putExtra("desHintStr2", desHint2);
        intent.putExtra("switchType", switchType);
        intent.putExtra("pkg", packageName);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }

    private View bgLayout;/*背景*/
    private String titleHint;//主标题
    private TextView titleHintView;
    private String descHint;//描述
    private String descHint2;//描述2
    /**
     * Values 1 to 7 are handled by updateStepView and checkStatus; the three device rows rewrite
     * it to 2 or 7 at run time.
     */
    private int type;//流程类型
    /**
     * Only 1 and 2 trigger a mode change on switch click; the same value picks which
     * GattManager.deviceMode counts as done for type 3.
     */
    private int switchType;/*手机模式切换类型*/

    private String packageName;
    /**
     * Written only by the checkStatus callbacks; the switch row refuses to act while it is false,
     * and updateSwitchState uses it to decide which row to expand.
     */
    private boolean permissionGranted = false;/*是否已经开启悬浮窗*/

    private CheckConnectView switchModeView;//切换手机模式
    private CheckConnectView floatView;//悬浮窗
    private CheckConnectView developerView;//开发者选项
    private CheckConnectView usbView;//USB调试
    private CheckConnectView pcView;//个人电脑
    private CheckConnectView keyboardView;//键盘K1
    private CheckConnectView activatorView;//激活器
    private MappingView mappingView;/*激活映射界面*/
    /**
     * 0 lets types 2 and 5 finish after success; 1 instead closes the page on an inject disconnect
     * event.
     */
    private int tag;
    private View warnLayout;
    private View tipView;
    private View powerTipLayout;
    private View powerImage;
    private View commentBar;
    private TextView barTitle;
    private View activationFailView;
    private ActivationChooseView activationChooseView;
    private View allConditionView;
    private MappingTipView mappingTipView;

    private Handler handler = new Handler();

    /**
     * Every tag built by buildRequestKey is stored here as a key with a null value.
     */
    private Map<String, String> requestKeys = new HashMap<>();

    /**
     * Extras must be read before bindViews, because bindViews shows titleHint and ends with
     * updateStepView, which branches on type. mappingView is assigned inside bindViews, so the
     * tutorial/step loading below has to come after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersive(this);
        setContentView(R.layout.dialog_check_connect1);

        Intent intent = getIntent();
        titleHint = intent.getStringExtra("titleHintStr");
        type = intent.getIntExtra("type", 0);
        descHint = intent.getStringExtra("desHintStr");
        descHint2 = intent.getStringExtra("desHintStr2");
        switchType = intent.getIntExtra("switchType", 0);
        packageName = intent.getStringExtra("pkg");
        tag = intent.getIntExtra("tag", 0);
        isH2 = intent.getIntExtra("isH2", 0);
        activeType = intent.getIntExtra("activeType", 0);

        commentBar = findViewById(R.id.comment_bar);
        barTitle = (TextView) findViewById(R.id.bar_title);
        activationFailView = findViewById(R.id.atc_fail);

        bindViews();
        // The tutorial is kept in AppState.phoneCourse across pages; it is fetched only when still
        // null, otherwise the mapping steps are built at once from the held copy.
        if (AppState.phoneCourse == null) {
            loadActivationTutorial();
        } else {
            mappingView.loadSteps(activeType);
        }

        activationFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentLauncher.startFragment(CheckConnectActivity1.this, 4102);
            }
        });
        findViewById(R.id.comment_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first closes the mapping tip panel and restores the bar title; only when
                // the tip is not showing does it close the page.
                if (mappingTipView.getVisibility() == View.VISIBLE) {
                    hideMappingTip();
                    barTitle.setText("激活映射");
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log("Check-onNewIntent","onNewIntent");
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Set when the developer or USB row is clicked, and read by onResume to detect a quick return
     * from settings.
     */
    private long lastClickTime;

    @Override
    public void onResume() {
        super.onResume();
        // A resume less than 300 ms after a developer or USB click means the developer settings
        // screen did not stay in front, so the general settings screen is opened instead. Zeroing
        // the time makes this fallback run once per click.
        if (System.currentTimeMillis() - lastClickTime < 300) {
            lastClickTime = 0;
            PermissionHelper.openSettings(this);
        }
        // Re-render and re-check on every resume, so a permission or adb change made in system
        // settings shows as soon as the user returns.
        updateStepView();
        refreshState();
    }

    @Subscribe
    public void gameStart(GameStartEvent event) {
        if (event != null && !TextUtils.isEmpty(packageName))
            refreshState();
    }

    private void loadActivationTutorial() {
        // Builds "manufacturer-model". A model holding underscores keeps only the piece after the
        // first one: "AB_X20_P" splits into AB, X20, P, and "X20" is used.
        String model = SystemUtils.getModel();
        if (model.contains("_")) {
            model = model.split("_")[1];
        }
        String phoneModel = SystemUtils.getManufacturer() + "-" + model;
        RequestBuilder.RequestParams params = new RequestBuilder.RequestParams()
                .addDeviceId()
                .addAppInfo()
                .addParam(3)
                .addParam(1)
                .addParam(phoneModel);
        String url = UrlBuilder.buildUrl(AppContextHolder.get(), "activationTutorial",
                params);
        // The request tag is unique to this activity instance. Reading and writing the cache means
        // onSuccess may first be served from the cached response, with the cached flag set.
        new RequestBuilder.RequestTask()
                .setTag(buildRequestKey(UrlBuilder.buildKey("activationTutorial")))
                .setReadCache(true)
                .setWriteCache(true)
                .setCacheKey(UrlBuilder.buildCacheKey("activationTutorial", ""))
                .setUrl(url)
                .build()
                .enqueue(new ResultCallback<ResultDataItem<PhoneCourseBean>>() {
                    @Override
                    public void onSuccess(ResultDataItem<PhoneCourseBean> rdi, boolean cached) {
                        try {
                            // Stores the rows globally so later opens skip the request. It then
                            // refreshes the two tutorial rows and the mapping steps that read
                            // them. Any exception while applying the data is caught and ignored
                            // here.
                            AppState.phoneCourse = rdi.getData().getRows();
                            floatView.showTutorial(1, -1);
                            usbView.showTutorial(2, -1);
                            mappingView.loadSteps(activeType);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onResult(ResultDataItem<PhoneCourseBean> courseBean) {
                        // Only logs the parsed result as JSON.
                        Logger.log("#########result", "" + new Gson().toJson(courseBean));
                    }

                    @Override
                    public void onProgress(int progress) {
                        super.onProgress(progress);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(String exception, int code) {
                        // Logs the failure text before passing it on to the base callback.
                        Logger.log("#########result", "" + exception);
                        super.onFailure(exception, code);
                    }
                });
    }

    @Override
    public void onClick(View v) {
    }

    protected String buildRequestKey(String... pageGroups) {
        // The key starts with this activity's toString, which carries its identity hash, and
        // appends each group after a comma, e.g. "Activity@1f2e,group". A null varargs array
        // yields just the activity part.
        StringBuilder key = new StringBuilder(this.toString());
        if (pageGroups != null)
            for (String group : pageGroups)
                key.append(",").append(group);
        String k = key.toString();
        requestKeys.put(k, null);
        return k;
    }

    @Override
    protected void onDestroy() {
        // Releases the inject manager. The receiver exists only after a mode switch started
        // Bluetooth cycling and was not yet cleared by onActivityResult, hence the null check.
        InjectManager.getInstance().release();
        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
        super.onDestroy();

    }

    private int isH2;
    private int activeType;/*激活方式*/

    /**
     * 绑定所有视图
     */
    protected void bindViews() {
        // Configures every row with chained setters and attaches its click handler. It must run
        // before any updateStepView or checkStatus call, since those touch these fields without
        // null checks.
        bgLayout = findViewById(R.id.bg_layout);
        findViewById(R.id.iv_close_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        warnLayout = findViewById(R.id.warn_layout);
        titleHintView = findViewById(R.id.title_hint);

        // Prefixing with "" turns a null title extra into the text "null" rather than passing
        // null.
        titleHintView.setText("" + titleHint);

        powerTipLayout = findViewById(R.id.power_tip_layout);
        powerImage = findViewById(R.id.power_image);
        tipView = findViewById(R.id.tip1);
        //切换手机模式
        switchModeView = findViewById(R.id.switch_mode_layout);
        switchModeView.setHint3("进入“设置”-“授权管理”，找到“星河助手”，选择“设置 单项权限”，开启“悬浮窗")
                .setSwitchText("切换")
                .setIconBackground(R.mipmap.icon_course_switch);
        switchModeView.setOnViewClickListener(new CheckConnectView.ClickListener() {

            @Override
            public void onSwitchClick() {
                // Any switchType marks the row state 1 first. Only 1 (GATT mode 5) and 2 (GATT
                // mode 4) send a mode request, and a device that SystemUtils reports as not
                // switchable also gets the Bluetooth cycle.
                if (permissionGranted) {
                    switchModeView.setSwitchState(1);

                    switch (switchType) {
                        case 1:
                            setGattMode(5);
                            if (!SystemUtils.isSwitchable()) {
                                scheduleBluetoothCheck();
                            }
                            break;
                        case 2:
                            setGattMode(4);
                            if (!SystemUtils.isSwitchable()) {
                                scheduleBluetoothCheck();
                            }
                            break;

                    }

                } else {
                    Toast.makeText(CheckConnectActivity1.this, "请先开启悬浮窗！", Toast.LENGTH_SHORT)
                            .show();
                }
            }

        });

        floatView = findViewById(R.id.float_layout);
        floatView.setHint1("悬浮窗权限")
                .setHint2Visibility(View.GONE)
                .setSwitchText("开启")
                .showTutorial(1, -1)
                .setIconBackground(R.mipmap.icon_course_float);
        floatView.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                // The result is not handled here; it is picked up by the onResume re-check.
                PermissionHelper.requestFloatPermission(CheckConnectActivity1.this, (String[]) null);
            }
        });

        developerView = findViewById(R.id.developer_layout);
        developerView.setHint1("开发者选项")
                .setHint2Visibility(View.GONE)
                .setSwitchText("开启")
                .setIconBackground(R.mipmap.app_logo);
        developerView.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                // Timestamp lets onResume notice an immediate return and fall back to general
                // settings.
                lastClickTime = System.currentTimeMillis();
                PermissionHelper.openDeveloperSettings(CheckConnectActivity1.this, null);
            }
        });

        usbView = findViewById(R.id.usb_layout);
        usbView.setHint1("USB调试")
                .setHint2Visibility(View.GONE)
                .setSwitchText("开启")
                .showTutorial(2, -1)
                .setIconBackground(R.mipmap.icon_course_usb);
        usbView.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                lastClickTime = System.currentTimeMillis();
                // Preloads the image of the first step of the second tutorial entry (index 1), if
                // the tutorial, that entry and the step image are present.
                if(AppState.phoneCourse != null){
                    String[] images = new String[1];
                    List<PhoneCourseBean.Tutorial> tuBeans=AppState.phoneCourse.getTutorial();
                    if(tuBeans!=null&&tuBeans.size()>1){
                        PhoneCourseBean.Tutorial tutorial=tuBeans.get(1);
                        if(tutorial!=null){
                            List<PhoneCourseBean.Step> steps= tutorial.getStep();
                            if(steps.size()>0){
                                PhoneCourseBean.Step step=steps.get(0);
                                if(step != null && step.getImage() != null){
                                    images[0] = step.getImage();
                                    com.dortabex.center.ui.inject.InjectManager.getInstance().preloadImages(images);
                                }
                            }
                        }
                    }

                }
                // Developer settings open whether or not an image was preloaded.
                PermissionHelper.openDeveloperSettings(CheckConnectActivity1.this, null);
            }
        });
        mappingView = (MappingView) findViewById(R.id.mapping_view);

        activationChooseView = (ActivationChooseView) findViewById(R.id.activation_choose_view);

        pcView = findViewById(R.id.pc_layout);


        pcView.setHint1("Windows系统的电脑")
                .setHint2Visibility(View.GONE)
                .setSwitchText("选择")
                .setIconBackground(R.mipmap.icon_course_windows);
        pcView.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                // Picking a device records selectedMode (1 here, 3 for keyboard, 2 for activator).
                // It switches to type 7 when isH2 is 1, else type 2, then re-renders. The three
                // handlers differ only in selectedMode.
                selectedMode = 1;
                if(isH2==1){
                    type=7;
                }else {
                    type = 2;
                }
                updateStepView();
                // Reloads steps with the unchanged activeType, not with selectedMode.
                refreshMappingView();
            }
        });

        keyboardView = findViewById(R.id.betop_k1_layout);
        keyboardView.setHint1("星河键盘K1")
                .setHint2Visibility(View.GONE)
                .setSwitchText("选择")
                .setIconBackground(R.mipmap.icon_course_keyboard);
        keyboardView.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                selectedMode = 3;
                if(isH2==1){
                    type=7;
                }else {
                    type = 2;
                }
                updateStepView();
                refreshMappingView();
            }
        });

        activatorView = findViewById(R.id.betop_activator_layout);
        activatorView.setHint1("星河激活器")
                .setHint2Visibility(View.GONE)
                .setSwitchText("选择")
                .setIconBackground(R.mipmap.icon_course_jihuoqi);
        activatorView.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                selectedMode = 2;
                if(isH2==1){
                    type=7;
                }else {
                    type = 2;
                }
                updateStepView();
                refreshMappingView();
            }
        });

        allConditionView = findViewById(R.id.allCondition);

        mappingTipView = (MappingTipView) findViewById(R.id.mappingTipView);
        activationChooseView.setActivationChooseLisenter(new ActivationChooseView.OnChooseListener() {
            @Override
            public void onChoose(int position) {
                // Position 1 and 2 open the tip panel with their own bar title. Position 3 needs
                // Wi-Fi: without it the Wi-Fi settings screen opens and the tip stays hidden.
                if (position == 1) {
                    showMappingTip();
                    mappingTipView.show(position, packageName);
                    barTitle.setText("星河激活器");
                } else if (position == 2) {
                    showMappingTip();
                    mappingTipView.show(position, packageName);
                    barTitle.setText("电脑激活");
                } else if (position == 3) {
                    if (NetworkManager.getNetworkState() != NetworkState.WIFI) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                        return;
                    }
                    showMappingTip();
                    mappingTipView.show(position, packageName);
                    barTitle.setText("无线激活");
                }
            }
        });

        // Initial render for the type taken from the Intent.
        updateStepView();
    }

    private void showMappingTip() {
        // The tip panel and the condition list replace each other; the back button relies on the
        // tip's visibility to choose between closing it and finishing.
        mappingTipView.setVisibility(View.VISIBLE);
        allConditionView.setVisibility(View.GONE);
    }

    private void hideMappingTip() {
        mappingTipView.setVisibility(View.GONE);
        allConditionView.setVisibility(View.VISIBLE);
    }

    private void refreshMappingView() {
        // activeType is only set in onCreate, so this always rebuilds the same step list.
        mappingView.loadSteps(activeType);
    }

    private void updateStepView() {
        // Each case shows its rows and decides the warning layout. Types 3, 4 and 6 also hide the
        // bar title and the failure link. Type 5's step method is empty, and values outside 1 to 7
        // change no views. resetApplication runs after every branch.
        switch (this.type) {
            case 1:
                activationChooseView.setVisibility(View.VISIBLE);
                warnLayout.setVisibility(View.GONE);
                break;
            case 2:
                showStep2();
                warnLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                showStep3();
                warnLayout.setVisibility(View.GONE);
                barTitle.setVisibility(View.GONE);
                activationFailView.setVisibility(View.GONE);
                break;
            case 4:
                showStep4();
                warnLayout.setVisibility(View.GONE);
                barTitle.setVisibility(View.GONE);
                activationFailView.setVisibility(View.GONE);
                break;
            case 5:
                showStep5();
                warnLayout.setVisibility(View.GONE);
                break;
            case 6:
                showStep6();
                warnLayout.setVisibility(View.GONE);
                barTitle.setVisibility(View.GONE);
                activationFailView.setVisibility(View.GONE);
                break;
            case 7:
                showStep7();
                warnLayout.setVisibility(View.GONE);
                break;
        }
        resetApplication();
    }

    private void setGattMode(int gattState) {
        // Passes the mode with a fixed second argument of 1000 to GattManager.
        GattManager.getInstance().switchMode(gattState, 1000);
    }

    public void resetApplication() {
        ZApplication.reset();
    }

    /**
     * 切换手机模式
     */
    private void showStep3() {
        // hideAllViews leaves the chooser, power tip and warning layout alone, so their visibility
        // comes from updateStepView or an earlier state. Type 3 shows the switch row with the
        // description texts plus the overlay row.
        hideAllViews();
        setTitleHint("启动这个游戏你还需要：");
        switchModeView.setHint1(descHint).setHint2(descHint2);
        switchModeView.setVisibility(View.VISIBLE);
        floatView.setVisibility(View.VISIBLE);
    }

    private void showStep4() {
        // Type 4 only needs the overlay permission, so just that row is shown.
        hideAllViews();
        setTitleHint("启动这个游戏你还需要：");
        floatView.setVisibility(View.VISIBLE);
    }

    private void showStep2() {
        // Type 2 shows the power tip, overlay, USB and chooser rows. It runs a check right away;
        // onResume runs one more after updateStepView returns.
        hideAllViews();
        setTitleHint("");
        powerTipLayout.setVisibility(View.VISIBLE);
        floatView.setVisibility(View.VISIBLE);
        usbView.setVisibility(View.VISIBLE);
        activationChooseView.setVisibility(View.VISIBLE);
        refreshState();

    }

    private void showStep5() {

    }

    private void showStep6() {
        hideAllViews();
        setTitleHint("启动这个游戏你还需要：");
        floatView.setVisibility(View.VISIBLE);
        switchModeView.setVisibility(View.VISIBLE);
    }

    private void showStep7() {
        // Type 7 combines the type 2 rows with the mapping view and the switch row, since success
        // needs both the socket connection and the GATT mode.
        hideAllViews();
        setTitleHint("启动这个游戏你还需要：");

        floatView.setVisibility(View.VISIBLE);
        usbView.setVisibility(View.VISIBLE);
        mappingView.setVisibility(View.VISIBLE);
        activationChooseView.setVisibility(View.VISIBLE);
        switchModeView.setVisibility(View.VISIBLE);
        switchModeView.setHint1(descHint).setHint2(descHint2);
        refreshState();
    }

    /**
     * -1 until one of the three device rows is clicked.
     */
    private int selectedMode = -1;

    private void refreshState() {
        checkStatus();
    }

    private void checkStatus() {
        // onGranted is the success path. Type 4 finishes on overlay alone. Types 2 and 5 need adb
        // and a socket connection; they report only when a package is set and finish only when tag
        // is 0. Type 3 needs no pending switch and a connected GATT in the matching mode. Type 7
        // needs all of these with mode 1.
        PermissionHelper.checkFloatPermission(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                permissionGranted = true;
                final boolean enableAdb = isAdbEnabled();
                updateFloatView(true);

                //切换手机模式
                updateSwitchState();

                if (4 == type && !TextUtils.isEmpty(packageName)) {
                    // 记录游戏启动 + 上报
                    GameLaunchUtils.recordLaunch(CheckConnectActivity1.this, packageName);
                    reportOpenGame();

                    // 上报游戏启动
                    reportGameStartByState(AppState.userToken);
                    finish();
                } else if (2 == type && enableAdb && SocketClient.isConnect) {
                    if (!TextUtils.isEmpty(packageName)) {
                        // 上报游戏启动
                        reportGameStartByState(AppState.userToken);
                        GameLaunchUtils.recordLaunch(CheckConnectActivity1.this, packageName);
                        reportOpenGame();
                    }
                    if (tag == 0) {
                        finish();
                    }
                } else if (3 == type && !pendingSwitch
                        && (1 == switchType && GattManager.deviceMode == 1 && GattManager.getInstance().isConnected()
                        || 2 == switchType && GattManager.deviceMode == 4 && GattManager.getInstance().isConnected())) {
                    if (switchModeView != null) {
                        switchModeView.setSwitchState(0); // 显示已开启
                    }

                    // 上报游戏启动
                    reportGameStartByState(AppState.userToken);

                    // 记录游戏启动 + 上报 + 关闭当前页
                    GameLaunchUtils.recordLaunch(CheckConnectActivity1.this, packageName);
                    reportOpenGame();
                    finish();
                } else if (7 == type) {
                    // The switch row can show as done even while adb or the socket is still
                    // missing; launching waits for the full set below.
                    if (switchModeView != null && !pendingSwitch
                            && GattManager.deviceMode == 1
                            && GattManager.getInstance().isConnected()) {
                        switchModeView.setSwitchState(0); // 显示已开启
                    }

                    // 仅当所有连接条件满足时执行
                    if (enableAdb && SocketClient.isConnect
                            && !pendingSwitch
                            && GattManager.deviceMode == 1
                            && GattManager.getInstance().isConnected()) {
                        GameLaunchUtils.recordLaunch(CheckConnectActivity1.this, packageName);
                        reportGameStartByState(AppState.userToken);
                        reportOpenGame();
                        finish();
                    }
                } else if (5 == type && enableAdb && SocketClient.isConnect) {

                    if (!TextUtils.isEmpty(packageName)) {
                        // 上报游戏启动
                        reportGameStartByState(AppState.userToken);
                        GameLaunchUtils.recordLaunch(CheckConnectActivity1.this, packageName);
                        reportOpenGame();
                    }

                    if (tag == 0) {
                        finish();
                    }
                }

                // Runs on every grant path, even after finish was called above, since finish only
                // schedules the close.
                updateUsbView(enableAdb);
            }

            @Override
            public void onDenied() {
                // Without the overlay permission, every later row is collapsed. For types 2 and 7
                // the power tip is turned off, which puts the overlay and USB rows back on screen.
                // The switch row can still be marked done when the GATT conditions hold.
                permissionGranted = false;
                //切换手机模式
                updateSwitchState();
                if (type != 1 && type != 2 && type != 5) {
                    floatView.setVisibility(View.VISIBLE);
                }
                updateFloatView(false);
                usbView.setExpansion(false);
                mappingView.setExpansion(false);
                activationChooseView.setExpansion(false);

                if (type == 2 || 7 == type) {
                    updatePowerTip(false);
                }

                boolean enableAdb = isAdbEnabled();
                updateUsbView(enableAdb);

                if (3 == type && !pendingSwitch &&
                        (1 == switchType &&
                                GattManager.deviceMode == 1 && GattManager.getInstance().isConnected() ||
                                2 == switchType && GattManager.deviceMode == 4 && GattManager.getInstance().isConnected())) {
                    if (switchModeView != null) {
                        switchModeView.setSwitchState(0);
                    }
                }
                else if (7 == type) {
                    if (switchModeView != null) {
                        if (!pendingSwitch && GattManager.deviceMode == 1 && GattManager.getInstance().isConnected()) {
                            switchModeView.setSwitchState(0);
                        }
                    }
                }
            }
        });
    }

    private void updateFloatView(boolean Float) {
        // Expanded while not granted, so the missing step is the open one; the label and selected
        // state follow the same flag.
        floatView.setExpansion(!Float);
        floatView.setSelectedState(Float ? 1 : 0);
        floatView.setSwitchLabel(Float ? "已开启" : "开启");
    }

    private void updateUsbView(boolean enableAdb) {
        // Mirrors updateFloatView's state and label, but leaves expansion to updateSwitchState and
        // onDenied.
        usbView.setSelectedState(enableAdb ? 1 : 0);
        usbView.setSwitchLabel(enableAdb ? "已开启" : "开启");
    }

    public void hideAllViews() {
        // Hides only the eight condition rows; callers add back the rows for their type.
        switchModeView.setVisibility(View.GONE);
        floatView.setVisibility(View.GONE);
        developerView.setVisibility(View.GONE);
        usbView.setVisibility(View.GONE);
        mappingView.setVisibility(View.GONE);
        pcView.setVisibility(View.GONE);
        keyboardView.setVisibility(View.GONE);
        activatorView.setVisibility(View.GONE);
    }

    public void setTitleHint(String hint) {
        titleHint = hint;
        titleHintView.setText(titleHint);
    }

    /**
     * 更新按钮状态
     */
    private void updateSwitchState() {
        // Only types 2 and 7 have an ordered unlock: the first unmet step expands and needLockAll
        // keeps every later step collapsed. Example: overlay granted, adb off, no socket: USB
        // expands, mapping and chooser stay collapsed, and the power tip is off. With overlay and
        // adb done and no socket, the mapping and chooser expand, and the power tip hides the
        // overlay and USB rows. For type 7 a switch that is not ready also locks the mapping
        // steps. Once the socket is connected, all are collapsed.
        if (type == 2 || 7 == type) {
            boolean adbEnabled = isAdbEnabled();
            boolean needLockAll = false;
            if (permissionGranted) {
                floatView.setSwitchState(0);
                floatView.setExpansion(false);
            } else {
                needLockAll = true;
                floatView.setExpansion(true);
            }
            if (adbEnabled) {
                usbView.setSwitchState(0);//调试usb
                usbView.setExpansion(false);
            } else {
                if (needLockAll) {
                    usbView.setExpansion(false);
                } else {
                    needLockAll = true;
                    usbView.setExpansion(true);
                }
            }
            if (7 == type) {
                if (isSwitchReady()) {
                    switchModeView.setSwitchState(0);
                } else {
                    needLockAll = true;
                }
            }
            if (SocketClient.isConnect) {
                mappingView.setExpansion(false);
                activationChooseView.setExpansion(false);
                updatePowerTip(false);
            } else {
                if (needLockAll) {
                    mappingView.setExpansion(false);
                    activationChooseView.setExpansion(false);
                    updatePowerTip(false);
                } else {
                    mappingView.setExpansion(true);
                    activationChooseView.setExpansion(true);
                    updatePowerTip(true);
                }
            }
        }
    }

    public boolean isAdbEnabled() {
        boolean enableAdb;
        ContentResolver contentResolver = getContentResolver();
        // Starts from the adb-enabled setting, with 0 when it is absent. Only the first matching
        // device category below refines it.
        enableAdb = Settings.Secure.getInt(contentResolver, Settings.Global.ADB_ENABLED, 0) > 0;

        boolean enableAdbConfirm = Settings.Secure.getInt(getContentResolver(), "usb_conn_prompt", 0) > 0;
        // On these devices the "usb_conn_prompt" setting must also be above 0.
        if (SystemUtils.isUsbPromptDevice()) {
            enableAdb = enableAdb && enableAdbConfirm;
        } else if (SystemUtils.isAdbInputDevice()) {
            // Needs the persist.security.adbinput property to parse to a number above 0. A missing
            // property forces false, and an unparsable one keeps the base setting.
            boolean cacheAdb = enableAdb;
            String content = SystemUtils.getProperty("persist.security.adbinput");
            if (content != null) {
                try {
                    int status = Integer.parseInt(content);
                    enableAdb = cacheAdb && status > 0;
                } catch (Exception e) {
                }
            } else {
                enableAdb = false;
            }
        } else if (SystemUtils.isUsbStateDevice() && Build.VERSION.SDK_INT >= 26) {
            // On API 26 and up, sys.usb.state must contain "adb" plus one of mtp, rndis or ptp.
            // "mtp,adb" passes, while "adb" alone or an empty value forces false.
            String content = SystemUtils.getProperty("sys.usb.state");
            if (!(!TextUtils.isEmpty(content)
                    && content.contains("adb")
                    && (content.contains("mtp") || content.contains("rndis") || content.contains("ptp")))) {
                enableAdb = false;
            }
        }
        return enableAdb;
    }

    /**
     * tag 为 1 且连接断开时关闭页面
     *
     * @param event injectStatusEvent
     */
    @Subscribe
    public void receiverInjectStatusChange(InjectStatusEvent event) {
        // Re-checks first, so a success branch can still finish the page before the tag 1
        // disconnect rule is applied.
        refreshState();
        if (this.tag == 1 && event.getDisconnect()) {
            finish();
        }
    }

    @Subscribe
    public void usbChange(UsbEvent1 event) {
        refreshState();
    }

    @Subscribe
    public void receiverModeChange(DeviceModeEvent event) {
        refreshState();
    }

    /**
     * 蓝牙状态广播接收器
     **/
    private BluetoothStateBroadcastReceive bluetoothReceiver;

    public void scheduleBluetoothCheck() {
        // pendingSwitch blocks every success branch and isSwitchReady until the receiver sees
        // STATE_ON. The receiver registration and Bluetooth toggle run 200 ms later on the
        // application's posted runnable.
        pendingSwitch = true;
        ZApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                CheckConnectActivity1.this.registerBluetoothReceiver();
                CheckConnectActivity1.this.requestBluetoothEnable();
            }
        }, 200L);
    }

    /**
     * 切换但未完全切换完成
     */
    private boolean pendingSwitch;

    private boolean isSwitchReady() {
        // Only type 7 can be ready; it also needs no pending switch and a connected GATT in mode
        // 1.
        return 7 == type && !pendingSwitch
                && GattManager.deviceMode == 1
                && GattManager.getInstance().isConnected();
    }

    private void registerBluetoothReceiver() {
        // Registered at most once. The receiver acts only on ACTION_STATE_CHANGED even though two
        // more action strings are in the filter.
        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BluetoothStateBroadcastReceive();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
            filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
            registerReceiver(bluetoothReceiver, filter);
        }
    }


    /**
     * 请求打开系统蓝牙，已打开时先关闭.
     */
    private void requestBluetoothEnable() {
        // An enabled adapter is turned off and the receiver's STATE_OFF case then asks to enable
        // it again. A disabled one is asked to enable at once. Request code 4112 ties both
        // requests to onActivityResult.
        BluetoothManager bm = BluetoothManager.getInstance();
        if (bm.isEnabled()) {
            // 蓝牙是打开的，先关闭
            bm.setEnabled(false);
        } else {
            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetoothIntent, 4112);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once the adapter reports enabled, the receiver is dropped; onDestroy covers the case
        // where this never happens.
        if (4112 == requestCode) {
            BluetoothManager bm = BluetoothManager.getInstance();
            if (bm.isEnabled()) {
                // 蓝牙已打开，注销状态广播
                if (bluetoothReceiver != null) {
                    unregisterReceiver(bluetoothReceiver);
                    bluetoothReceiver = null;
                }
            }
        }
    }

    /**
     * 蓝牙状态广播
     */
    public class BluetoothStateBroadcastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default 0 matches neither case, so a missing state extra and the
            // turning-on/turning-off states are ignored.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                //state 本地蓝牙Adapter当前的状态
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        // Clearing the flag lets the next re-check treat the mode switch as
                        // complete.
                        pendingSwitch = false;
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        //关闭了重新打开
                        Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // Re-requests enabling after an off state, completing the off-then-on
                        // cycle started by requestBluetoothEnable.
                        startActivityForResult(enableBluetooth, 4112);
                        break;
                }
            }
        }
    }

    /**
     * 上报打开游戏
     */
    private void reportOpenGame() {
        // Sends the encoded stored account name (empty if none) with the device id. Both callbacks
        // are empty, so failures are not acted on.
        String accountName = StringUtils.encode(SharedPrefs.getInstance().getString("key_account_name", ""));
        RequestBuilder.RequestParams params = new RequestBuilder.RequestParams()
                .addDeviceId()
                .addParam(accountName)
                .addParam(3);
        String url = UrlBuilder.buildUrl(AppContextHolder.get(), "openGame",
                params);
        new RequestBuilder.RequestTask()
                .setTag("openGame")
                .setUrl(url)
                .build().enqueue(new ResultCallback<BaseResult>() {
            @Override
            public void onResult(BaseResult result) {
            }

            @Override
            public void onSuccess(BaseResult result, boolean cached) {

            }
        });
    }

    /**
     * 上报游戏启动
     *
     * @param type 连接方式
     * @param packageName 游戏包名
     */
    private static void reportGameStart(Context context, int type, String packageName) {
        // Sends the device id, package key, display info, connection type code, encoded stored
        // user id and game package. It is static, so it uses only its arguments and stored
        // preferences.
        String userId = StringUtils.encode(SharedPrefs.getInstance().getString("key_user_id", ""));
        RequestBuilder.RequestParams params = new RequestBuilder.RequestParams()
                .addDeviceId()
                .addParam(GameLaunchUtils.getPackageKey(context))
                .addParam(DisplayUtils.getDisplayInfo(ZApplication.getAppContext()))
                .addParam(type)
                .addParam(userId)
                .addParam(packageName);
        String url = UrlBuilder.buildUrl(AppContextHolder.get(), "gameStart",
                params);
        new RequestBuilder.RequestTask()
                .setTag("gameStart")
                .setUrl(url)
                .build().enqueue(new ResultCallback<BaseResult>() {
            @Override
            public void onResult(BaseResult result) {
            }

            @Override
            public void onSuccess(BaseResult result, boolean cached) {

            }
        });
    }

    /**
     * 根据状态上报
     *
     * @param deviceAddress 为空时按方式 3 上报
     */
    private void reportGameStartByState(String deviceAddress) {
        // Every caller passes AppState.userToken. An empty token reports type 3, a connected
        // device reports 2, and a socket connection reports 1; with a token but neither
        // connection, nothing is reported.
        if (TextUtils.isEmpty(deviceAddress)) {
            reportGameStart(CheckConnectActivity1.this, 3, packageName);
        } else if (DeviceUtils.isConnectedDevice()) {
            reportGameStart(CheckConnectActivity1.this, 2, packageName);
        } else if (SocketClient.isConnect) {
            reportGameStart(CheckConnectActivity1.this, 1, packageName);
        }
    }

    private void updatePowerTip(boolean enable) {
        // True shows the power image and hides the tip text with the overlay and USB rows; false
        // does the reverse. This overrides the row visibility set by the step methods.
        if (enable) {
            powerImage.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
            floatView.setVisibility(View.GONE);
            usbView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            powerImage.setVisibility(View.GONE);
            floatView.setVisibility(View.VISIBLE);
            usbView.setVisibility(View.VISIBLE);
        }
    }
}
