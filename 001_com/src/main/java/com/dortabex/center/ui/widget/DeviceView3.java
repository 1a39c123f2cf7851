/*
 * Inflates a device panel that shows the current or last-connected handle, its firmware and
 * battery state, the inject and virtual-mapping state, an entry for a C2 peripheral, a
 * banner-topped game list and a draggable floating customer-service icon. The constructor binds
 * the views and then runs the first refreshes. While the view is attached to a window, event-bus
 * subscribers re-run refreshDeviceState, refreshInjectState, updateBatteryIcon, the C2 check and
 * the game reload. AppState.userToken is read as the connected device address, and
 * AppState.handleInfoList is the catalog that image and C2 matching scan. loadBanner and setData
 * both edit gameList and keep headerGame at index 0. Clicks are routed by view id through onClick.
 */
package com.dortabex.center.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.FirNumChangeEvent2;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.HandleInfo;
import com.dortabex.center.bean.MyGameBannerEntity;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.SecrowsBean;
import com.dortabex.center.business.otto.BatteryEvent;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.C2ConnStatusChangeEvent;
import com.dortabex.center.business.otto.DeviceChangeEvent;
import com.dortabex.center.business.otto.InjectStatusEvent;
import com.dortabex.center.business.otto.PackageInstallEvent;
import com.dortabex.center.business.otto.PackageUninstallEvent;
import com.dortabex.center.business.otto.RefreshDeviceViewUIEvent;
import com.dortabex.center.business.otto.VirtualToggleChangeEvent;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.ui.activity.CaptureActivity;
import com.dortabex.center.ui.activity.CheckHandlerActivity;
import com.dortabex.center.ui.activity.CustomerServiceCenterActivity;
import com.dortabex.center.ui.activity.FirmwareUpdateActivity;
import com.dortabex.center.ui.activity.HandleDetailsActivity;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.activity.OtherDeviceDetailsActivity;
import com.dortabex.center.ui.activity.PCHandleWebViewActivity;
import com.dortabex.center.ui.inject.SocketClient;

