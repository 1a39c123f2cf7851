/*
 * Shows a panel for the connected controller and the inject (mapping) status. The view fills its
 * child views, fetches a cached device-info list, plays a staged entrance animation and then shows
 * one of three status tips. setDeviceState writes the connected flag and then calls
 * updateInjectStatus, which writes the injected flag; the delayed updateStatusViews reads both, so
 * they must be set first, as the constructor does. Event-bus subscriptions and a version broadcast
 * receiver re-run these methods, and firmware checks show or hide an update tip. Bus and receiver
 * registration is tied to window attach and detach.
 */
package com.dortabex.center.ui.widget;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.application.ThemeHelper;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.FirNumChangeEvent2;
import com.dortabex.center.bean.FirNumChangeEvent3;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.HandleInfo;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PageItemData;
import com.dortabex.center.business.network.NetworkUtils;
import com.dortabex.center.business.network.cache.NetworkCacheUtils;
import com.dortabex.center.business.network.http.core.ResponseCallback;
import com.dortabex.center.business.network.http.core.builder.ParamsBuilder;
import com.dortabex.center.business.network.http.core.builder.RequestBuilder;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.FirNumChangeEvent;
import com.dortabex.center.business.otto.GattStatusChangeEvent;
import com.dortabex.center.business.otto.HandleUpdateTipsEvent;
import com.dortabex.center.business.otto.InjectStatusEvent;
import com.dortabex.center.business.service.FirmwareManager;
import com.dortabex.center.business.service.InjectManager;
import com.dortabex.center.business.service.InjectUpdateChecker;
import com.dortabex.center.common.prefs.SharedPrefs;
import com.dortabex.center.ui.activity.CheckHandlerActivity;
import com.dortabex.center.ui.fragment.PageLauncher;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.NameFormatUtils;
import com.dortabex.center.utils.StringUtils;
import com.dortabex.center.utils.ToastUtils;

import java.io.Serializable;

/**
 * Inflates its own layout and is the click listener for the settings, close, tour and tutorial
 * views. The one- and two-argument constructors delegate here, so all setup happens in the
 * three-argument one.
 */
public class DeviceView extends FrameLayout implements View.OnClickListener {

    /**
     * Uptime in milliseconds of the last accepted close click. It starts at 0, so the first close
     * click is accepted.
     */
    private long lastCloseClickTime;
    /**
     * Filled by getHandleInfo's success callback, possibly from cache. It stays null until then,
     * and while it is null openDeviceDetail only shows a network toast.
     */
    private PageItemData<HandleInfo> handleInfoPage;
    /**
     * Also acts as the registration flag: non-null after registerVersionReceiver, set back to null
     * by onDetachedFromWindow. onWindowAttached re-registers only when it is null.
     */
    private VersionReceiver versionReceiver;
    /**
     * Set to true only at the end of updateStatusViews, together with statusAnimDone. Until then
     * updateInjectStatus changes texts but leaves tip visibility to the entrance animation.
     */
    private boolean initAnimDone;
    private boolean statusAnimDone;
    /**
     * Written by updateInjectStatus. It is forced to true in direct mode. updateStatusViews reads
     * it to pick a tip.
     */
    public boolean injected;
    /**
     * Written by setDeviceState: true when a non-empty device name was found. An exception there
     * keeps the previous value.
     */
    public boolean connected;

    /**
     * UI references
     */
    private ImageView deviceBgImage;
    private View deviceRed;
    private ImageView injectIcon;
    private ImageView phoneImg;
    private View closeIcon;
    private View connectLayout;
    private ImageView connImg;
    private TextView injectTipTv;
    private RelativeLayout connTour;
    private TextView connTv;
    private TextView injectTv;
    private TextView injectVersion;
    private RelativeLayout deviceManager;
    private TextView injectActive;
    private RelativeLayout injectTipLayout;
    private RelativeLayout deviceMappingInfo;
    private RelativeLayout deviceBgLayout;
    private LinearLayout mappingAndConnectStatus;
    private RelativeLayout updateTipLayout;
    private LinearLayout tutorialsTv;
    private LinearLayout settingBtn;

    private RelativeLayout noConnectTip;
    private RelativeLayout noMappingTip;
    private RelativeLayout allOkTip;
    private ImageView noConnectIcon;
    private ImageView noMappingIcon;
    private ImageView allOkTipIcon;
    private TextView noConnectText;
    private TextView noMappingText;
    private TextView allOkTipText;

    /**
     * Callbacks
     */
    private CloseListener closeListener;