import api.UrlBuilder;
import dialog.ActivatorUpdateDialog;
import global.AppContextHolder;
import global.AppState;
import handle.HandleManager;
import http.HttpClient;
import http.ResultCallback;
import manager.C2FirmwareChecker;
import manager.FirmwareManager;
import manager.GameCache;
import manager.GameListLoader;
import manager.InjectManager;
import manager.LaunchTimeStore;
import network.NetworkMonitor;
import peripheral.PeripheralDevice;
import peripheral.PeripheralManager;
import prefs.PreferenceStore;
import router.PageRouter;
import util.DeviceNameHelper;
import util.DeviceUtil;
import util.ImageLoader;
import util.Logger;
import util.MappingHelper;
import util.ResourceHelper;
import util.TimerHelper;
import util.Toast;
import viewhelper.AccountNameHelper;
import viewhelper.ViewFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceView3 extends RelativeLayout implements View.OnClickListener {

    /**
     * Loaded from the "has_click_device_guide_skip" preference on each refreshDeviceState. While
     * true, the guide panel stays hidden even when no device has ever connected. The skip click
     * case sets the preference.
     */
    private boolean hasClickedGuideSkip = false;
    /**
     * The rows that addGameItems renders. setData replaces its contents, and loadBanner and
     * setData put headerGame in front. The field itself is only mutated, never reassigned.
     */
    private List<GameInfoList> gameList = new ArrayList<>();// 绑定的游戏数据

    /**
     * A synthesized row with an empty game id and viewType 1 that carries the banner list. It
     * stays null until the first successful banner response.
     */
    private GameInfoList headerGame;
    /**
     * Passed to GameListLoader.load. It starts true and is set true again on package install or
     * uninstall events. Nothing in this class sets it back to false.
     */
    private boolean needReload = true;
    /**
     * Set through setIsFirstIn and consumed once by the runnable that setupFloatingDrag posts. It
     * only has an effect if it is set before that runnable runs.
     */
    private boolean firstIn = false; // 是否第一次进入

    private LinearLayout gameListLayout;

    /**
     * The guide panel. It is shown only when no device is connected, none was stored before, and
     * the guide has not been skipped. It is hidden whenever a C2 address is stored.
     */
    private View deviceStatusPanel;

    private OnCloseListener closeListener;

    /**
     * Views named Top and Bottom come in pairs. Each pair is updated together with the same text,
     * visibility or drawable, so both places in the layout show the same state.
     */
    private TextView deviceNameTop;
    private TextView deviceNameBottom;
    private TextView upgradeButton;
    private TextView fullVersionText;
    private TextView detailsButton;
    private TextView mappingText;
    private TextView titleText;
    private TextView subtitleText;
    private TextView connectButton;
    private TextView versionText;
    private TextView versionInfoText;
    private TextView notConnectedText;
    private TextView batteryTextTop;
    private TextView batteryTextBottom;
    private TextView firmwareNumText;
    private TextView firmwareTipText;
    private TextView upgradeButtonText;
    private TextView upgradeButton2;
    private ImageView deviceImageTop;
    private ImageView deviceImageBottom;
    private ImageView deviceIconLeft;
    private ImageView wirelessIcon;
    private ImageView c2Icon;
    private ImageView ringImage;
    private ImageView floatingIcon;
    private ImageView animImage;
    private ImageView headerImage;
    private RelativeLayout hintBubble;

    private View connectedView;
    private View unconnectedView;
    private View connectedContainer;
    private View connectedActionView;
    private View mappingView;
    private View handleCardView;
    private View addDeviceView;
    private View hintView;
    private View guideStatusView;
    private View infoPanel;
    private View firmwareUpdatePanel;
    private View upToDateView;
    private View otherDeviceView;
    private View upgradeNoticeView;
    private View injectStatusView;
    private View noUpdateView;
    private View expandedPanel;
    private View collapsedPanel;

    /**
     * Its checked state mirrors the "virtual_toggle" preference. The listener set in initView
     * writes that preference back on every change.
     */
    private SwitchButton virtualToggle2;

    /**
     * The background of animImage. It is started once in initView and again whenever the expanded
     * panel is shown.
     */
    private AnimationDrawable animDrawable;

    /**
     * The catalog entry whose identification was found in the device address by
     * updateDeviceImages. It is passed to the detail screens and stays null until a match is
     * found.
     */
    private SecrowsBean currentHandle;
    /**
     * The first catalog child whose identification contains "C2". It is passed to
     * OtherDeviceDetailsActivity and can still be null when that activity is opened.
     */
    private SecrowsBean c2Bean;

    /**
     * Equal to the connected address while a device is connected. Otherwise it holds the
     * "last_connect_device" preference, which is empty if nothing was saved.
     */
    private String lastConnectedAddress;
    /**
     * Counts one-second ticks with no touch. dispatchTouchEvent resets it to 0, and reaching 60
     * shows the customer-service bubble.
     */
    private int tickCount;

    private PeripheralDevice c2Device;

    /**
     * Touch-down time and raw coordinates of the floating icon. ACTION_UP uses them to tell a tap
     * (under 500 ms, no drag) from a drag.
     */
    private long touchDownTime;
    private float touchDownX;
    private float touchDownY;
    /**
     * Becomes true once a move goes more than 5 px from the down point on either axis.
     */
    private boolean dragging;
    /**
     * True while the floating icon is slid out and a tuck-away is expected. hideHintRunnable
     * clears it. It decides whether a tap opens customer service or just slides the icon out.
     */
    private boolean pendingHide;

    /**
     * A snapshot of AppState.userToken taken by refreshDeviceState, where empty means not
     * connected. openFirmwareUpdate, loadFirmwareInfo and the connect click all read this copy,
     * not the live token.
     */
    private String currentAddress;
    /**
     * The last level from a BatteryEvent. It is stored even when the battery text is hidden, so
     * the detail intents always carry the latest value.
     */
    private int battery;

    /**
     * The last bean given to updateFirmwareUi, possibly null. It is forwarded to
     * HandleDetailsActivity.
     */
    private FirmwareBean firmwareBean;

    /**
     * Both animators are created only inside the runnable posted by setupFloatingDrag, after the
     * icon has a measured width. Until then they are null.
     */
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    public DeviceView3(Context context) {
        this(context, null);
    }

    public DeviceView3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceView3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initView must run first, because every refresh below reads the view fields it binds.
        initView();
        // Starts the catalog request. When it succeeds, it re-runs image and C2 matching, which
        // refreshDeviceState below can only do with whatever catalog is already loaded.
        getHandleTypeList();
        refreshDeviceState();
        refreshInjectState();
        checkC2Firmware();
        updateC2Visibility();
    }

    /**
     * 游戏列表处理
     */
    private void addGameItems() {
        // The container is found in initLayout. Without it there is nowhere to put rows.
        if (gameListLayout == null)
            return;

        // Rebuilds from scratch on every call, so repeated setData calls do not stack duplicate
        // rows.
        gameListLayout.removeAllViews();
        for (int i = 0; i < gameList.size(); i++) {
            GameInfoList game = gameList.get(i);
            MineGameItem item = new MineGameItem(getContext());
            item.setData(game);
            // Only the last row keeps its divider (setLineGone(false)). For three games, rows 0
            // and 1 get true and row 2 gets false.
            if (gameList == null || gameList.size() == 0 || i != gameList.size() - 1) {
                item.setLineGone(true);
            } else {
                item.setLineGone(false);
            }

            gameListLayout.addView(item);
        }
    }

    private void updateC2Visibility() {
        // The panel depends only on whether a C2 address was ever stored, not on whether a C2 is
        // connected now.
        String lastC2Address = PreferenceStore.getInstance().getString("last_connect_c2_device", "");
        if (!TextUtils.isEmpty(lastC2Address)) {
            otherDeviceView.setVisibility(VISIBLE);
        } else {
            otherDeviceView.setVisibility(GONE);
        }
    }


    /**
     * 检查C2固件版本
     */
    private void checkC2Firmware() {
        // Checks only the peripheral in slot 0, and only when its name contains "C2". With no such
        // device, the icon is left unchanged.
        final PeripheralDevice device = getC2device();
        Logger.logWithTag("checkFirmwareVersion-c2", "checkC2Firmware");
        if (device != null) {
            C2FirmwareChecker.check(device, new C2FirmwareChecker.Callback() {
                @Override
                public void onSuccess(FirmwareBean firmwareBean) {
                    try {
                        if (device != null && c2Icon != null) {
                            // The device reports its firmware version in hex, while the server's
                            // firmwareNum is decimal. For example, device "1A" gives 26 and
                            // matches firmwareNum "26", which shows the normal icon. A mismatch
                            // shows the update icon. Any parse or lookup exception is swallowed
                            // and leaves the icon as it was.
                            int version = Integer.valueOf(device.getFirmwareVersion(), 16);
                            if (Integer.parseInt(firmwareBean.getFirmwareNum()) == version) {
                                c2Icon.setBackground(getResources().getDrawable(R.mipmap.icon_c2_normal));
                            } else {
                                c2Icon.setBackground(getResources().getDrawable(R.mipmap.icon_c2_update));
                            }
                        }
                    } catch (Exception ignore) {
                    }
                }

                @Override
                public void onFail() {
                    // When the firmware query fails, the icon falls back to the normal look
                    // instead of the update badge.
                    if (c2Icon != null) {
                        c2Icon.setBackground(getResources().getDrawable(R.mipmap.icon_c2_normal));
                    }
                }
            });
        }
    }

    private PeripheralDevice getC2device() {
        // Looks only at index 0. The name match is a case-sensitive substring test, so a device in
        // another slot, or one whose name is null, gives null.
        PeripheralDevice temp = PeripheralManager.getInstance().getDevice(0);
        if (temp != null) {
            String ble = temp.getName();
            if (ble != null) {
                if (ble.contains("C2")) {
                    return temp;
                }
            }
        }
        return null;
    }

    private void findC2Bean() {
        // Walks the catalog in order and stops at the first child whose identification contains
        // "C2". If there is none, c2Bean keeps whatever value it had before and is not reset.
        if (AppState.handleInfoList != null) {
            for (int i = 0; i < AppState.handleInfoList.size(); i++) {
                HandleInfo handleInfo = AppState.handleInfoList.get(i);
                if (handleInfo != null) {
                    List<SecrowsBean> childrenBeen = handleInfo.getChildrenList();
                    if (childrenBeen != null) {
                        for (SecrowsBean secrowsBean : childrenBeen) {
                            String identification = secrowsBean.getIdentification();
                            if (!TextUtils.isEmpty(identification) && identification.contains("C2")) {
                                c2Bean = secrowsBean;
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 加载游戏横幅
     */
    private void loadBanner() {
        // The request is asynchronous. The new header only appears on screen the next time setData
        // runs addGameItems, because the success callback does not re-render.
        HttpClient.HttpParams httpParams = new HttpClient.HttpParams().addCommonParams();
        String url = UrlBuilder.buildUrl(AppContextHolder.getContext(), "gameListBanner", httpParams);

        new HttpClient.HttpRequest()
                .setTag("gameListBanner")
                .setUrl(url)
                .build()
                .enqueue(new ResultCallback<BaseDataResult<MyGameBannerEntity>>() {
                    @Override
                    public void onSuccess(BaseDataResult<MyGameBannerEntity> result, boolean retainCallback) {
                        MyGameBannerEntity entity = result.getData();
                        List<MyGameBannerEntity.Banner> bannerList = entity.getBanner();
                        // The empty game id and viewType 1 mark this row as the banner header. The
                        // removal loops here and in setData find it by viewType 1.
                        headerGame = new GameInfoList();
                        headerGame.setGameid("");
                        Logger.logWithTag("gameListBanner", "" + new Gson().toJson(result));
                        List<GameInfoList.BannerBean> beanList = new ArrayList<>();
                        // Copies each server banner into the list model: photourl becomes imgUrl,
                        // eventflag becomes actionType, and id and action are copied as they are.
                        for (int i = 0; i < bannerList.size(); i++) {
                            MyGameBannerEntity.Banner bean = bannerList.get(i);
                            GameInfoList.BannerBean b2 = new GameInfoList.BannerBean();
                            b2.setId(bean.getId());
                            b2.setImgUrl(bean.getPhotourl());
                            b2.setAction(bean.getAction());
                            b2.setActionType(bean.getEventflag());
                            beanList.add(b2);
                        }
                        headerGame.setViewType(1);
                        headerGame.setBannerList(beanList);
                        // Drops earlier header rows (viewType 1) so a second banner response does
                        // not add another header in front.
                        if (gameList.size() > 0) {
                            for (int i = 0; i < gameList.size(); i++) {
                                GameInfoList gameInfo = gameList.get(i);
                                if (gameInfo.getViewType() == 1) {
                                    gameList.remove(gameInfo);
                                }
                            }
                        }
                        gameList.add(0, headerGame);
                    }

                    // Failures and errors are ignored, so any header already built stays in place.
                    @Override
                    public void onFail(BaseDataResult<MyGameBannerEntity> result) {

                    }

                    @Override
                    public void onError(int errorCode) {

                    }
                }, "gameListBanner");
    }

    private void openCheckHandler() {
        // DeviceUtil.shouldCheckInApp picks the route. Either PageRouter opens the check screen
        // with the application context, or CheckHandlerActivity is started directly from this
        // view's context.
        if (DeviceUtil.shouldCheckInApp()) {
            PageRouter.openCheckHandler(ZApplication.getAppContext());
        } else {
            Intent intent = new Intent(getContext(), CheckHandlerActivity.class);
            getContext().startActivity(intent);
        }

    }

    private void openHandleActivity() {
        try {
            // Needs both the loaded catalog and a network connection. Otherwise it shows the
            // network-error toast and opens nothing. Any exception while routing is only logged.
            if (AppState.handleInfoList == null || !NetworkMonitor.isConnected()) {
                Toast.show(ResourceHelper.getString(R.string.network_error));
                return;
            }

            Bundle bundle = new Bundle();
            PageRouter.openHandleList(getContext(), bundle);
        } catch (Exception e) {
            Logger.logError("" + e);
        }
    }

    private void openFirmwareUpdate() {
        // Does nothing while no device is connected.
        if (TextUtils.isEmpty(currentAddress))
            return;
        // Matching is by substring of the address. Every model in this group goes to PageRouter
        // with the full address. A BD3IN address joins this group only when the model code is
        // "02".
        if (currentAddress.contains("W1")
                || currentAddress.contains("K1")
                || currentAddress.contains("E1")
                || currentAddress.contains("EA")
                || currentAddress.contains("E2")
                || currentAddress.contains("BETOP 2585N2S")
                || currentAddress.contains("G1")
                || currentAddress.contains("H1")
                || (currentAddress.contains("BD3IN") && "02".equals(HandleManager.getInstance().getModelCode()))
                || currentAddress.contains("BTP-T1")
                || currentAddress.contains("BD3S")
                || currentAddress.contains("BTP-H2")
                || currentAddress.contains("BTP-G2")
                || currentAddress.contains("BTP-G3")
                || currentAddress.contains("BAT3S")
                || currentAddress.contains("A1N2")
                || currentAddress.contains("A1N3")
                || currentAddress.contains("2650NS")) {
            PageRouter.openFirmwareUpdate(getContext(), currentAddress);
        } else if (currentAddress.contains("BD3NH")) {
            if ("01".equals(HandleManager.getInstance().getModelCode())) {
                getContext().startActivity(createHandlerIntent("newp1", FirmwareUpdateActivity.class));
            } else {
                getContext().startActivity(createHandlerIntent("p1", FirmwareUpdateActivity.class));
            }
        } else if (currentAddress.contains("BD3IN")) {
            if ("01".equals(HandleManager.getInstance().getModelCode())) {
                getContext().startActivity(createHandlerIntent("oldtwobdn3", FirmwareUpdateActivity.class));
            } else {
                getContext().startActivity(createHandlerIntent("bdn3", FirmwareUpdateActivity.class));
            }
        }
    }

    private Intent createHandlerIntent(String type, Class<?> targetClass) {
        // Built on the application context, but started from the view's context by the callers.
        // FirmwareUpdateActivity reads the variant from the "handlerType" extra.
        Intent i = new Intent(ZApplication.getAppContext(), targetClass);
        i.putExtra("handlerType", type);
        return i;
    }

    private void initView() {

        // Inflates into this view, so every later lookup searches this layout's children. The ids
        // passed to bindClick are the ones handled in the onClick switch.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_handle, this);
        deviceStatusPanel = ViewFinder.find(this, R.id.device_status_layout);
        ViewFinder.bindClick(this, R.id.btn_activate, this);
        ViewFinder.bindClick(this, 2131364683, this);
        connectedActionView = ViewFinder.find(this, 2131363276);
        ViewFinder.bindClick(this, 2131362306, this);
        deviceImageTop = ViewFinder.find(this, 2131363030);
        deviceNameTop = ViewFinder.find(this, R.id.tv_device_name);
        batteryTextTop = ViewFinder.find(this, R.id.tv_battery);
        versionText = ViewFinder.find(this, R.id.tv_version);
        firmwareTipText = ViewFinder.find(this, R.id.tv_firmware_tip);
        headerImage = ViewFinder.find(this, R.id.iv_header_img);
        firmwareUpdatePanel = ViewFinder.bindClick(this, R.id.layout_firmware_update, this);
        firmwareNumText = ViewFinder.find(this, R.id.firmware_number);
        upgradeButton = ViewFinder.bindClick(this, R.id.tv_upgrade, this);
        upToDateView = ViewFinder.bindClick(this, R.id.tv_uptodate, this);
        fullVersionText = ViewFinder.find(this, R.id.full_version_text);
        upgradeButtonText = ViewFinder.bindClick(this, R.id.tv_upgrade1, this);
        handleCardView = ViewFinder.bindClick(this, R.id.layout_handle_card, this);
        connectButton = ViewFinder.find(this, R.id.connect_button1);
        injectStatusView = ViewFinder.find(this, R.id.inject_status_view);
        versionInfoText = ViewFinder.find(this, R.id.version_info_text);
        hintView = ViewFinder.bindClick(this, R.id.hint_view1, this);
        ViewFinder.bindClick(this, 2131362007, this);
        guideStatusView = ViewFinder.bindClick(this, R.id.guide_status_view, this);
        ViewFinder.bindClick(this, 2131361996, this);
        infoPanel = ViewFinder.find(this, R.id.info_panel_view);
        ViewFinder.bindClick(this, R.id.btn_update, this);
        deviceIconLeft = ViewFinder.find(this, R.id.device_icon_left);
        detailsButton = ViewFinder.bindClick(this, R.id.details_button, this);
        wirelessIcon = ViewFinder.find(this, R.id.wireless_icon);
        unconnectedView = ViewFinder.bindClick(this, R.id.unconnected_view, this);
        upgradeButton2 = ViewFinder.find(this, R.id.upgrade_button2);
        noUpdateView = ViewFinder.find(this, R.id.no_update_view);
        titleText = ViewFinder.find(this, R.id.title_text);
        subtitleText = ViewFinder.find(this, R.id.subtitle_text);

        virtualToggle2 = ViewFinder.find(this, R.id.virtual_toggle2);
        // On each toggle change: swap the thumb drawable, save the state under "virtual_toggle",
        // notify SocketClient, redraw the inject section (whose subtitle depends on the toggle)
        // and post VirtualToggleChangeEvent.
        virtualToggle2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    virtualToggle2.setThumbDrawable(getResources().getDrawable(2131689475));
                    PreferenceStore.getInstance().putBoolean("virtual_toggle", true);
                } else {
                    virtualToggle2.setThumbDrawable(getResources().getDrawable(R.drawable.setbtn_off_enable));
                    PreferenceStore.getInstance().putBoolean("virtual_toggle", false);
                }
                SocketClient.getInstance().sendDeviceStatus2Java();
                refreshInjectState();
                BusProvider.post(new VirtualToggleChangeEvent());
            }
        });
        // Defaults to on when the preference was never written.
        boolean isOpen = PreferenceStore.getInstance().getBoolean("virtual_toggle", true);
        virtualToggle2.setCheckedImmediately(isOpen);

        mappingView = ViewFinder.bindClick(this, 2131362361, this);
        mappingText = ViewFinder.find(this, R.id.mapping_text);
        upgradeNoticeView = ViewFinder.find(this, R.id.upgrade_notice_view);
        ViewFinder.bindClick(this, R.id.iv_close, this);
        ViewFinder.bindClick(this, R.id.btn_addGame, this);

        ViewFinder.bindClick(this, 2131362018, this);
        ViewFinder.bindClick(this, R.id.layout_customer_service, this);

        floatingIcon = ViewFinder.find(this, 2131362357);
        ringImage = ViewFinder.find(this, R.id.img_ring);
        hintBubble = ViewFinder.find(this, R.id.layout_hint);
        // Must come after floatingIcon and hintBubble are found, because the posted runnable and
        // the touch listener use both.
        setupFloatingDrag();

        animImage = ViewFinder.find(this, R.id.iv_anim);
        // The layout must give iv_anim an AnimationDrawable background, or the cast fails. A null
        // background is tolerated.
        animDrawable = (AnimationDrawable) animImage.getBackground();
        if (animDrawable != null) {
            animDrawable.start();
        }

        // Starts the game list load and the banner request. Their results arrive through
        // callbacks.
        initLayout();

        collapsedPanel = findViewById(R.id.collapsed_panel);
        expandedPanel = findViewById(R.id.expanded_panel);
        // Tapping the collapsed panel swaps it for the expanded one and restarts the frame
        // animation.
        collapsedPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                expandedPanel.setVisibility(VISIBLE);
                collapsedPanel.setVisibility(GONE);
                if (animDrawable != null) {
                    animDrawable.start();
                }
            }
        });
        // This button opens the game page through PageRouter. It does not toggle the panels.
        findViewById(R.id.btn_close_expanded).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PageRouter.openGamePage(ZApplication.getAppContext());
            }
        });
        addDeviceView = findViewById(R.id.btn_addDevice);
        addDeviceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openHandleActivity();
            }
        });

        connectedView = ViewFinder.bindClick(this, R.id.layout_connect, this);
        notConnectedText = (TextView) findViewById(R.id.text_not_connected);

        // Has the same effect as tapping the collapsed panel: the expanded panel becomes visible
        // and the animation restarts.
        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                collapsedPanel.setVisibility(GONE);
                expandedPanel.setVisibility(VISIBLE);
                if (animDrawable != null) {
                    animDrawable.start();
                }
            }
        });
        connectedContainer = findViewById(R.id.connect_container);
        deviceImageBottom = ViewFinder.find(this, R.id.img_device2);
        deviceNameBottom = ViewFinder.find(this, R.id.tv_device_name2);
        batteryTextBottom = ViewFinder.find(this, R.id.tv_battery2);


        // When the customer-service preference is on, the idle counter starts with the view,
        // before any touch arrives.
        if (PreferenceStore.getInstance().getBoolean("customer_service", false)) {
            tickCount = 0;
            startCustomerServiceTimer();
        }
        otherDeviceView = findViewById(R.id.layout_handle_detail);
        otherDeviceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), OtherDeviceDetailsActivity.class);
                // c2Bean may still be null here if the catalog has not loaded or has no C2 entry.
                intent.putExtra("secrows", c2Bean);
                getContext().startActivity(intent);
            }
        });
        c2Icon = (ImageView) findViewById(R.id.tv_c2_handle);

        RelativeLayout.LayoutParams headerParams = (LayoutParams) headerImage.getLayoutParams();
        // The header height is 1.2287 times the screen width in pixels. A 1080 px wide screen
        // gives 1326 px (1326.996 truncated by the int cast). The cast of the params assumes the
        // parent is a RelativeLayout.
        int imgWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        headerParams.height = (int) (imgWidth * 1.2287);
        headerImage.setLayoutParams(headerParams);
    }

    private void initLayout() {

        // gameListLayout has to be set before reloadGames, because addGameItems returns early
        // without it.
        gameListLayout = (LinearLayout) findViewById(R.id.file_list_game);
        reloadGames();
        loadBanner();
    }

    private void notifyClose() {
        if (closeListener != null) {
            // Listeners always get null as fromView.
            closeListener.onClose(null);
        }
    }

    public void setCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    /**
     * 根据当前或上次连接的手柄展示设备图片
     */
    private void updateDeviceImages() {
        // Prefers the live token and falls back to the last connected address, so a disconnected
        // handle still shows its picture.
        String addr = AppState.userToken;
        if (TextUtils.isEmpty(addr) && !TextUtils.isEmpty(lastConnectedAddress))
            addr = lastConnectedAddress;
        Log.d("DeviceView3###", addr);
        if (!TextUtils.isEmpty(addr) && AppState.handleInfoList != null) {
            for (int i = 0; i < AppState.handleInfoList.size(); i++) {
                HandleInfo handleInfo = AppState.handleInfoList.get(i);
                if (handleInfo != null) {
                    List<SecrowsBean> childrenBeen = handleInfo.getChildrenList();
                    if (childrenBeen != null) {
                        for (SecrowsBean secrowsBean : childrenBeen) {
                            String identification = secrowsBean.getIdentification();
                            // Matches when the address contains the catalog identification. The
                            // first match wins, sets currentHandle, and loads the picture into
                            // both image views with corner radius 20.
                            if (!TextUtils.isEmpty(identification) && addr.contains(identification)) {
                                currentHandle = secrowsBean;
                                ImageLoader.loadRound(deviceImageTop, secrowsBean.getPic(), 20);
                                ImageLoader.loadRound(deviceImageBottom, secrowsBean.getPic(), 20);
                                return;
                            }
                        }
                    }
                }
            }
            // The catalog is loaded but nothing matched: show the default icon. currentHandle
            // keeps any earlier match.
            deviceImageTop.setImageDrawable(getResources().getDrawable(R.mipmap.icon_device_default));
            deviceImageBottom.setImageDrawable(getResources().getDrawable(R.mipmap.icon_device_default));
        } else {
            // With no address, or no catalog yet, both images are cleared.
            deviceImageTop.setImageDrawable(null);
            deviceImageBottom.setImageDrawable(null);
        }
    }

    /**
     * 刷新硬件连接状态
     */
    private void refreshDeviceState() {
        // Re-read on every refresh, so a skip made in this session is respected the next time a
        // disconnect is drawn.
        hasClickedGuideSkip = PreferenceStore.getInstance().getBoolean("has_click_device_guide_skip", false);

        // 设备当前未连接
        currentAddress = AppState.userToken;
        if (TextUtils.isEmpty(currentAddress)) {
            connectedActionView.setVisibility(View.GONE);
            unconnectedView.setVisibility(VISIBLE);
            mappingView.setVisibility(GONE);
            upgradeNoticeView.setVisibility(GONE);

            notConnectedText.setText("未连接手柄");
            // This preference is written only in the connected, supported-handle branch below, so
            // unsupported devices are never remembered here.
            lastConnectedAddress = PreferenceStore.getInstance().getString("last_connect_device", "");
            // Never connected before: show the guide (unless skipped), the not-connected text and
            // the add-device button.
            if (TextUtils.isEmpty(lastConnectedAddress)) {
                if (!hasClickedGuideSkip) {
                    deviceStatusPanel.setVisibility(VISIBLE);
                }
                notConnectedText.setVisibility(VISIBLE);
                connectedContainer.setVisibility(GONE);
                addDeviceView.setVisibility(VISIBLE);
                connectedView.setVisibility(GONE);

            } else {
                // Previously connected: show the stored device's name with an unknown version and
                // no battery.
                String name = DeviceNameHelper.getDisplayName(lastConnectedAddress);
                deviceNameTop.setText(name);
                deviceNameBottom.setText(name);
                deviceStatusPanel.setVisibility(GONE);
                addDeviceView.setVisibility(GONE);
                connectedView.setVisibility(VISIBLE);
                notConnectedText.setVisibility(GONE);
                connectedContainer.setVisibility(VISIBLE);
                deviceIconLeft.setVisibility(VISIBLE);
                batteryTextTop.setVisibility(GONE);
                batteryTextBottom.setVisibility(GONE);
                versionText.setText(R.string.unkown_version);
                versionText.setVisibility(VISIBLE);
                firmwareTipText.setText("");
                // hasDetails switches between the details button and the wireless icon for the
                // remembered device.
                if (DeviceNameHelper.hasDetails(lastConnectedAddress)) {
                    detailsButton.setVisibility(GONE);
                    wirelessIcon.setVisibility(VISIBLE);
                } else {
                    detailsButton.setVisibility(VISIBLE);
                    wirelessIcon.setVisibility(GONE);
                }
            }


        } else {
            // From now on the last-connected address is the live one, so updateDeviceImages and
            // the connect click use it.
            lastConnectedAddress = currentAddress;
            deviceStatusPanel.setVisibility(GONE);
            addDeviceView.setVisibility(GONE);
            connectedView.setVisibility(VISIBLE);
            notConnectedText.setVisibility(GONE);
            connectedContainer.setVisibility(VISIBLE);
            connectedActionView.setVisibility(VISIBLE);
            unconnectedView.setVisibility(GONE);

            mappingView.setVisibility(GONE);

            deviceIconLeft.setVisibility(GONE);
            detailsButton.setVisibility(GONE);

            if (DeviceNameHelper.hasDetails(currentAddress)) {
                wirelessIcon.setVisibility(VISIBLE);
            } else {
                wirelessIcon.setVisibility(GONE);
            }

            // Supported handles get the firmware section, the hint and a friendly name. Other
            // devices fall to the mapping branch below.
            if (DeviceUtil.isSupportedHandle(currentAddress)) {
                PreferenceStore.getInstance().putString("last_connect_device", currentAddress);
                upgradeNoticeView.setVisibility(GONE);
                firmwareUpdatePanel.setVisibility(View.VISIBLE);
                setHintVisible(true);
                String name = DeviceNameHelper.getDisplayName(currentAddress);
                deviceNameTop.setText(name);
                deviceNameBottom.setText(name);
                // Addresses containing E1, EA or E2 hide the battery. Other supported handles show
                // it and the handle card.
                if (currentAddress.contains("E1") || currentAddress.contains("EA") || currentAddress.contains("E2")) {
                    batteryTextTop.setVisibility(View.GONE);
                    batteryTextBottom.setVisibility(View.GONE);
                } else {
                    batteryTextTop.setVisibility(View.VISIBLE);
                    batteryTextBottom.setVisibility(View.VISIBLE);
                    handleCardView.setVisibility(View.VISIBLE);
                }


                versionText.setVisibility(VISIBLE);
                // T6 addresses override the step above: battery and version are hidden, but the
                // card stays visible.
                if (currentAddress.contains("T6")) {
                    batteryTextTop.setVisibility(GONE);
                    batteryTextBottom.setVisibility(GONE);
                    versionText.setVisibility(GONE);
                    handleCardView.setVisibility(VISIBLE);
                }
                // The version string comes from the hex main and sub versions. With no main
                // version, one model substring (without the S suffix) shows "1.0" and others show
                // unknown. With main only, PC handles show versionName and others show the main
                // version plus ".0". With both, main "0A" and sub "03" give "10.3".
                String mainVersion = HandleManager.mainVersion;
                String subVersion = HandleManager.subVersion;
                if (TextUtils.isEmpty(mainVersion)) {
                    if (currentAddress.contains("2585N2") && !currentAddress.contains("2585N2S")) {
                        versionText.setText(getResources().getString(R.string.version, "1.0"));
                    } else {
                        versionText.setText(getResources().getString(R.string.version, "未知"));
                    }
                } else if (TextUtils.isEmpty(subVersion)) {
                    if (DeviceUtil.isPcHandle(currentAddress)) {
                        versionText.setText(getResources().getString(R.string.version, HandleManager.versionName));
                    } else {
                        versionText.setText(getResources().getString(R.string.version, Integer.parseInt(mainVersion, 16) + ".0"));
                    }

                } else {
                    versionText.setText(getResources().getString(R.string.version, Integer.parseInt(mainVersion, 16) + "." + Integer.parseInt(subVersion, 16)));
                }

                // The tip needs both inject firmware support and a non-empty injectVersion. Its
                // number comes from AppState.injectVersionCode parsed as hex, so "1F" shows
                // "31.0".
                String injectVersion = HandleManager.injectVersion;
                if (DeviceUtil.hasInjectFirmware()) {
                    if (!TextUtils.isEmpty(injectVersion)) {
                        firmwareTipText.setVisibility(VISIBLE);
                        firmwareTipText.setText(String.format(getResources().getString(R.string.find_inject_tip), Integer.parseInt(AppState.injectVersionCode, 16) + ".0"));
                        String key = "g3-a";
                        // A firmware entry found under "g3-a" shows the guide status view, whose
                        // click opens the activator dialog with the same key. A failed lookup
                        // hides it.
                        FirmwareManager.fetch(key, true, new FirmwareManager.FirmwareCallback() {
                            @Override
                            public void onSuccess(FirmwareBean foundFirmware) {
                                guideStatusView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onFail() {
                                guideStatusView.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        firmwareTipText.setVisibility(GONE);
                    }
                } else {
                    firmwareTipText.setVisibility(GONE);
                }

                // loadFirmwareInfo can show or hide firmwareUpdatePanel again, overriding the
                // VISIBLE set a few lines above.
                HandleManager.getInstance().refresh();
                loadFirmwareInfo();
            } else {
                handleCardView.setVisibility(VISIBLE);
                setHintVisible(true);
                firmwareUpdatePanel.setVisibility(GONE);
                upToDateView.setVisibility(GONE);
                batteryTextTop.setVisibility(GONE);
                batteryTextBottom.setVisibility(GONE);
                versionText.setVisibility(GONE);
                deviceNameTop.setText(currentAddress);
                deviceNameBottom.setText(currentAddress);
                upgradeNoticeView.setVisibility(View.GONE);
                int type = MappingHelper.getMappingType(AppState.userToken);
                if (type == -1) {
                    mappingView.setVisibility(GONE);
                } else {
                    mappingView.setVisibility(View.VISIBLE);
                    // selectedLevel 3 shows the one-sided label and any other level the regular
                    // one.
                    mappingText.setText(AppState.selectedLevel == 3 ? "单边手柄" : "常规手柄");
                }
            }
        }

        // Any stored C2 address hides the guide panel, whichever branch above showed it.
        String lastC2Address = PreferenceStore.getInstance().getString("last_connect_c2_device", "");
        if (!TextUtils.isEmpty(lastC2Address)) {
            deviceStatusPanel.setVisibility(GONE);
        }

        // Runs after the address is settled. When the catalog arrives later, the request callbacks
        // run both of these again.
        updateDeviceImages();
        findC2Bean();
    }

    /**
     * 刷新注入相关
     */
    private void refreshInjectState() {
        // Forces the handle card visible on every call, including after refreshDeviceState hid it.
        if (handleCardView.getVisibility() != View.VISIBLE) {
            handleCardView.setVisibility(View.VISIBLE);
        }

        // Three states: socket connected with an update needed (reactivate, toggle hidden), socket
        // connected and up to date (done, toggle shown), or socket not connected (activate, toggle
        // hidden). connectButton and upgradeButton2 always get the same style, text and enabled
        // state.
        if (SocketClient.isConnect) {
            if (InjectManager.getInstance().needsUpdate()) {
                connectButton.setBackgroundResource(2131231039);
                connectButton.setTextColor(getResources().getColorStateList(R.color.color_whith));
                connectButton.setText(ResourceHelper.getString(R.string.reactivate));
                String injectVersionName = " V" + SocketClient.injectVersionName;
                versionInfoText.setText(getResources().getString(R.string.version_injected, injectVersionName));
                connectButton.setEnabled(true);
                connectButton.setVisibility(View.VISIBLE);
                injectStatusView.setVisibility(View.GONE);

                upgradeButton2.setBackgroundResource(2131231039);
                upgradeButton2.setTextColor(getResources().getColorStateList(R.color.color_whith));
                upgradeButton2.setText(ResourceHelper.getString(R.string.reactivate));
                upgradeButton2.setEnabled(true);
                upgradeButton2.setVisibility(View.VISIBLE);
                virtualToggle2.setVisibility(View.GONE);
                titleText.setText(getResources().getString(R.string.version_injected, injectVersionName));
                subtitleText.setText("重新激活即可完成升级");
            } else {
                connectButton.setTextColor(getResources().getColorStateList(R.color.color_black4));
                connectButton.setText(ResourceHelper.getString(R.string.done));
                versionInfoText.setText(getResources().getString(R.string.version_not_injected) + " V" + SocketClient.injectVersionName);
                connectButton.setBackground(null);
                connectButton.setEnabled(false);
                connectButton.setVisibility(GONE);
                injectStatusView.setVisibility(View.VISIBLE);

                upgradeButton2.setTextColor(getResources().getColorStateList(R.color.color_black4));
                upgradeButton2.setText(ResourceHelper.getString(R.string.done));
                upgradeButton2.setBackground(null);
                upgradeButton2.setEnabled(false);
                upgradeButton2.setVisibility(GONE);
                virtualToggle2.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getString(R.string.virtual_mapping));
                // The subtitle follows the toggle. The toggle's own listener calls this method, so
                // the text updates right after each flip.
                if (virtualToggle2.isChecked()) {
                    subtitleText.setText("不需要使用映射时可点击关闭此项");
                } else {
                    subtitleText.setText("需要使用映射时可点击开启此项");
                }
            }
        } else {
            connectButton.setBackgroundResource(2131231036);
            connectButton.setTextColor(getResources().getColorStateList(R.color.color_white3));
            connectButton.setText(ResourceHelper.getString(R.string.activate));
            versionInfoText.setText(R.string.version_not_injected);
            connectButton.setEnabled(true);
            connectButton.setVisibility(View.VISIBLE);
            injectStatusView.setVisibility(View.GONE);

            upgradeButton2.setBackgroundResource(2131231036);
            upgradeButton2.setTextColor(getResources().getColorStateList(R.color.color_white3));
            upgradeButton2.setText(ResourceHelper.getString(R.string.activate));
            upgradeButton2.setEnabled(true);
            upgradeButton2.setVisibility(View.VISIBLE);
            virtualToggle2.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.virtual_mapping));
            subtitleText.setText("无需连接外设也能使用映射和宏");
        }
    }

    private void setupFloatingDrag() {
        // Posted so the icon has a measured width before the animators and positions that depend
        // on it are computed.
        floatingIcon.post(new Runnable() {
            @Override
            public void run() {
                // Places the icon at two thirds of the screen's short side, for example 720 on a
                // 1080 side.
                floatingIcon.setY(AppState.screenShortSide / 3 * 2);
                floatingIcon.setVisibility(View.VISIBLE);
                // Both animators run for 300 ms and move translationX between 0 (fully out) and
                // half the icon width (half tucked). showAnimator goes to 0 and hideAnimator goes
                // to half the width.
                showAnimator = ObjectAnimator.ofFloat(floatingIcon, "translationX", floatingIcon.getWidth() / 2, 0);
                showAnimator.setDuration(300);
                showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

                floatingIcon.setX(AppState.screenLongSide - floatingIcon.getWidth() / 2);
                hideAnimator = ObjectAnimator.ofFloat(floatingIcon, "translationX", 0, floatingIcon.getWidth() / 2);
                hideAnimator.setDuration(300);
                hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

                // On first entry only: slide out once, mark it pending, and tuck it away 3 seconds
                // later. Any earlier scheduled tuck is removed first, so only one is queued.
                if (firstIn) {
                    firstIn = false;
                    showAnimator.start();
                    pendingHide = true;
                    ZApplication.removeCallbacks(hideHintRunnable);
                    ZApplication.postDelayed(hideHintRunnable, 3000);
                }
            }
        });
        // Returning true takes every touch event, so taps are detected in ACTION_UP here instead
        // of by a click listener.
        floatingIcon.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownTime = System.currentTimeMillis();
                        touchDownX = event.getRawX();
                        touchDownY = event.getRawY();
                        dragging = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (Math.abs(event.getRawX() - touchDownX) > 5 || Math.abs(event.getRawY() - touchDownY) > 5) {
                            // Keeps the icon at least one height from the top and three heights
                            // from the bottom of the short side. With height 100 and a side of
                            // 1080, a finger at 1000 gives 1000+300 > 1080, so y becomes 780. In
                            // between, the icon is centered on the finger.
                            if (event.getRawY() - floatingIcon.getHeight() < 0) {
                                floatingIcon.setY(floatingIcon.getHeight());
                            } else if (event.getRawY() + floatingIcon.getHeight() * 3 > AppState.screenShortSide) {
                                floatingIcon.setY(AppState.screenShortSide - floatingIcon.getHeight() * 3);
                            } else {
                                floatingIcon.setY(event.getRawY() - floatingIcon.getHeight() / 2);
                            }
                            // The hint bubble follows 150 px above the icon.
                            hintBubble.setY(floatingIcon.getY() - 150);
                            dragging = true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // A quick tap (under 500 ms, no drag) while the icon is slid out opens
                        // customer service.
                        if (System.currentTimeMillis() - touchDownTime < 500 && !dragging && pendingHide) {
                            PageRouter.openCustomerService(getContext());
                        }
                        // A tap while the icon is tucked slides it out and schedules the next
                        // tuck. A drag triggers neither branch.
                        if (!pendingHide && !dragging) {
                            startHideTimer();
                        }
                        break;
                    }
                }
                return true;
            }
        });
    }

    public void setIsFirstIn(boolean firstIn) {
        this.firstIn = firstIn;
    }

    private void setHintVisible(boolean visible) {
        // PC handles never show the hint, whatever is passed in.
        boolean e = visible && !DeviceUtil.isPcHandle(AppState.userToken);
        hintView.setVisibility(e ? VISIBLE : GONE);
    }

    /**
     * 收起悬浮图标
     */
    private Runnable hideHintRunnable = new Runnable() {
        @Override
        public void run() {
            // Tucks the icon and clears pendingHide, so the next tap slides it out instead of
            // opening customer service.
            hideAnimator.start();
            pendingHide = false;
        }
    };

    private void startHideTimer() {
        // Marks the icon as out and slides it out. The previous tuck is cancelled so at most one
        // is pending.
        pendingHide = true;
        showAnimator.start();

        ZApplication.removeCallbacks(hideHintRunnable);
        // While the hint bubble is visible, no tuck is scheduled, so the icon stays out next to
        // its bubble.
        if (hintBubble.getVisibility() != VISIBLE) {
            ZApplication.postDelayed(hideHintRunnable, 3000);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch inside this view resets the idle count and restarts the timer before normal
        // dispatch continues.
        if (PreferenceStore.getInstance().getBoolean("customer_service", false)) {
            tickCount = 0;
            startCustomerServiceTimer();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startCustomerServiceTimer() {
        // Only service mode 4 runs the hint logic.
        if (AppState.serviceMode != 4) return;
        // A touch while the bubble is shown hides it (INVISIBLE keeps its layout space) and
        // schedules the icon's tuck instead of restarting the count.
        if (hintBubble.getVisibility() == VISIBLE) {
            hintBubble.setVisibility(INVISIBLE);
            startHideTimer();
        } else {
            final int KEY_TIME = 1182096;
            // Cancelling by key first keeps only one repeating timer alive, however many touches
            // arrive.
            TimerHelper.cancel(KEY_TIME);
            TimerHelper.schedule(KEY_TIME, new TimerHelper.TickListener() {
                @Override
                public void onTick() {
                    // 计数满60次后弹出客服提示
                    tickCount++;
                    // At one tick per 1000 ms, 60 ticks is about a minute without touches. The
                    // bubble is then placed 350 px left of and 150 px above the icon, and the
                    // timer stops.
                    if (tickCount >= 60) {
                        Log.d("HandleUtils", "time : " + tickCount);
                        hintBubble.setVisibility(VISIBLE);
                        hintBubble.setX(floatingIcon.getX() - 350);
                        hintBubble.setY(floatingIcon.getY() - 150);
                        startHideTimer();
                        TimerHelper.cancel(KEY_TIME);
                    }
                }
            }, 1000, true);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bus subscriptions live only while attached, so the subscriber methods below get no
        // events while the view is off screen.
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // Fades the whole view from alpha 1 to 0 over 200 ms, then notifies the close
                // listener when the fade ends. The view stays transparent afterwards.
                ObjectAnimator hide = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
                hide.setDuration(200);
                hide.start();
                hide.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        notifyClose();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                break;
            case R.id.btn_activate: {
                openHandleActivity();
                break;
            }
            case R.id.btn_update:
            case 2131362306: {
                openHandleActivity();
                break;

            }
            case 2131362361: {
                // The cast needs the view to sit in an Activity context.
                MappingHelper.openMappingSettings((Activity) getContext(), null);
                break;

            }
            case R.id.details_button:
                // Opens the guide only when a catalog entry matched the address. The bundle copies
                // the matched entry's fields, and 0x1004 is the request code.
                if (currentHandle != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", currentHandle.getId());
                    bundle.putString("name", "betop");
                    bundle.putBoolean("isFinish", false);
                    bundle.putString("typeName", currentHandle.getHandleName());
                    bundle.putString("identification", currentHandle.getIdentification());
                    bundle.putString("instructions", currentHandle.getStartupInstructions());
                    bundle.putString("pic", currentHandle.getPic());
                    bundle.putBoolean("firstConnect", false);
                    Logger.logInfo(getClass().getSimpleName() + "   id=" + currentHandle.getId() + " , typeName=" + currentHandle.getHandleName());
                    PageRouter.openHandleGuide((Activity) getContext(), 0x1004, bundle);
                }
                break;
            case 2131362007:
                openCheckHandler();
                break;
            case R.id.layout_customer_service:
                CustomerServiceCenterActivity.start(getContext());
                break;
            case R.id.tv_upgrade: {
                openFirmwareUpdate();
                break;
            }
            case 2131361996:
            case R.id.guide_status_view: {
                showActivatorDialog();
                break;
            }
            case R.id.tv_upgrade1: {
                openFirmwareUpdate();
                break;
            }
            case R.id.hint_view1: {
                openCheckHandler();
                break;
            }
            case R.id.btn_addGame: {
                openHandleActivity();
                break;
            }
            case R.id.layout_connect:
                // Only devices for which hasDetails is true, whether live or remembered, open a
                // detail screen. PC handles get the web view and others get HandleDetailsActivity
                // with the last firmware bean.
                if (DeviceNameHelper.hasDetails(currentAddress) || DeviceNameHelper.hasDetails(lastConnectedAddress)) {
                    if (DeviceUtil.isPcHandle(currentAddress) || DeviceUtil.isPcHandle(lastConnectedAddress)) {
                        Intent intent = new Intent(getContext(), PCHandleWebViewActivity.class);
                        intent.putExtra("secrows", currentHandle);
                        intent.putExtra("battery", battery);
                        getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), HandleDetailsActivity.class);
                        intent.putExtra("battery", battery);
                        intent.putExtra("secrows", currentHandle);
                        intent.putExtra("firmwareBean", firmwareBean);
                        getContext().startActivity(intent);
                    }
                }
                break;
            case 2131364683:
                // The skip is saved, so later refreshes keep the guide hidden.
                PreferenceStore.getInstance().putBoolean("has_click_device_guide_skip", true);
                deviceStatusPanel.setVisibility(GONE);
                break;

            case 2131362018: {
                Intent intent = new Intent(getContext(), CaptureActivity.class);
                getContext().startActivity(intent);
                break;
            }
        }
    }

    private void showActivatorDialog() {
        // The "g3-a" type matches the firmware key whose lookup in refreshDeviceState makes the
        // guide status view visible. The context must be MainActivity for the fragment manager
        // cast.
        ActivatorUpdateDialog updateEdition = new ActivatorUpdateDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("has_connect_activator_key", true);
        bundle.putString("handle_type_key", "g3-a");
        updateEdition.z1(bundle);
        updateEdition.f2(((MainActivity) getContext()).getSupportFragmentManager(), "ActivatorUpdateDialog");
    }

    /**
     * Notified after the close fade ends. notifyClose always passes null.
     */
    public interface OnCloseListener {
        void onClose(View fromView);
    }

    private void getHandleInfoFromNet() {

        // Returns early once any catalog is loaded. Otherwise it requests "handlelist" with a
        // cache time of 600000 ms (ten minutes) under the same key it uses as tag.
        if (AppState.handleInfoList != null)
            return;
        HttpClient.HttpParams params = new HttpClient.HttpParams().addCommonParams().addDeviceParams();
        String url = UrlBuilder.buildUrl(AppContextHolder.getContext(), "handlelist", params);
        new HttpClient.HttpRequest()
                .setTag(UrlBuilder.buildKey("handlelist", ""))
                .setCacheEnabled(true)
                .setSaveCache(true)
                .setCacheKey(UrlBuilder.buildKey("handlelist", ""))
                .setCacheTime(600000)
                .setUrl(url)
                .build()
                .execute(new ResultCallback<PageItem<HandleInfo>>() {
                    @Override
                    public void onSuccess(PageItem<HandleInfo> response, boolean retainCallback) {
                        // Replaces the shared catalog and re-runs image and C2 matching, so views
                        // drawn before the catalog existed are updated.
                        List<HandleInfo> handleList = response.getData().getRows();
                        AppState.handleInfoList = handleList;
                        updateDeviceImages();
                        findC2Bean();
                    }

                    @Override
                    public void onFail(PageItem<HandleInfo> response) {
                        Toast.show(response.getMsg());
                    }


                });
    }

    private void getHandleTypeList() {
        HttpClient.HttpParams params = new HttpClient.HttpParams().addCommonParams().addDeviceParams();
        String url = UrlBuilder.buildUrl(AppContextHolder.getContext(), "handleListByType", params);
        // No early return here, so every construction requests the catalog again, with a
        // ten-minute cache. The result replaces AppState.handleInfoList.
        new HttpClient.HttpRequest()
                .setTag(UrlBuilder.buildKey("handleListByType", ""))
                .setCacheEnabled(true)
                .setSaveCache(true)
                .setCacheKey(UrlBuilder.buildKey("handleListByType", ""))
                .setCacheTime(600000)
                .setUrl(url)
                .build()
                .execute(new ResultCallback<PageItem<HandleInfo>>() {
                    @Override
                    public void onSuccess(PageItem<HandleInfo> response, boolean retainCallback) {
                        // The new catalog is shared through AppState, so every later refresh in
                        // this view matches against it.
                        List<HandleInfo> handleList = response.getData().getRows();
                        AppState.handleInfoList = handleList;
                        updateDeviceImages();
                        findC2Bean();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Keeps the base handling and also logs the raw response after formatting
                        // it with AccountNameHelper.
                        super.onResponse(response, id);
                        String mes = AccountNameHelper.format(response);
                        Logger.logMessage("onResponse-log " + mes);
                    }

                    @Override
                    public void onFail(PageItem<HandleInfo> response) {
                        // Shows the server's message as a toast. The existing catalog is left
                        // untouched.
                        Toast.show(response.getMsg());
                    }


                });
    }

    /**
     * 更新手柄电量UI
     */
    private void updateBatteryIcon(int battery) {
        // Stored before the visibility checks, so the detail intents carry the level even when it
        // is hidden.
        this.battery = battery;
        if (DeviceUtil.hideBattery()) {
            batteryTextTop.setVisibility(GONE);
            batteryTextBottom.setVisibility(GONE);
            return;
        }
        if (HandleManager.getInstance().hasBattery()) {
            // A level of 0 or less hides the battery text.
            if (battery <= 0) {
                batteryTextTop.setVisibility(GONE);
                batteryTextBottom.setVisibility(GONE);
                return;
            } else {
                batteryTextTop.setVisibility(View.VISIBLE);
                batteryTextBottom.setVisibility(View.VISIBLE);
            }

            // The icon is dp26 wide, and its height is width/20*9 in integer math. A width of 80
            // gives 36.
            int width = getResources().getDimensionPixelSize(R.dimen.dp26);
            int height = width / 20 * 9;

            // Bands: up to 20 shows warn, 21–50 half, 51–75 high and above 75 full. A level of 60
            // picks the high icon, drawn 2 px from the top.
            if (battery <= 20) {
                Drawable emptyDrawable = getResources().getDrawable(R.mipmap.icon_battery_warn);
                emptyDrawable.setBounds(0, 2, width, height);
                batteryTextTop.setCompoundDrawables(null, null, emptyDrawable, null);
                batteryTextBottom.setCompoundDrawables(null, null, emptyDrawable, null);
            }
            if (battery > 20 && battery <= 50) {
                Drawable fillAndHalfDrawabe = getResources().getDrawable(R.mipmap.icon_battery_half);
                fillAndHalfDrawabe.setBounds(0, 2, width, height);
                batteryTextTop.setCompoundDrawables(null, null, fillAndHalfDrawabe, null);
                batteryTextBottom.setCompoundDrawables(null, null, fillAndHalfDrawabe, null);
            }
            if (battery > 50 && battery <= 75) {
                Drawable threeQuartersDrawable = getResources().getDrawable(R.mipmap.icon_battery_high);
                threeQuartersDrawable.setBounds(0, 2, width, height);
                batteryTextTop.setCompoundDrawables(null, null, threeQuartersDrawable, null);
                batteryTextBottom.setCompoundDrawables(null, null, threeQuartersDrawable, null);
            }
            if (battery > 75) {
                Drawable fullDrawable = getResources().getDrawable(R.mipmap.icon_battery_full);
                fullDrawable.setBounds(0, 2, width, height);
                batteryTextTop.setCompoundDrawables(null, null, fullDrawable, null);
                batteryTextBottom.setCompoundDrawables(null, null, fullDrawable, null);
            }
        }
    }

    public void loadFirmwareInfo() {
        // Draws the cached bean at once, then fetches a fresh one. A failed fetch re-reads the
        // cache and posts FirNumChangeEvent2. A device without a firmware key hides the firmware
        // UI through a null bean.
        if (!TextUtils.isEmpty(currentAddress)) {
            final String firmwareKey = FirmwareManager.getInstance().getFirmwareKey(currentAddress);
            if (!TextUtils.isEmpty(firmwareKey)) {
                FirmwareBean bean = FirmwareManager.getCached(firmwareKey);
                updateFirmwareUi(bean);
                FirmwareManager.fetch(firmwareKey, false, new FirmwareManager.FirmwareCallback() {
                    @Override
                    public void onFail() {
                        FirmwareBean bean = FirmwareManager.getCached(firmwareKey);
                        updateFirmwareUi(bean);
                        BusProvider.post(new FirNumChangeEvent2());

                    }

                    @Override
                    public void onSuccess(FirmwareBean foundFirmware) {
                        updateFirmwareUi(foundFirmware);

                    }

                });
            } else {
                updateFirmwareUi(null);
            }
        }
    }

    private void updateFirmwareUi(FirmwareBean bean) {
        firmwareBean = bean;
        String currentFirmwareNum = HandleManager.getInstance().getFirmwareNum();
        // No bean: hide the update panel, the up-to-date view and the notice.
        if (bean == null) {
            firmwareUpdatePanel.setVisibility(GONE);
            upToDateView.setVisibility(View.GONE);
            upgradeNoticeView.setVisibility(GONE);
        } else {
            // The target is decimal, while the handle's current number is hex. For current "1B"
            // (27): target 27 shows up to date, target 28 shows the update panel, and target 26
            // hides everything and returns before the version text is set.
            final int targetNum = Integer.valueOf(bean.getFirmwareNum());
            String targetNum1 = bean.getUsbFirmwareNum();
            // Without a USB number from the server, the handle's hex sub version becomes the minor
            // part, so "05" gives "5".
            if (TextUtils.isEmpty(targetNum1) && !TextUtils.isEmpty(HandleManager.subVersion)) {
                targetNum1 = String.valueOf(Integer.parseInt(HandleManager.subVersion, 16));
            }
            if (!TextUtils.isEmpty(currentFirmwareNum) && Integer.valueOf(currentFirmwareNum, 16) >= targetNum) {
                if (Integer.valueOf(currentFirmwareNum, 16) == targetNum) {
                    // setSelected marks this whole layout, and through ViewGroup dispatch its
                    // children, as selected. The update branch clears it.
                    setSelected(true);
                    upgradeButton.setText(ResourceHelper.getString(R.string.is_upddated));
                    upgradeButtonText.setText(ResourceHelper.getString(R.string.is_upddated));

                    upToDateView.setVisibility(View.VISIBLE);
                    firmwareUpdatePanel.setVisibility(GONE);
                    upgradeNoticeView.setVisibility(GONE);
                } else {
                    firmwareUpdatePanel.setVisibility(GONE);
                    upToDateView.setVisibility(View.GONE);
                    upgradeNoticeView.setVisibility(GONE);
                    return;
                }
            } else {
                // An empty current number also lands here, so an unknown version is offered the
                // update.
                setSelected(false);
                upgradeButton.setText(ResourceHelper.getString(R.string.update_firmware));
                upgradeButtonText.setText(ResourceHelper.getString(R.string.update_firmware));
                firmwareUpdatePanel.setVisibility(View.VISIBLE);
                upgradeNoticeView.setVisibility(View.VISIBLE);
                upToDateView.setVisibility(GONE);
            }
            // Builds "target.0", or "target.minor" when a minor part exists. Target 27 with minor
            // "05" gives "27.5".
            firmwareNumText.setText(getResources().getString(2131886442, TextUtils.isEmpty(targetNum1) ? targetNum + ".0" : targetNum + "." + Integer.valueOf(targetNum1)));

            fullVersionText.setText(getResources().getString(2131886442, TextUtils.isEmpty(targetNum1) ? targetNum + ".0" : targetNum + "." + Integer.valueOf(targetNum1)));

        }
    }

    @com.squareup.otto.Subscribe
    public void deviceChangeByOtto(DeviceChangeEvent event) {
        // Device changes, info changes and explicit refresh requests all redraw the whole device
        // section.
        refreshDeviceState();
    }

    @com.squareup.otto.Subscribe
    public void deviceInfoChangeByOtto(BleINFChangeEvent event) {
        refreshDeviceState();
    }

    @com.squareup.otto.Subscribe
    public void refreshBatteryStats(BatteryEvent event) {
        // Only the battery part is redrawn. The level is kept for the detail intents.
        updateBatteryIcon(event.getBattery());
    }

    @com.squareup.otto.Subscribe
    public void injectStatusChangeByOtto(InjectStatusEvent event) {
        refreshInjectState();
    }

    @com.squareup.otto.Subscribe
    public void refreshDeviceUI(RefreshDeviceViewUIEvent event) {
        refreshDeviceState();
    }


    @com.squareup.otto.Subscribe
    public void refreshC2(final C2ConnStatusChangeEvent event) {
        // Status 0 resets the icon to normal. Any other status re-runs the firmware check 200 ms
        // later on the main looper.
        if (event.getStatus() == 0) {
            c2Device = null;
            if (c2Icon != null)
                c2Icon.setBackground(getResources().getDrawable(R.mipmap.icon_c2_normal));
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkC2Firmware();
                }
            }, 200);

        }
        // Runs for both statuses, since a new connection may have stored a C2 address.
        updateC2Visibility();
    }

    @com.squareup.otto.Subscribe
    public void packageInstall(PackageInstallEvent event) {
        // A package change forces a full reload of the installed game list.
        needReload = true;
        fetchGameList();
    }


    @com.squareup.otto.Subscribe
    public void packageUninstall(PackageUninstallEvent event) {
        needReload = true;
        fetchGameList();
    }

    private void reloadGames() {
        fetchGameList();
    }

    private void setData(List<GameInfoList> list) {
        // A null or empty result falls back to the "MineAllGame" cache. If that is missing too,
        // the previous rows stay.
        if (list == null || list.size() <= 0) {
            list = GameCache.getInstance().get("MineAllGame");
        }
        if (list == null)
            return;
        if (gameList == null)
            return;
        // Replaces the rows, sorts them, and then puts the header back at index 0 so launch-time
        // sorting never moves the banner.
        gameList.clear();
        gameList.addAll(list);
        Log.i("loadData#$#$#11", "" + gameList.size());

        // 进行游戏排序
        sortGameList();

        if (headerGame != null) {
            if (gameList.size() > 0) {
                for (int i = 0; i < gameList.size(); i++) {
                    GameInfoList gameInfo = gameList.get(i);
                    if (gameInfo.getViewType() == 1) {
                        gameList.remove(gameInfo);
                    }
                }
            }
            gameList.add(0, headerGame);
        }
        addGameItems();
    }

    private void fetchGameList() {
        GameListLoader.getInstance().load(needReload, new GameListLoader.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<GameInfoList> gameList) {
                // Only non-empty results go into the cache, so a failed or empty load still leaves
                // the last good list for setData's fallback.
                if (gameList != null && gameList.size() > 0) {
                    GameCache.getInstance().put("MineAllGame", gameList);
                }
                Log.i("loadData#$#$#", "2");
                setData(gameList);
            }

            @Override
            public void onFailure(BaseResult response) {
                // Failures and errors both pass null, so setData shows the cached list.
                setData(null);
            }

            @Override
            public void onError(int errorCode) {
                setData(null);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void sortGameList() {
        if (gameList == null) {
            return;
        }
        // First copies each recorded launch time onto the games whose package name matches, then
        // sorts.
        List<LaunchTimeStore.LaunchRecord> data = LaunchTimeStore.getInstance().getRecords();
        for (int k = data.size() - 1; k >= 0; k--) {
            LaunchTimeStore.LaunchRecord timeEntity = data.get(k);
            for (int l = gameList.size() - 1; l >= 0; l--) {
                GameInfoList localGameInfo = gameList.get(l);
                if (localGameInfo.getPackname().equals(timeEntity.getPackageName())) {
                    localGameInfo.setLaunchTime(timeEntity.getLaunchTime());
                }
            }
        }
        // Sorts by launch time, newest first, and breaks ties by install time, newest first.
        // Launch times 200 and 100 put the 200 game first. With equal launch times, install time 9
        // comes before 5.
        Collections.sort(gameList, new Comparator<GameInfoList>() {
            @Override
            public int compare(final GameInfoList object1, final GameInfoList object2) {
                if (object2.getLaunchTime() > object1.getLaunchTime()) {
                    return 1;
                } else if (object2.getLaunchTime() == object1.getLaunchTime()) {
                    return Long.compare(object2.getInstanllTime(), object1.getInstanllTime());
                }
                return -1;
            }
        });
    }
}