    /**
     * Prefs key for the firmware-tip flag. It is set only by onNewVersion for one exact device
     * name, and reset to empty after the settings click stores false under it.
     */
    private String mappingKey="";

    public DeviceView(@NonNull Context context) {
        this(context, null);
    }

    public DeviceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: findViews must run before anything touches view fields. setDeviceState sets
     * connected and injected before the 800 ms delayed updateStatusViews reads them. The handle
     * list arrives later through a callback.
     */
    public DeviceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The bus registration is paired with the receiver. onWindowAttached repeats both only
        // after a detach has cleared versionReceiver, so the first attach does not register twice.
        BusProvider.register(this);
        findViews();
        registerVersionReceiver();
        initExtras();
        getHandleInfo();
        // Runs before the entrance animation so the flags and connection texts are ready when the
        // status tips are chosen.
        setDeviceState(false);
        startEntranceAnimations();
        checkFirmwareUpdate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onWindowAttached();
    }

    /**
     * After a detach, versionReceiver is null and both the bus and the receiver are registered
     * again. On the first attach after construction the receiver already exists, so nothing
     * happens.
     */
    private void onWindowAttached() {
        if (versionReceiver == null) {
            BusProvider.register(this);
            registerVersionReceiver();
        }
    }

    /**
     * Registers on the ZApplication instance rather than the view's context, so
     * onDetachedFromWindow must unregister from that same instance.
     */
    private void registerVersionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent.action.version");
        versionReceiver = new VersionReceiver();
        ZApplication.getInstance().registerReceiver(versionReceiver, intentFilter);
    }

    private void initExtras() {
    }

    /**
     * Inflates with this view as the root, so the findViewById calls below find the children
     * directly. The two tip texts are parsed from string resources as HTML.
     */
    private void findViews() {
        // Inflate the layout
        LayoutInflater.from(getContext()).inflate(R.layout.activity_device_anim, this);


        injectTipLayout = (RelativeLayout) findViewById(R.id.inject_tip_rl);
        injectActive = (TextView) findViewById(R.id.inject_active);
        updateTipLayout = (RelativeLayout) findViewById(R.id.update_tip_layout);
        deviceBgLayout = (RelativeLayout) findViewById(R.id.device_bg_rl);
        deviceBgImage = (ImageView) findViewById(R.id.device_bg);
        deviceRed = findViewById(R.id.device_red);
        closeIcon = findViewById(R.id.close_icon);
        closeIcon.setOnClickListener(this);

        connectLayout = findViewById(R.id.device_connect_ll);
        connImg = (ImageView) findViewById(R.id.conn_img);
        connTv = (TextView) findViewById(R.id.conn_tv);
        connTour = (RelativeLayout) findViewById(R.id.conn_tour);
        connTour.setOnClickListener(this);
        mappingAndConnectStatus = (LinearLayout) findViewById(R.id.mapping_and_connect_status);
        deviceMappingInfo = (RelativeLayout) findViewById(R.id.device_mapping_info);

        deviceManager = (RelativeLayout) findViewById(R.id.device_manager);
        deviceManager.setOnClickListener(this);

        settingBtn = (LinearLayout) findViewById(R.id.setting_btn);
        settingBtn.setOnClickListener(this);

        phoneImg = (ImageView) findViewById(R.id.phone_img);

        injectIcon = (ImageView) findViewById(R.id.inject_icon);
        injectTv = (TextView) findViewById(R.id.inject_tv);
        injectVersion = (TextView) findViewById(R.id.inject_version);
        injectTipTv = (TextView) findViewById(R.id.inject_tip_tv);

        tutorialsTv = (LinearLayout) findViewById(R.id.tutorials_tv);
        tutorialsTv.setOnClickListener(this);

        noConnectTip = (RelativeLayout) findViewById(R.id.no_connect_tip);
        noConnectIcon = (ImageView) findViewById(R.id.no_connect_ic);
        noConnectText = (TextView) findViewById(R.id.no_connect_text);
        noConnectText.setText(Html.fromHtml(getResources().getString(R.string.conn_tip)));
        noMappingTip = (RelativeLayout) findViewById(R.id.no_mapping_tip);
        noMappingIcon = (ImageView) findViewById(R.id.no_mapping_ic);
        noMappingText = (TextView) findViewById(R.id.no_mapping_text);
        noMappingText.setText(Html.fromHtml(getResources().getString(R.string.mapping_tip)));
        allOkTip = (RelativeLayout) findViewById(R.id.all_ok_tip);
        allOkTipIcon = (ImageView) findViewById(R.id.all_ok_tip_ic);
        allOkTipText = (TextView) findViewById(R.id.all_ok_tip_ic_text);
    }

    /**
     * Runs a handlelist request built from the base and extra params, with caching on and the same
     * key for cache and request. onSuccess may fire with a cached response, and only the data page
     * is kept. A failure shows the response message as a toast.
     */
    private void getHandleInfo() {

        ParamsBuilder handleRequestParams = new ParamsBuilder().addBaseParams().addExtraParams();
        String requestData = NetworkCacheUtils.buildRequest(ZApplication.getAppContext(), "handlelist", handleRequestParams);
        new RequestBuilder().setCacheKey(NetworkCacheUtils.buildCacheKey("handlelist", ""))
                .setCacheEnabled(true)
                .setRequestKey(NetworkCacheUtils.buildCacheKey("handlelist", ""))
                .setCacheTime(604800000)
                .setRequestData(requestData)
                .build()
                .execute(new ResponseCallback<PageItem<HandleInfo>>() {
                    @Override
                    public void onSuccess(PageItem<HandleInfo> response, boolean fromCache) {
                        handleInfoPage = response.getData();
                    }

                    @Override
                    public void onFailure(PageItem<HandleInfo> response) {
                        ToastUtils.show(response.getMsg());
                    }
                });
    }

    /**
     * Background slide -> fade in -> red ring -> close icon rotation -> connection layout slide up -> status tips
     */
    private void startEntranceAnimations() {
        animateDeviceBg();
        startFadeIn();
        animateRedRing();
        animateCloseIcon();
        // At 200 ms the connect and status layouts are made visible and only then slide up.
        // Without the visibility change the slide would run on hidden views.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                connectLayout.setVisibility(VISIBLE);
                deviceMappingInfo.setVisibility(VISIBLE);
                mappingAndConnectStatus.setVisibility(VISIBLE);
                animateConnectLayout();
            }
        }, 200);

        // At 800 ms the tips are chosen from the connected and injected flags. This also sets the
        // flags that let later updateInjectStatus calls switch tips directly.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateStatusViews();
            }
        }, 800);
    }

    /**
     * Slides the background layout from px22 below its resting place up to translation 0 over 400
     * ms.
     */
    public void animateDeviceBg() {
        int offset = getResources().getDimensionPixelSize(R.dimen.px22);
        ObjectAnimator bgPusher = ObjectAnimator.ofFloat(deviceBgLayout, "translationY", (float) offset, 0);
        bgPusher.setDuration(400);
        bgPusher.start();
    }

    private void startFadeIn() {
        // Fades the whole view, children included, from alpha 0 to 1 over 400 ms, in step with the
        // background slide.
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(DeviceView.this, "alpha", 0, 1);
        fadeInAnimator.setDuration(400);
        fadeInAnimator.start();
    }

    private void animateCloseIcon() {
        // Turns the close icon from 45 to 90 degrees over 400 ms.
        ObjectAnimator closeIconAnim = ObjectAnimator.ofFloat(closeIcon, "rotation", 45, 90);
        closeIconAnim.setDuration(400);
        closeIconAnim.start();
    }

    /**
     * The 500 ms fade is started, and onClose(null) is called at once without waiting for the
     * animator to end. The listener therefore receives a null view.
     */
    private void closeWithFadeOut() {
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(DeviceView.this, "alpha", 1, 0);
        fadeOutAnimator.setDuration(500);
        fadeOutAnimator.start();
        if (closeListener != null) {
            closeListener.onClose(null);
        }
    }

    /**
     * Grows deviceRed vertically from 30% to full height over 600 ms, pivoting on its top edge
     * with x at the middle. Meanwhile its alpha rises from 0.6 to 1 in the first 100 ms.
     */
    private void animateRedRing() {
        deviceRed.setVisibility(VISIBLE);

        ScaleAnimation slideUpAnim = new ScaleAnimation(1f, 1f, 0.3f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
        slideUpAnim.setInterpolator(new FactorInterpolator(1));

        AlphaAnimation fadeInAnim = new AlphaAnimation(0.6f, 1f);
        slideUpAnim.setDuration(600);
        fadeInAnim.setDuration(100);

        // false means the children do not share an interpolator, so the scale keeps its
        // FactorInterpolator and the alpha keeps the default.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(slideUpAnim);
        set.addAnimation(fadeInAnim);

        deviceRed.startAnimation(set);
    }

    /**
     * Both layouts slide to translation 0 in 1000 ms, but from different start offsets (px300 and
     * px436). The status row covers the larger distance in the same time, using a slightly
     * different interpolator factor.
     */
    private void animateConnectLayout() {
        int yOffset = getResources().getDimensionPixelSize(R.dimen.px300);
        int yOffset2 = getResources().getDimensionPixelSize(R.dimen.px436);
        ObjectAnimator slideUpAnim = ObjectAnimator.ofFloat(connectLayout, "translationY", (float) yOffset, 0);
        slideUpAnim.setInterpolator(new FactorInterpolator(0.5f));
        slideUpAnim.setDuration(1000);
        ObjectAnimator slideUpAnim2 = ObjectAnimator.ofFloat(mappingAndConnectStatus, "translationY", (float) yOffset2, 0);
        slideUpAnim2.setInterpolator(new FactorInterpolator(0.52f));
        slideUpAnim2.setDuration(1000);
        slideUpAnim.start();
        slideUpAnim2.start();
    }

    /**
     * Shows exactly one of three tips. Not connected shows noConnectTip; connected but not
     * injected shows noMappingTip; connected and injected shows allOkTip. The icon zooms in from
     * its centre over 300 ms, and 300 ms later the text zooms in, pivoting on its bottom-right
     * corner.
     */
    private void updateStatusViews() {
        ScaleAnimation zoomIn = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoomIn.setInterpolator(new FactorInterpolator(0.8f));
        ScaleAnimation zoomIn2 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        zoomIn.setDuration(300);
        zoomIn2.setDuration(300);
        if (connected) {
            if (!injected) {
                allOkTip.setVisibility(GONE);
                noConnectTip.setVisibility(GONE);
                noMappingTip.setVisibility(VISIBLE);
                // In direct mode the mapping tip container is made visible, but its icon and text
                // are neither shown nor animated here.
                if(!DeviceUtils.isDirectMode()){
                    noMappingIcon.setVisibility(VISIBLE);
                    noMappingIcon.startAnimation(zoomIn);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            noMappingText.setVisibility(VISIBLE);
                            noMappingText.startAnimation(zoomIn2);
                        }
                    }, 300);

                }
            } else {
                noMappingTip.setVisibility(GONE);
                noConnectTip.setVisibility(GONE);
                allOkTip.setVisibility(VISIBLE);
                allOkTipIcon.setVisibility(VISIBLE);
                allOkTipIcon.startAnimation(zoomIn);
                // Direct mode uses the conn_tip2 text parsed as HTML; otherwise the plain
                // all_ok_tip string. This repeats the choice updateInjectStatus makes.
                if(DeviceUtils.isDirectMode()){
                    allOkTipText.setText(Html.fromHtml(getResources().getString(R.string.conn_tip2)));
                }else{
                    allOkTipText.setText(StringUtils.getString(R.string.all_ok_tip));
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        allOkTipText.setVisibility(VISIBLE);
                        allOkTipText.startAnimation(zoomIn2);
                    }
                }, 300);
            }
        } else {
            allOkTip.setVisibility(GONE);
            noMappingTip.setVisibility(GONE);
            noConnectTip.setVisibility(VISIBLE);
            noConnectIcon.setVisibility(VISIBLE);
            noConnectIcon.startAnimation(zoomIn);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    noConnectText.setVisibility(VISIBLE);
                    noConnectText.startAnimation(zoomIn2);
                }
            }, 300);

        }
        // From here on updateInjectStatus switches tip visibility directly and without animation.
        statusAnimDone = true;
        initAnimDone = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_btn:
                // When activation is needed, the handle settings page opens. Otherwise, for one
                // exact connected-device name, the update tip is hidden, false is stored under
                // mappingKey, and a FirNumChangeEvent3(false) is posted before the check activity
                // starts.
                if (DeviceUtils.needsActivation()) {
                    PageLauncher.startHandleSetting(ZApplication.getInstance());
                } else {
                    if(DeviceUtils.getConnectedDeviceName(ZApplication.getInstance()).equals("BETOP 2585N2 BFM")){
                        updateTipLayout.setVisibility(GONE);
                        SharedPrefs.getInstance().putBoolean(mappingKey, false);
                        mappingKey="";
                        BusProvider.post(new FirNumChangeEvent3(false));
                    }
                    getContext().startActivity(new Intent(getContext(), CheckHandlerActivity.class));
                }
                break;
            case R.id.close_icon:
                // Clicks within 2000 ms of the last accepted one are ignored. For example, at
                // uptimes 10000 and 11500 only the first counts, and 12001 counts again. The
                // timestamp is updated even when no listener is set, but then nothing closes.
                long current = SystemClock.uptimeMillis();
                if (current - lastCloseClickTime > 2000) {
                    lastCloseClickTime = current;
                    if (closeListener != null) {
                        closeWithFadeOut();
                    }
                }
                break;
            case R.id.conn_tour:
                openDeviceDetail();
                break;
            case R.id.tutorials_tv:
                // Checked in order: guide tutorial, then activation (mode 4, enter mode 1), then
                // direct mode, which also opens the guide. Only when none applies does the
                // tutorial page open.
                if (DeviceUtils.useGuideTutorial()) {
                    PageLauncher.startGuide(getContext());
                } else if (DeviceUtils.needsActivation()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("ACTIVATION_MODE", 4);
                    bundle.putInt("ACTIVATION_ENTER_MODE", 1);
                    PageLauncher.startActivation(ZApplication.getInstance(), bundle);
                } else if(DeviceUtils.isDirectMode()){
                    PageLauncher.startGuide(getContext());
                }else {
                    openTutorial();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Needs the handle list loaded and the network available. Rows 0, 3, 2 and 1 go under the
     * data, datagatt, datayouota and datawuota keys. Any exception, such as fewer than four rows
     * or a row that is not Serializable, is only logged, and no page opens.
     */
    private void openDeviceDetail() {
        try {
            if (handleInfoPage != null && NetworkUtils.isAvailable()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", (Serializable) handleInfoPage.getRows().get(0));
                bundle.putSerializable("datagatt", (Serializable) handleInfoPage.getRows().get(3));
                bundle.putSerializable("datayouota", (Serializable) handleInfoPage.getRows().get(2));
                bundle.putSerializable("datawuota", (Serializable) handleInfoPage.getRows().get(1));
                PageLauncher.startConnectTour(getContext(), bundle);
            } else {
                ToastUtils.show(StringUtils.getString(R.string.check_network));
            }
        } catch (Exception ex) {
            LogUtils.d(ex + "");
        }
    }

    /**
     * Opens the tutorial page with isFromTutor set to false.
     */
    private void openTutorial() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromTutor", false);
        PageLauncher.startTutorial(getContext(), bundle);
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * The device name comes from DeviceUtils, or from the connected GATT device when that is
     * empty; a non-empty name means connected. The first substring match picks the image, so order
     * matters: a name containing both E1 and 2585N2 gets the E1 image. updateInjectStatus always
     * runs at the end, even after an exception.
     */
    private void setDeviceState(boolean isReal) {
        try {
            String real = DeviceUtils.getConnectedDeviceName(getContext());
            String bleMode = real;
            // Fallback for when DeviceUtils reports no name. A connected GATT device with a null
            // name still counts as not connected.
            if (TextUtils.isEmpty(bleMode)) {
                BluetoothDevice device = GattManager.getInstance().getConnectedDevice();
                if (device != null) {
                    bleMode = device.getName();
                }
            }
            if (!TextUtils.isEmpty(bleMode)) {
                // The text is the connected label, a colon and the formatted name. For example, a
                // name matched below gets that label plus the NameFormatUtils result.
                connTv.setText(getResources().getString(R.string.connceted) + ":" + NameFormatUtils.format(bleMode));
                // This first check matches a string resource, not a literal, so its text depends
                // on the current locale's resources.
                if (bleMode.contains(getResources().getString(R.string.w1))) {
                    connImg.setImageResource(R.mipmap.whandle_game);
                } else if (bleMode.contains("BD3NH")) {
                    //P1手柄
                    connImg.setImageResource(R.mipmap.p1);
                } else if (bleMode.contains("BD3IN")) {
                    //BDN3手柄
                    connImg.setImageResource(R.mipmap.bf3);
                } else if (bleMode.contains("G1")) {
                    //G1
                    connImg.setImageResource(R.mipmap.g1);
                } else if (bleMode.contains("E1")) {
                    //E1手柄
                    connImg.setImageResource(R.mipmap.e1_bg);
                } else if (bleMode.contains("2585N2")) {
                    // 2585N2手柄
                    connImg.setImageResource(R.mipmap.axl2);

                    // An empty boardType is overwritten with "01" in the shared static field, so
                    // later readers see "01".
                    if(TextUtils.isEmpty(GattManager.boardType)){
                        GattManager.boardType="01";
                    }
                } else if (bleMode.contains("AX1")) {
                    //AX1手柄
                    connImg.setImageResource(R.mipmap.axlx1);
                } else if (bleMode.contains("K1")) {
                    //K1鼠标
                    connImg.setImageResource(R.mipmap.mouselinked);
                } else {
                    //其他手柄
                    connImg.setImageResource(R.mipmap.handle_game);
                }
                // Connected: the tour entry is hidden and device management is shown. The else
                // branch reverses both and shows the unconnected image.
                connTour.setVisibility(GONE);
                deviceManager.setVisibility(VISIBLE);
                connected = true;
            } else {
                connImg.setImageResource(R.mipmap.defalut_unconnected);
                connTv.setText(getResources().getString(R.string.handle_not_connect));
                connTour.setVisibility(VISIBLE);
                deviceManager.setVisibility(GONE);
                connected = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so inject status is refreshed even when the connection lookup failed.
        updateInjectStatus();
    }

    /**
     * Direct mode forces injected to true and applies the direct-mode texts whatever the stored
     * status is. Otherwise status "1" means injected. The stored injectversion (0 means not yet
     * known) and injectversion_name drive the version texts. Tip visibility changes only once the
     * entrance animation has finished.
     */
    private void updateInjectStatus() {
        try {
            // This local String shadows the boolean field, hence the explicit this.injected writes
            // below.
            String injected = InjectManager.getInstance().getInjectStatus();
            int injectversion = SharedPrefs.getInstance().getInt("injectversion", 0);
            String injectversionName = SharedPrefs.getInstance().getString("injectversion_name", "0");
            if(DeviceUtils.isDirectMode()){
                this.injected = true;
                injectTipLayout.setVisibility(GONE);
                noMappingTip.setVisibility(GONE);
                noConnectTip.setVisibility(GONE);
                // Direct mode hides injectTipLayout, so the tip text is placed with a px40 top
                // margin and no BELOW rule.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(getResources().getDimensionPixelOffset(R.dimen.px40), getResources().getDimensionPixelOffset(R.dimen.px40), getResources().getDimensionPixelOffset(R.dimen.px40), 0);
                injectTipTv.setLayoutParams(lp);
                injectTipTv.setText(getResources().getString(R.string.dir_floatwindow));
                injectActive.setText(getResources().getString(R.string.open_guide));
                allOkTipText.setText(Html.fromHtml(getResources().getString(R.string.conn_tip2)));
            } else {
                injectTipLayout.setVisibility(VISIBLE);
                injectActive.setText(getResources().getString(R.string.activation_tutorials));
                allOkTipText.setText(StringUtils.getString(R.string.all_ok_tip));
                // Non-direct mode places the tip text below inject_tip_rl with a px20 top margin.
                // Without the rule it would overlap the now-visible layout.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.BELOW, R.id.inject_tip_rl);
                lp.setMargins(getResources().getDimensionPixelOffset(R.dimen.px40), getResources().getDimensionPixelOffset(R.dimen.px20), getResources().getDimensionPixelOffset(R.dimen.px40), 0);
                injectTipTv.setLayoutParams(lp);

                // Any status other than "1", including an empty one, takes the not-injected
                // branch.
                if (injected.equals("1")) {

                    this.injected = true;
                    injectVersion.setVisibility(GONE);
                    // A version of 0 means none has been received yet, so the acquisition text is
                    // shown instead of a version.
                    if (injectversion == 0) {
                        injectTipTv.setText(StringUtils.getString(R.string.mapping_version_acquisition));
                    } else {
                        boolean newInject=SharedPrefs.getInstance().getBoolean("injectnew", true);
                        // Versions 259 and 261, or the injectnew flag (true when unset), add the
                        // beta suffix. For example, version 300 with injectnew false shows just
                        // the name.
                        if(injectversion == 259 || injectversion == 261||newInject){
                            injectTipTv.setText(getResources().getString(R.string.current_inject_version) + injectversionName+"beta");
                        }else{
                            injectTipTv.setText(getResources().getString(R.string.current_inject_version) + injectversionName);
                        }
                    }

                    // An update is reported only once a version is known. setImgTheme(false)
                    // changes only the phone image, because the update icon is set right after.
                    if (injectversion != 0 && InjectUpdateChecker.getInstance().hasUpdate()) {
                        injectVersion.setVisibility(VISIBLE);
                        setImgTheme(false);
                        injectIcon.setImageResource(R.mipmap.update_tips);
                        injectTv.setTextColor(getResources().getColor(R.color.black));
                        injectTv.setText(getResources().getString(R.string.inject_update));
                        injectTipTv.setText(getResources().getString(R.string.inject_update_tip));
                        boolean newInject=SharedPrefs.getInstance().getBoolean("injectnew", true);
                        if(injectversion == 259 || injectversion == 261||newInject){
                            injectVersion.setText(getResources().getString(R.string.current_inject_version) + injectversionName+"beta");
                        }else{
                            injectVersion.setText(getResources().getString(R.string.current_inject_version) + injectversionName);
                        }
                    } else {

                        // No update: a HandleUpdateTipsEvent(false) is posted and the theme's
                        // success icon applied. With version 0 the version line keeps its previous
                        // text.
                        BusProvider.post(new HandleUpdateTipsEvent(false));
                        setImgTheme(true);
                        injectTv.setTextColor(getResources().getColor(R.color.black));
                        injectTv.setText(getResources().getString(R.string.inject_activation));
                        injectTipTv.setText(getResources().getString(R.string.inject_tip));
                        injectVersion.setVisibility(VISIBLE);
                        if (injectversion != 0)
                            injectVersion.setText(getResources().getString(R.string.current_inject_version) + injectversionName + StringUtils.getString(R.string.last_version2));
                    }
                    // Before statusAnimDone the tips are left for updateStatusViews to pick.
                    // Afterwards they switch at once, without the zoom animations.
                    if (!connected) {
                        if (statusAnimDone) {
                            noMappingTip.setVisibility(GONE);
                            allOkTip.setVisibility(GONE);
                            noConnectIcon.setVisibility(VISIBLE);
                            noConnectText.setVisibility(VISIBLE);
                            noConnectTip.setVisibility(VISIBLE);
                        }
                    } else {
                        if (statusAnimDone) {
                            noMappingTip.setVisibility(GONE);
                            noConnectTip.setVisibility(GONE);
                            allOkTipIcon.setVisibility(VISIBLE);
                            allOkTipText.setVisibility(VISIBLE);
                            allOkTip.setVisibility(VISIBLE);
                        }
                    }
                } else {
                    this.injected = false;
                    injectTv.setText(getResources().getString(R.string.inject_not_activation));
                    phoneImg.setImageResource(R.mipmap.phone);
                    injectTv.setTextColor(getResources().getColor(R.color.cl_decs_9));
                    injectTipTv.setText(getResources().getText(R.string.inject_tip));
                    injectIcon.setImageResource(R.mipmap.not_action_icon);
                    injectVersion.setText("");
                    if (connected) {
                        if (statusAnimDone) {
                            allOkTip.setVisibility(GONE);
                            noConnectTip.setVisibility(GONE);
                            noMappingIcon.setVisibility(VISIBLE);
                            noMappingText.setVisibility(VISIBLE);
                            noMappingTip.setVisibility(VISIBLE);
                        }
                    } else {
                        // initAnimDone is set together with statusAnimDone, so this check acts the
                        // same as in the other branches.
                        if (initAnimDone) {
                            allOkTip.setVisibility(GONE);
                            noMappingTip.setVisibility(GONE);
                            noConnectIcon.setVisibility(VISIBLE);
                            noConnectText.setVisibility(VISIBLE);
                            noConnectTip.setVisibility(VISIBLE);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the theme flag to images: 257 and 258 share the phone_red set, 259 uses blue and 260
     * pink. Any other value changes nothing. The icon argument only decides whether injectIcon is
     * replaced; for a known flag phoneImg is set either way.
     */
    private void setImgTheme(boolean icon){
        switch (ThemeHelper.getFlagValue()){
            case 257:
            case 258:
                if(icon){
                    injectIcon.setImageResource(R.mipmap.action_success_icon);
                }
                phoneImg.setImageResource(R.mipmap.phone_red);
                break;
            case 259:
                if(icon){
                    injectIcon.setImageResource(R.mipmap.action_success_icon_blue);
                }
                phoneImg.setImageResource(R.mipmap.phone_blue);
                break;
            case 260:
                if(icon){
                    injectIcon.setImageResource(R.mipmap.action_success_icon_pink);
                }
                phoneImg.setImageResource(R.mipmap.phone_pink);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters only when registered, then nulls the receiver so that a later attach
        // registers the bus and receiver again.
        if (versionReceiver != null) {
            ZApplication.getInstance().unregisterReceiver(versionReceiver);
            versionReceiver = null;
            BusProvider.unregister(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Stores the broadcast's version extra, 0 when absent, under injectversion before refreshing.
     * updateInjectStatus reads the version from prefs, not from the intent.
     */
    public class VersionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("intent.action.version".equals(action)) {
                int injectversion = intent.getIntExtra("version", 0);
                SharedPrefs.getInstance().putInt("injectversion", injectversion);
                updateInjectStatus();
            }
        }
    }

    /**
     * Any non-null inject status event re-reads both the connection state and the inject state.
     */
    @Subscribe
    public void refreshStats(InjectStatusEvent injectStatusEvent) {
        if (null != injectStatusEvent) {
            setDeviceState(false);
        }
    }

    /**
     * A BLE info change re-reads the state at once, whatever the event holds.
     */
    @Subscribe
    public void refreshBleInfo(BleINFChangeEvent bleINFChangeEvent) {
        setDeviceState(false);
    }

    /**
     * The re-read runs 1000 ms after the event through the view's postDelayed, so it happens on
     * the UI thread.
     */
    @Subscribe
    public void GattStateRefresh(GattStatusChangeEvent gattStatusChangeEvent) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setDeviceState(false);
            }
        }, 1000);
    }

    /**
     * A firmware change event repeats the whole name lookup and update check.
     */
    @Subscribe
    public void FirNumChange(FirNumChangeEvent firNumChangeEvent) {
        checkFirmwareUpdate();
    }


    /**
     * Maps the connected name to a firmware id by the first substring match, sometimes refined by
     * hardware version, then asks FirmwareManager. An empty id skips the check: an unmatched name,
     * or one of the two 2585N2S spellings. With no device name at all, nothing happens.
     */
    public void checkFirmwareUpdate() {
        final String name;
        String bleMode = DeviceUtils.getConnectedDeviceName(ZApplication.getInstance());
        if (TextUtils.isEmpty(bleMode)) {
            BluetoothDevice device = GattManager.getInstance().getConnectedDevice();
            if (device != null) {
                bleMode = device.getName();
            }
        }

        if (!TextUtils.isEmpty(bleMode)) {
            if (bleMode.contains("W1")) {
                if (DeviceUtils.isLowPowerW1()) {
                    name = "lowpowerw1";
                } else {
                    name = "w1";
                }
            } else if (bleMode.contains("BD3NH")) {
                // Comparing against the literal first keeps a null hardware version from throwing;
                // null falls to the default id.
                if ("01".equals(GattManager.getInstance().getHardwareVersion())) {
                    name = "newp1";
                } else {
                    name = "p1";
                }
            } else if (bleMode.contains("BD3IN")) {
                // For BD3IN: "02" gives newbdn3, "01" gives oldtwobdn3, and anything else,
                // including null, gives bdn3.
                if ("02".equals(GattManager.getInstance().getHardwareVersion())) {
                    name = "newbdn3";
                } else if ("01".equals(GattManager.getInstance().getHardwareVersion())) {
                    name = "oldtwobdn3";
                } else {
                    name = "bdn3";
                }

            } else if (bleMode.contains("K1")) {


                name = "k1";


            } else if (bleMode.contains("E1")) {


                name = "e1";


            } else if (bleMode.contains("2585N2")) {
                if (bleMode.contains("BETOP 2585N2S")) {
                    name = "2585N2S";
                }else if(bleMode.contains("BTP 2585N2S")){
                    name = "";
                }else{
                    name = "2585N2";
                }
            } else if (bleMode.contains("G1")) {
                name = "g1";
            } else if (bleMode.contains("H1")) {
                name = "h1";
            } else {
                name = "";
            }

            if (!TextUtils.isEmpty(name)) {
                // Copied into a final local because the anonymous callback must capture an
                // effectively final value, and bleMode is reassigned above.
                final String finalBleMode = bleMode;
                FirmwareManager.checkUpdate(name, false, new FirmwareManager.FirmwareCallback() {

                    @Override
                    public void onNewVersion(FirmwareBean response) {
                        // For one exact device name, the tip appears only when boardType is empty
                        // or "01" and the flag stored under the firmware tip key is true (default
                        // true). For every other device a new version always shows the tip.
                        // mappingKey is set here so the settings click can later store false under
                        // it.
                        if (finalBleMode.equals("BETOP 2585N2 BFM")){
                            if(TextUtils.isEmpty(GattManager.boardType)||"01".equals(GattManager.boardType)){
                                mappingKey= AppConfig.firmwareTipKey;
                                if(SharedPrefs.getInstance().getBoolean(mappingKey,true)){
                                    updateTipLayout.setVisibility(VISIBLE);
                                }
                            }
                        }else{
                            updateTipLayout.setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onLatest() {
                        BusProvider.post(new FirNumChangeEvent2());
                        updateTipLayout.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Called by closeWithFadeOut with a null view, at the start of the fade rather than its end.
     */
    public interface CloseListener {
        void onClose(View view);
    }

}
