/*
 * Shows the status of a controller, a C2 device and an earpiece in one card-based panel, alongside
 * shortcut entries and a carousel of banners. The constructor inflates and binds the views,
 * applies the theme, reads the C2 and last-connect preferences and draws the first state. It then
 * starts three async loads, and their callbacks redraw parts of the panel. refreshConnectState is
 * the central redraw. It reads shared static state from AppState, GattManager and
 * FwTouchBleManager, and it runs again on the handle-list callback and on several Otto events.
 * Those events and a Bluetooth broadcast receiver are only subscribed while the view is attached
 * to a window. One bottom popup is reused for two pickers: choosing among controllers and choosing
 * a handle type.
 */
package com.dortabex.center.ui.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.BannerJumper;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BetopDeviceInfo;
import com.dortabex.center.bean.FirNumChangeEvent2;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.HandleInfo;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PageItemData;
import com.dortabex.center.bean.SecrowsBean;
import com.dortabex.center.bean.ThemeBean;
import com.dortabex.center.bean.UnifyBannerBean;
import com.dortabex.center.btImgUpd.common.BluetoothPairing;
import com.dortabex.center.business.bluetooth.BluetoothScanner;
import com.dortabex.center.business.manager.FirmwareManager;
import com.dortabex.center.business.manager.FirmwareManager2;
import com.dortabex.center.business.manager.ThemeManager;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BatteryEvent;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.C2ConnStatusChangeEvent;
import com.dortabex.center.business.otto.DeviceChangeEvent;
import com.dortabex.center.business.otto.DeviceCountChangeEvent;
import com.dortabex.center.business.otto.EarpieceEvent;
import com.dortabex.center.business.otto.InjectStatusEvent;
import com.dortabex.center.business.otto.RefreshDeviceViewUIEvent;
import com.dortabex.center.c2.C2Device;
import com.dortabex.center.c2.C2DeviceManager;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.fwTouch.ble.FwTouchBleManager;
import com.dortabex.center.ui.activity.CheckHandlerActivity;
import com.dortabex.center.ui.activity.FirmwareUpdateActivity;
import com.dortabex.center.ui.activity.HandleDetailsActivity;
import com.dortabex.center.ui.activity.OtherDeviceDetailsActivity;
import com.dortabex.center.ui.activity.PCHandleWebViewActivity;
import com.dortabex.center.ui.activity.WXKFActivity;
import com.dortabex.center.ui.activity.WebViewActivity;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;
import com.dortabex.center.ui.adapter.BannerBinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.gatt.BleGattManager;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.widget.dialog.BottomPopupDialog;
import com.dortabex.center.ui.widget.dialog.Kp50bHintPopup;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.ControllerNames;
import com.dortabex.center.utils.DeviceTypeUtils;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.InputDeviceUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PermissionRequester;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be built with an Activity context, because several paths cast getContext() or mContext to
 * Activity, starting with the popup built in initViews.
 */
public class DeviceManagerView extends FrameLayout implements View.OnClickListener {

    /**
     * Last value given to applyFirmware. It may be null and is handed unchanged to
     * HandleDetailsActivity as "firmwareBean".
     */
    private FirmwareBean firmware;
    /**
     * Last level received from a BatteryEvent, 0 until the first one arrives. Stored even when the
     * power label stays hidden, so the detail screens always get the newest value.
     */
    private int battery;
    private RelativeLayout kp50bHintLayout;
    private TextView kp50bHintText;
    private TextView accreditLocationText, openBlueText, addDeviceText;
    private TextView wallpaperSettingsText, wallpaperConnectText;
    private BluetoothStateReceiver bluetoothReceiver;
    private TextView versionText;
    private LinearLayout versionLayout;
    private RecyclerView selectRecycler;
    private TextView selectTitle, selectName, selectConfirm;
    private BottomPopupDialog selectDialog;
    private SimpleAdapter selectAdapter;
    /**
     * Backing list of selectAdapter. showDeviceSelect clears and refills it on every open, and
     * showOtherSelect clears it too.
     */
    private List<BluetoothDevice> selectDevices;
    /**
     * Row picked in the controller picker, compared by reference. It starts as the controller
     * whose address equals AppState.userToken, or null when none matches. Confirming with null
     * connects nothing.
     */
    private BluetoothDevice selectConn;

    /**
     * Holds the visible label text, not a code. applyHandleType and the type picker compare it to
     * the two literal labels.
     */
    private String otherHandleType;
    private SimpleAdapter otherAdapter;
    private LinearLayout otherLayout;
    private TextView otherHandleText;

    /**
     * Rows from the last successful banner response. showBanners reads it, and it stays null until
     * then.
     */
    private List<UnifyBannerBean> banners;
    private LinearLayout connectLayout, disconnectLayout;
    /**
     * Snapshot of AppState.userIdText taken at the start of each refreshConnectState. Empty means
     * no active input device, and refreshFirmware and openFirmwareUpdate return early in that
     * case.
     */
    private String currentName;
    /**
     * Equals currentName while a device is active. Otherwise it is loaded from the
     * "last_connect_device" preference, which checkC2Device may seed with a default.
     */
    private String lastConnectId;
    /**
     * Display name stored under "last_connect_device_str". It prefers the catalog handle name over
     * the name derived from the device name.
     */
    private String lastConnectName;
    private TextView connectText;
    private ImageView upgradeImage;
    private BannerView banner;
    private TextView ununitedText;

    private View handleLayout;
    private LinearLayout fanLayout, addLayout;
    private ImageView addIcon;
    private TextView addText;
    private View switchView, placeholderView;
    private ImageView fanImage;
    private TextView fanText;
    /**
     * First catalog entry whose identification contains "C2" but not "70C2". It is passed to
     * OtherDeviceDetailsActivity when the fan card is tapped.
     */
    private SecrowsBean c2Secrows;
    /**
     * Catalog entry matched to the active or last device by refreshHandleIcon. It is null when the
     * catalog is not loaded, the name is not a controller name, or nothing matched.
     */
    private SecrowsBean currentSecrows;
    private ImageView titleImage;
    private TextView handleNameText, handlePowerText;
    private ImageView handleIcon;

    //耳机
    private View earpieceLayout;
    private ImageView earpieceIcon;
    private TextView earpieceName;
    private View earpieceVersionLayout;
    private TextView earpieceVersionText;
    private ImageView earpieceUpgradeImage;
    private View earpiecePowerLayout;
    private ImageView earpiecePowerImage;
    private TextView earpiecePowerText;
    private TextView earpieceSwitch;
    /**
     * Earpiece from BleGattManager at construction, later replaced or cleared by EarpieceEvent
     * types 1 and 2. refreshLastConnect uses it to keep the connect card visible when no
     * controller was ever recorded.
     */
    private BluetoothDevice earpieceDevice;

    public DeviceManagerView(Context context) {
        this(context, null);
    }

    public DeviceManagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: initViews must bind every view before loadData starts requests, whose
     * callbacks write into those views.
     */
    public DeviceManagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        loadData();
    }

    /**
     * Binds every view, wires click targets to onClick, and builds the reusable popup. It then
     * draws the first state from whatever shared state already exists. At this point
     * AppState.handleInfoList may still be null, so no catalog entry can match yet; the
     * handle-list callback redraws later.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.device_manager_view, this);
        //连接的蓝牙控制器
        connectLayout = ViewFinder.find(this, R.id.device_mgr_connect_linear);
        //没有连接的蓝牙控制器
        disconnectLayout = ViewFinder.find(this, R.id.device_mgr_disconnect_linear);
        placeholderView = ViewFinder.find(this, R.id.device_mgr_placeholder_view);
        //手柄布局
        handleLayout = ViewFinder.findWithClick(this, R.id.device_manager_handle_linear, this);
        earpieceLayout = ViewFinder.find(this, R.id.device_manager_earpiece_linear);
        //风扇布局
        fanLayout = ViewFinder.findWithClick(this, R.id.device_manager_fan, this);
        //新增布局
        addLayout = ViewFinder.findWithClick(this, R.id.device_manager_add, this);
        addIcon = ViewFinder.find(this, R.id.icon_device_manager_add);
        addText = ViewFinder.find(this, R.id.device_manager_add_textview);
        //切换布局
        switchView = ViewFinder.findWithClick(this, R.id.device_manager_switch, this);
        fanImage = ViewFinder.find(this, R.id.device_manager_fan_img);
        fanText = ViewFinder.find(this, R.id.device_manager_fan_textview);

        handleNameText = ViewFinder.find(this, R.id.device_mgr_handle_name);
        handlePowerText = ViewFinder.findWithClick(this, R.id.device_mgr_handle_power, this);
        //设置壁纸
        wallpaperSettingsText = ViewFinder.findWithClick(this, R.id.device_mgr_wallpaper_settings, this);
        handleIcon = ViewFinder.findWithClick(this, R.id.device_mgr_handle_icon, this);
        //未连接手柄
        ununitedText = ViewFinder.find(this, R.id.device_mgr_handle_ununited);
        //版本号
        versionText = ViewFinder.find(this, R.id.device_mgr_version_text);
        versionLayout = ViewFinder.find(this, R.id.device_mgr_version_linear);
        //连接设备
        connectText = ViewFinder.findWithClick(this, R.id.device_mgr_to_connect, this);
        upgradeImage = ViewFinder.findWithClick(this, R.id.device_mgr_upgrade_img, this);
        //已连接未连接设置壁纸
        wallpaperConnectText = ViewFinder.findWithClick(this, R.id.device_mgr_wallpaper_settings_connect, this);
        //常规手柄或者单边手柄布局
        otherLayout = ViewFinder.find(this, R.id.device_mgr_other_linear);
        otherHandleText = ViewFinder.find(this, R.id.device_mgr_other_text);
        ViewFinder.findWithClick(this, R.id.device_mgr_other_change, this);
        //检测手柄
        ViewFinder.findWithClick(this, R.id.device_mgr_to_check, this);
        //KP50B提示
        kp50bHintLayout = ViewFinder.find(this, R.id.device_manager_kp50b_hint_relative);
        kp50bHintText = ViewFinder.findWithClick(this, R.id.device_manager_kp50b_hint_text, this);
        //我的设备
        openBlueText = ViewFinder.findWithClick(this, R.id.device_mgr_open_blue, this);
        accreditLocationText = ViewFinder.findWithClick(this, R.id.device_mgr_accredit_location, this);
        addDeviceText = ViewFinder.findWithClick(this, R.id.device_mgr_add_device, this);
        ViewFinder.findWithClick(this, R.id.device_mgr_cyclopedia, this); //玩家百科
        ViewFinder.findWithClick(this, R.id.device_mgr_opinion, this); //意见反馈
        ViewFinder.findWithClick(this, R.id.device_mgr_service, this); //专属客服
        //banner
        banner = ViewFinder.find(this, R.id.device_manager_banner_view);
        //切换弹窗
        View selectView = View.inflate(getContext(), R.layout.device_manager_select, null);
        // The cast throws ClassCastException unless the view was inflated with an Activity
        // context.
        selectDialog = new BottomPopupDialog((Activity) mContext, selectView);
        selectRecycler = ViewFinder.find(selectView, R.id.device_select_recycler_view);
        selectTitle = ViewFinder.find(selectView, R.id.device_select_title);
        selectName = ViewFinder.find(selectView, R.id.device_select_name);
        selectConfirm = ViewFinder.find(selectView, R.id.device_select_confirm);
        ViewFinder.findWithClick(selectView, R.id.device_select_close, this);
        // 默认主题标题图片
        titleImage = ViewFinder.find(this, R.id.titleImage);
        //耳机
        initEarpiece();
        selectDevices = new ArrayList<>();
        // applyTheme, then checkC2Device, then refreshConnectState. checkC2Device runs while
        // currentName is still null, so it can seed a default last device before the first real
        // redraw.
        applyTheme();
        checkC2Device();
        refreshConnectState();
    }

    /**
     * Shows the earpiece card only if a GATT device is already connected. In that case it sends a
     * handshake, so the later version and battery EventEvent updates can fill the card.
     */
    private void initEarpiece() {
        earpieceIcon = ViewFinder.find(this, R.id.device_mgr_earpiece_icon);
        earpieceName = ViewFinder.find(this, R.id.device_mgr_earpiece_name);
        earpieceVersionLayout = ViewFinder.find(this, R.id.earpiece_mgr_version_linear);
        earpieceVersionText = ViewFinder.find(this, R.id.earpiece_mgr_version_text);
        earpieceUpgradeImage = ViewFinder.find(this, R.id.earpiece_mgr_upgrade_img);
        earpiecePowerLayout = ViewFinder.find(this, R.id.device_mgr_earpiece_power_linear);
        earpiecePowerImage = ViewFinder.find(this, R.id.device_mgr_earpiece_power_img);
        earpiecePowerText = ViewFinder.find(this, R.id.device_mgr_earpiece_power_text);
        earpieceSwitch = ViewFinder.find(this, R.id.earpiece_manager_switch);

        earpieceDevice = BleGattManager.getInstance().getConnectedDevice();
        earpieceUpgradeImage.setVisibility(GONE);
        earpieceSwitch.setVisibility(GONE);
        // A single space keeps the text line occupied until an EarpieceEvent of type 4 supplies
        // the version.
        earpieceVersionText.setText(" ");
        if (earpieceDevice != null) {
            String displayName = ControllerNames.toDisplayName(earpieceDevice.getName());
            earpieceName.setText(displayName);
            BleGattManager.getInstance().sendHandshake();
            earpieceLayout.setVisibility(VISIBLE);
        } else {
            earpieceLayout.setVisibility(GONE);
        }
    }

    /**
     * Set by applyTheme. True when ThemeManager reports theme id 0.
     */
    private boolean useDefaultTheme = false;

    /**
     * Theme id 0 uses bundled images and one fixed text colour. Any other id loads the background,
     * fan icon, add icon and title image from the current theme's PeripheralConfig through Glide.
     * Each image is set in an async SimpleTarget callback, so the images appear after this method
     * returns. The text colours are set at once.
     */
    public void applyTheme() {
        useDefaultTheme = ThemeManager.getInstance().getThemeId() == 0;
        // Only connectLayout is checked for null. The Glide targets write into fanImage, addIcon
        // and titleImage, which initViews binds before calling this method.
        if (connectLayout != null) {
            if (useDefaultTheme) {
                connectLayout.setBackground(getContext().getResources().getDrawable(R.mipmap.device_manager_card_bg));
                Glide.with(getContext()).load(Integer.valueOf(R.mipmap.device_manager_fan)).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        fanImage.setImageDrawable(resource);
                    }
                });
                Glide.with(getContext()).load(Integer.valueOf(R.mipmap.device_manager_add)).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        addIcon.setBackground(resource);
                    }
                });
                Glide.with(getContext()).load(Integer.valueOf(R.mipmap.device_manager_my_icon)).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        titleImage.setBackground(resource);
                    }
                });
                addText.setTextColor(getContext().getResources().getColor(R.color.color_252525));
                fanText.setTextColor(getContext().getResources().getColor(R.color.color_252525));
            } else {
                // With a non-default id but no theme bean, the method returns and the views keep
                // whatever they showed before.
                if (ThemeManager.getInstance().getThemeBean() == null) return;
                ThemeBean.PeripheralConfig peripheralConfig = ThemeManager.getInstance().getThemeBean().getPeripheralConfig();
                Glide.with(getContext()).load(peripheralConfig.getBgImage()).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        connectLayout.setBackground(resource);
                    }
                });
                Glide.with(getContext()).load(peripheralConfig.getRadiatorIcon()).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        fanImage.setImageDrawable(resource);
                    }
                });
                Glide.with(getContext()).load(peripheralConfig.getNewAddIcon()).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        addIcon.setBackground(resource);
                    }
                });
                Glide.with(getContext()).load(peripheralConfig.getTitleImage()).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        titleImage.setBackground(resource);
                    }
                });
                // Color.parseColor accepts forms such as "#RRGGBB" and throws
                // IllegalArgumentException on anything else, so a malformed font colour aborts
                // this method after the image loads have been queued.
                int color = Color.parseColor(peripheralConfig.getFontColor());
                addText.setTextColor(color);
                fanText.setTextColor(color);
            }
        }
    }

    /**
     * Starts three independent async tasks whose results arrive in any order: the handle catalog,
     * the banners and the C2 firmware check.
     */
    private void loadData() {
        //获取手柄列表
        getHandleTypeList();
        //加载设备管理Banner
        loadBanners();
        //检测C2风扇固件
        checkC2Firmware();
    }

    /**
     * Re-checks the Bluetooth and location prompts, shows the switch control only when at least
     * two controllers are reported, then redraws the connection card. For example, one controller
     * hides the switch and two show it.
     */
    public void refreshDeviceCount() {
        refreshBluetoothState();
        List<BluetoothDevice> controllers = BluetoothDeviceUtils.getControllerDevices();
        if (controllers != null && controllers.size() >= 2) {
            switchView.setVisibility(VISIBLE);
        } else {
            switchView.setVisibility(GONE);
        }
        //刷新输入设备
        refreshConnectState();
    }

    /**
     * Dispatches taps from the main view and from the popup's close button. Several branches cast
     * the context to Activity, and those casts hold only for an Activity host.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_mgr_handle_icon:
            case R.id.device_manager_handle_linear: //点击手柄框
                // Acts only when the active name or the last id is a controller name. Known
                // product names open the web view, and only while a device is active. Other
                // controller names open the native detail screen with the battery, catalog entry
                // and firmware.
                if (BluetoothDeviceUtils.isControllerName(currentName) || BluetoothDeviceUtils.isControllerName(lastConnectId)) {
                    if (BluetoothDeviceUtils.isKnownProductName(currentName) || BluetoothDeviceUtils.isKnownProductName(lastConnectId)) {
                        if (!TextUtils.isEmpty(AppState.userIdText)) {
                            Intent touchIntent = new Intent(getContext(), PCHandleWebViewActivity.class);
                            touchIntent.putExtra("secrows",currentSecrows);
                            touchIntent.putExtra("battery", battery);
                            getContext().startActivity(touchIntent);
                        }
                    } else {
                        Intent intent = new Intent(getContext(), HandleDetailsActivity.class);
                        intent.putExtra("battery", battery);
                        intent.putExtra("secrows", currentSecrows);
                        intent.putExtra("firmwareBean", firmware);
                        getContext().startActivity(intent);
                    }
                }
                break;
            case R.id.device_manager_fan: //点击风扇
                Intent intent = new Intent(getContext(), OtherDeviceDetailsActivity.class);
                intent.putExtra("secrows", c2Secrows);
                getContext().startActivity(intent);
                break;
            case R.id.device_manager_add: //新增
            case R.id.device_mgr_add_device:
                openAddDevice();
                break;
            case R.id.device_mgr_upgrade_img: //升级固件
                openFirmwareUpdate();
                break;
            case R.id.device_mgr_open_blue: //打开蓝牙
                Intent blueIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((Activity) getContext()).startActivityForResult(blueIntent, 0x1010);
                break;
            case R.id.device_mgr_cyclopedia: //玩家百科
                Intent intent1 = new Intent(getContext(), WebViewActivity.class);//跳转到webview
                intent1.putExtra("url", AppUrls.communityUrl);
                intent1.putExtra("barTitle", getResources().getString(R.string.index_direction));
                intent1.putExtra("showTitleBar", true);
                getContext().startActivity(intent1);
                break;
            case R.id.device_mgr_opinion: //意见反馈
                // The stored account name is decoded before the emptiness check. An empty result
                // counts as logged out, which opens the main page for result code 8209 instead of
                // fragment 4152.
                if (TextUtils.isEmpty(StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")))) {
                    ToastUtils.showToastRes(R.string.please_login);
                    FragmentLauncher.openMainPageForResult(((Activity) getContext()), 8209);
                    return;
                }
                FragmentLauncher.startFragment(getContext(), 4152);
                break;
            case R.id.device_mgr_service: //专属客服
                WXKFActivity.open(getContext());
                break;
            case R.id.device_manager_switch: //蓝牙控制器较多选择
                showDeviceSelect();
                break;
            case R.id.device_mgr_to_connect: //点击连接
                // Does nothing until refreshHandleIcon has matched a catalog entry. The bundle
                // carries that entry's id, names, identification, startup instructions and picture
                // to fragment 4118, with request code 4100.
                if(currentSecrows != null){
                    Bundle args = new Bundle();
                    args.putString("id", currentSecrows.getId());
                    args.putString("name", "acme");
                    args.putBoolean("isFinish", false);
                    args.putString("typeName", currentSecrows.getHandleName());
                    args.putString("identification", currentSecrows.getIdentification());
                    args.putString("instructions", currentSecrows.getStartupInstructions());
                    args.putString("pic", currentSecrows.getPic());
                    args.putBoolean("firstConnect", false);
                    LogUtils2.logInfo(getClass().getSimpleName() + "   id=" + currentSecrows.getId() + " , typeName=" + currentSecrows.getHandleName());
                    FragmentLauncher.openFragment4118ForResult(((Activity) getContext()), 4100, args);
                }
                break;
            case R.id.device_mgr_to_check: //检测手柄
                if(BluetoothDeviceUtils.isSpecialDeviceConnected()){
                    FragmentLauncher.openFragment4176(ZApplication.getAppContext());
                }else{
                    getContext().startActivity(new Intent(getContext(), CheckHandlerActivity.class));
                }

                break;
            case R.id.device_manager_kp50b_hint_text:
            case R.id.device_mgr_wallpaper_settings: //KP50壁纸同步
                Kp50bHintPopup popup = new Kp50bHintPopup((Activity) getContext(), null);
                popup.showStep(1);
                popup.showAtBottom(((Activity) mContext).getWindow().getDecorView());
                break;
            case R.id.device_mgr_wallpaper_settings_connect:
                String type = "";
                // Uses the matched entry's identification when there is one, otherwise the literal
                // "KP50C".
                if (currentSecrows != null && (currentSecrows.getIdentification() != null)) {
                    type = currentSecrows.getIdentification();
                } else {
                    type = "KP50C";
                }
                BluetoothPairing.start((Activity) getContext(), 0, type);
                break;
            case R.id.device_select_close: //关闭蓝牙控制器选择
                selectDialog.dismissPopup();
                break;
            case R.id.device_mgr_accredit_location:
                // From Android 10 the system location service must be on as well as the
                // permission. If it is off, a dialog opens and no permission request is made on
                // this tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //Android10定位需开启定位服务
                    if (!SystemUtils.isLocationEnabled(getContext())) {
                        showLocationDialog();
                        return;
                    }
                }
                //获取定位权限
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestLocationPermission();
                }
                break;
            case R.id.device_mgr_other_change:
                showOtherSelect();
                break;
            case R.id.device_mgr_handle_power: //说明按钮
                WxBindFailDialog dialog = new WxBindFailDialog(getContext());
                View powerView = View.inflate(getContext(), R.layout.dialog_power_intro, null);
                dialog.setTitle("电量说明")
                        .setTopMarginHeight(-1)
                        .setContent(null)
                        .setCustomView(powerView)
                        .setCancelText(null)
                        .setOkText("我知道了")
                        .show();
                break;
        }
    }

    /**
     * 刷新连接状态
     */
    public void refreshConnectState() {
        currentName = AppState.userIdText;
        // These five controls start hidden on every pass, so each branch below only turns on what
        // applies. Otherwise a control from the previous device could stay visible.
        upgradeImage.setVisibility(GONE);
        wallpaperConnectText.setVisibility(GONE);
        kp50bHintLayout.setVisibility(GONE);
        handlePowerText.setVisibility(GONE);
        wallpaperSettingsText.setVisibility(GONE);
        // Must run before the branches, because they read the currentSecrows this call assigns.
        refreshHandleIcon();
        if (TextUtils.isEmpty(currentName)) {
            refreshLastConnect();
        } else {//有控制器连接
            lastConnectId = currentName;
            connectLayout.setVisibility(VISIBLE);
            disconnectLayout.setVisibility(GONE);
            handleLayout.setVisibility(VISIBLE);

            if (BluetoothDeviceUtils.isControllerName(currentName)) {//蓝牙控制器
                // Persists the active controller so refreshLastConnect can show it after it
                // disconnects.
                DefaultPrefs.getInstance().putString("last_connect_device", lastConnectId);
                if (currentSecrows != null && !TextUtils.isEmpty(currentSecrows.getHandleName())) {
                    handleNameText.setText(currentSecrows.getHandleName());
                    lastConnectName = currentSecrows.getHandleName();
                    LogUtils2.logDebugWithTag("lastConnectNameStr","lastConnectNameStr:"+lastConnectName);
                }else{
                    String connectName = ControllerNames.toDisplayName(currentName);
                    handleNameText.setText(connectName);
                    lastConnectName = connectName;
                }
                DefaultPrefs.getInstance().putString("last_connect_device_str", lastConnectName);
                ununitedText.setVisibility(GONE);

                // A name containing "E1", "EA" or "E2" hides the power label and shows the
                // placeholder in its place. For all other names the placeholder is hidden.
                if (currentName.contains("E1") || currentName.contains("EA")|| currentName.contains("E2")) {//E1设备
                    handlePowerText.setVisibility(GONE);
                    placeholderView.setVisibility(VISIBLE);
                } else {
                    placeholderView.setVisibility(GONE);
                }

                if (BluetoothDeviceUtils.isKp50Name(currentName)) { //判断是否为KP50
                    wallpaperSettingsText.setVisibility(VISIBLE);   // 显示设置壁纸
                }

                versionLayout.setVisibility(VISIBLE);
                connectText.setVisibility(GONE);
                otherLayout.setVisibility(GONE);

                // A "T6" name hides both power and version, unless BluetoothDeviceUtils.isT6P2A()
                // is true.
                if (currentName.contains("T6")&&!BluetoothDeviceUtils.isT6P2A()) {
                    handlePowerText.setVisibility(GONE);
                    versionLayout.setVisibility(GONE);
                }

                // Version and board numbers normally come from GattManager's static fields. On the
                // newer GATT link both are replaced by FwTouchBleManager's device name.
                String firmwareVersion = GattManager.firmwareVersion;
                String boardNumber = GattManager.boardNumber;

                if(BluetoothDeviceUtils.isNewGattConnect()){
                    firmwareVersion = FwTouchBleManager.getInstance().getDeviceName();
                    boardNumber = FwTouchBleManager.getInstance().getDeviceName();
                }

                //数据为空，显示未知
                if (TextUtils.isEmpty(firmwareVersion)) {
                    // With no version known, names containing "2585N2" but not "2585N2S" show
                    // "1.0", and every other name shows the unknown label.
                    if (currentName.contains("2585N2") && !currentName.contains("2585N2S")) {
                        versionText.setText(getResources().getString(R.string.cur_firmware_version, "1.0"));
                    } else {
                        versionText.setText(getResources().getString(R.string.cur_firmware_version, "未知"));
                    }
                } else if (TextUtils.isEmpty(boardNumber)) {
                    if (BluetoothDeviceUtils.isKnownProductName(currentName)) {
                        versionText.setText(getResources().getString(R.string.cur_firmware_version, GattManager.versionName));
                    } else {
                        // Reached when a version exists but no board number. The hex version is
                        // shown as a major number, for example "0A" becomes "10.0".
                        // Integer.parseInt throws NumberFormatException if the version is not hex.
                        versionText.setText(getResources().getString(R.string.cur_firmware_version, Integer.parseInt(firmwareVersion, 16) + ".0"));
                    }
                } else {
                    if(BluetoothDeviceUtils.isNewGattConnect()){
                        versionText.setText(getResources().getString(R.string.cur_firmware_version, firmwareVersion));
                    }else{
                        // Both parts are hex, for example version "0A" and board "03" give "10.3".
                        // On the newer link the device name is shown as is.
                        versionText.setText(getResources().getString(R.string.cur_firmware_version, Integer.parseInt(firmwareVersion, 16) + "." + Integer.parseInt(boardNumber, 16)));
                    }
                }

                // Asks whichever link is active to report again. The answers come back as events
                // that call this method or refreshHandleIcon.
                if(!BluetoothDeviceUtils.isNewGattConnect()){
                    GattManager.getInstance().syncInjectState();
                }else {
                    FwTouchBleManager.getInstance().scheduleDeviceReport();
                }

                // Only the controller branch checks firmware. Other branches leave the upgrade
                // icon hidden by the reset above.
                refreshFirmware();
            } else {
                // A name that is not a controller is shown unchanged, with the unconnected marker
                // and the type chooser.
                handleNameText.setText(currentName);
                ununitedText.setVisibility(VISIBLE);
                versionLayout.setVisibility(GONE);
                connectText.setVisibility(GONE);
                placeholderView.setVisibility(GONE);
                otherLayout.setVisibility(VISIBLE);
                int deviceType = DeviceTypeUtils.getDeviceType(currentName);
                // Device type 3 selects single-side. applyHandleType saves the type and notifies
                // the socket client again on every redraw.
                applyHandleType(deviceType == 3);
            }
        }

        // Runs on every path, so the fan card's entry updates once the catalog loads.
        findC2Secrows();
    }

    /**
     * 刷新上次连接设备
     */
    private void refreshLastConnect() {
        if (!TextUtils.isEmpty(AppState.userIdText)) return;
        lastConnectId = DefaultPrefs.getInstance().getString("last_connect_device", "");
        lastConnectName = DefaultPrefs.getInstance().getString("last_connect_device_str", "");
        // With no last controller, the connect card stays only if an earpiece is present.
        // Otherwise the disconnected prompt replaces it.
        if (TextUtils.isEmpty(lastConnectId)) {
            handleLayout.setVisibility(GONE);
            if(earpieceDevice != null){
                connectLayout.setVisibility(VISIBLE);
                disconnectLayout.setVisibility(GONE);
            }else{
                connectLayout.setVisibility(GONE);
                disconnectLayout.setVisibility(VISIBLE);
            }
        } else {
            // Prefers the stored display name. Without one, it derives a name from the stored id.
            if (!TextUtils.isEmpty(lastConnectName)) {
                handleNameText.setText(lastConnectName);
            } else {
                String connectName = ControllerNames.toDisplayName(lastConnectId);
                handleNameText.setText(connectName);
            }
            connectLayout.setVisibility(VISIBLE);
            disconnectLayout.setVisibility(GONE);
            //刷新数据
            ununitedText.setVisibility(VISIBLE);
            versionLayout.setVisibility(GONE);
            connectText.setVisibility(VISIBLE);
            // Names matched by isKp50Name also show the wallpaper-sync link and the long-press
            // hint, which refreshConnectState hid earlier.
            if (BluetoothDeviceUtils.isKp50Name(lastConnectId)) {
                wallpaperConnectText.setVisibility(VISIBLE);    //设置同步壁纸可见
                kp50bHintLayout.setVisibility(VISIBLE);         //KP50B长按Home提示
            }
            placeholderView.setVisibility(VISIBLE);
            otherLayout.setVisibility(GONE);
            handleLayout.setVisibility(VISIBLE);
        }

        if(earpieceDevice != null){
            earpieceLayout.setVisibility(VISIBLE);
        }else{
            earpieceLayout.setVisibility(GONE);
        }
    }

    /**
     * 刷新蓝牙状态
     */
    private void refreshBluetoothState() {
        if (!BluetoothScanner.getInstance().isBluetoothEnabled()) {
            openBlueText.setVisibility(VISIBLE);
        } else {
            openBlueText.setVisibility(GONE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //Android10+需定位服务
            if (!SystemUtils.isLocationEnabled(getContext())) {
                accreditLocationText.setVisibility(VISIBLE);
                return;
            }
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            accreditLocationText.setVisibility(VISIBLE);
        } else {
            accreditLocationText.setVisibility(GONE);
        }
    }

    /**
     * 定位权限获取对话框
     */
    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(StringHelper.getStringRes(R.string.apply_permission))
                .setMessage(StringHelper.getStringRes(R.string.location_tips))
                .setPositiveButton(StringHelper.getStringRes(R.string.go_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //跳转定位页面
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        ((Activity) getContext()).startActivityForResult(intent, 4113);
                    }
                })
                .setNegativeButton(StringHelper.getStringRes(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ToastUtils.showReplacingToast("无法搜索蓝牙设备");
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 注册蓝牙广播
     */
    private void registerBluetoothReceiver() {
        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BluetoothStateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//状态改变的广播
            intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");//蓝牙已关闭的广播
            intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");//蓝牙已打开的广播
            if (getContext() != null)
                getContext().registerReceiver(bluetoothReceiver, intentFilter);
        }
    }

    /**
     * 注销蓝牙广播
     */
    private void unregisterBluetoothReceiver() {
        if (bluetoothReceiver != null) {
            if (getContext() != null) {
                getContext().unregisterReceiver(bluetoothReceiver);
            }
            bluetoothReceiver = null;
        }
    }

    /**
     * 蓝牙广播接收器
     */
    public class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshBluetoothState();
        }
    }

    /**
     * 请求定位权限
     */
    private void requestLocationPermission() {
        PermissionRequester.PermissionRequest[] requests = {new PermissionRequester.PermissionRequest(
                StringHelper.getStringRes(R.string.location_permission),
                Manifest.permission.ACCESS_COARSE_LOCATION,
                StringHelper.getStringRes(R.string.location_permission_explain2),
                103, false, true, true)};
        new PermissionRequester((Activity) getContext(), requests).request();
    }

    /**
     * 添加设备
     */
    private void openAddDevice() {
        try {
            if (AppState.handleInfoList == null || !NetworkUtils2.isNetworkAvailable()) {
                ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.check_network));
                return;
            }
            Bundle args = new Bundle();
            FragmentLauncher.openFragment4117(getContext(), args);
        } catch (Exception e) {
            LogUtils2.logError("" + e);
        }
    }

    /**
     * 点击切换手柄类型
     */
    private void applyHandleType(boolean isSingleSide) {
        otherHandleType = isSingleSide ? "单边手柄" : "常规手柄";
        otherHandleText.setText(otherHandleType);
        if (isSingleSide) {
            handleIcon.setImageResource(R.mipmap.device_manager_other_handle_s);
            DeviceTypeUtils.saveDeviceType(AppState.userIdText, 3);
            InputDeviceUtils.setDeviceMode(3);
        } else {
            handleIcon.setImageResource(R.mipmap.device_manager_other_handle_d);
            DeviceTypeUtils.saveDeviceType(AppState.userIdText, 1);
            InputDeviceUtils.setDeviceMode(1);
        }
        InputDeviceUtils.updateSupportKeys();
        // 通知设备已连接
        SocketClient.getInstance().notifyJavaDeviceConnected();
    }

    /**
     * 显示更多蓝牙控制器选择
     */
    private void showDeviceSelect() {
        selectTitle.setText(getResources().getString(R.string.device_manager_my_device));

        if (currentSecrows != null && !TextUtils.isEmpty(currentSecrows.getHandleName())) {
            // The local variable hides the field. The else branch below uses the field
            // currentName.
            String currentName = currentSecrows.getHandleName();
            selectName.setText("当前外设：" + currentName);
        }else{
            selectName.setText("当前外设：" + ControllerNames.toDisplayName(currentName));
        }
        selectConn = null;
        selectDevices.clear();
        List<BluetoothDevice> controllers = BluetoothDeviceUtils.getControllerDevices();
        if (controllers != null) {
            for (BluetoothDevice controller : controllers) {
                selectDevices.add(controller);
                // The active controller is found by comparing each address with
                // AppState.userToken. With no match, selectConn stays null and no row is marked.
                if (!TextUtils.isEmpty(controller.getAddress()) && controller.getAddress().equals(AppState.userToken)) {
                    selectConn = controller;
                }
            }
        }
        if (selectAdapter == null) {
            // The bind callback reads selectConn, selectDevices and GattManager's static fields at
            // bind time, so notifyDataSetChanged is enough to redraw after any of them change.
            selectAdapter = new SimpleAdapter<BluetoothDevice>(getContext(), R.layout.item_device_select, selectDevices) {
                @Override
                protected void bindViewHolder(CommonViewHolder holder, @SuppressLint("RecyclerView") final BluetoothDevice device, int position) {
                    ImageView selectImage = holder.getImageView(R.id.item_device_select_img);
                    ImageView deviceImage = holder.getImageView(R.id.item_device_select_icon);

                    // A device with no catalog match gets the generic icon and keeps the name the
                    // row layout already holds.
                    SecrowsBean secrowsBean = findSecrowsByName(device.getName());
                    if (secrowsBean != null) {
                        List<SecrowsBean.HandleMod> handleModList = null;
                        if (secrowsBean != null) {
                            handleModList = secrowsBean.getHandleModList();
                        }
                        if (BluetoothDeviceUtils.isKpGroupE()) { //判断是否为KpGroupE设备
                            boolean isChange = true;
                            //匹配脸壳
                            if (handleModList != null && handleModList.size() > 0) {
                                int connectionFlag = GattManager.connectionFlag;
                                // Only the selected row uses the live connection flag. Other rows
                                // match against flag 0.
                                if (device != selectConn) {
                                    connectionFlag = 0;
                                }
                                for (int i = 0; i < handleModList.size(); i++) {
                                    SecrowsBean.HandleMod mod = handleModList.get(i);
                                    if (String.valueOf(connectionFlag).equals(mod.getTarget())) {
                                        GlideUtils.loadRoundedImageSimple(deviceImage, mod.getImage(), 20);
                                        isChange = false;
                                        break;
                                    }
                                }
                            }
                            // For any row other than the selected one, the catalog picture is
                            // loaded last. Only the selected row can keep a face-shell image.
                            if (device != selectConn) {
                                isChange = true;
                            }
                            if (isChange) {
                                GlideUtils.loadRoundedImageSimple(deviceImage, secrowsBean.getPic(), 20);
                            }
                        } else if (BluetoothDeviceUtils.isT9()) { //判断是否为T9设备
                            boolean isChange = true;
                            //匹配脸壳
                            if (handleModList != null && handleModList.size() > 0) {
                                int deviceType = GattManager.deviceType;
                                for (int i = 0; i < handleModList.size(); i++) {
                                    SecrowsBean.HandleMod mod = handleModList.get(i);
                                    if (String.valueOf(deviceType).equals(mod.getTarget())) {
                                        // On T9 devices only types 7 and 8 use the mod image. For
                                        // example, type 5 matching a target "5" still falls back
                                        // to the catalog picture.
                                        if (deviceType == 7 || deviceType == 8) {
                                            GlideUtils.loadRoundedImageSimple(deviceImage, mod.getImage(), 20);
                                            isChange = false;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (isChange) {
                                GlideUtils.loadRoundedImageSimple(deviceImage, secrowsBean.getPic(), 20);
                            }
                        } else {
                            GlideUtils.loadRoundedImageSimple(deviceImage, secrowsBean.getPic(), 20);
                        }
                        holder.setText(R.id.item_device_select_name, secrowsBean.getHandleName());
                    } else {
                        deviceImage.setImageResource(R.mipmap.other_device);
                    }
                    // Reference equality against the instance chosen earlier, so the marker
                    // follows the exact object from this fill.
                    selectImage.setSelected(device == selectConn);
                    holder.setOnClickListener(R.id.item_device_select_root, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a row only moves the marker. Nothing connects until confirm
                            // is pressed.
                            selectConn = device;
                            selectAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            selectRecycler.setLayoutManager(linearLayoutManager);
            selectRecycler.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(getContext(), 0, getResources().getDimensionPixelSize(R.dimen.px1), getResources().getColor(R.color.color_E5E5E5)));
        }
        // Set on every open because showOtherSelect may have swapped in its own adapter on the
        // same RecyclerView.
        selectRecycler.setAdapter(selectAdapter);
        selectAdapter.setItems(selectDevices);
        // The listener is replaced on each open, so confirm always acts on this picker and not on
        // the type picker that shares the button.
        selectConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectConn != null) {
                    // If buildDeviceInfo returns null, the popup still closes without connecting.
                    BetopDeviceInfo deviceInfo = BluetoothDeviceUtils.buildDeviceInfo(selectConn);
                    if (deviceInfo != null) {
                        InputDeviceUtils.connectInputDevice(deviceInfo, getContext());
                    }
                }
                selectDialog.dismissPopup();
            }
        });

        selectDialog.showAtBottom(((Activity) mContext).getWindow().getDecorView());
        // After the popup lays out, caps the list height at px720 and removes the listener so it
        // runs once per open. For example, content 900 px tall gets 720 px and scrolls, while 400
        // px wraps its content.
        selectRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                selectRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int recyclerHeight = selectRecycler.computeVerticalScrollRange();
                int totalHeight = getResources().getDimensionPixelSize(R.dimen.px720);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) selectRecycler.getLayoutParams();
                if (recyclerHeight > totalHeight) {
                    layoutParams.height = totalHeight;
                } else {
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }
                selectRecycler.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * 显示常规手柄或者单边手柄选择
     */
    private void showOtherSelect() {
        selectTitle.setText(getResources().getString(R.string.device_manager_other));
        selectName.setText(getResources().getString(R.string.device_manager_other1));
        // Clears the controller picker's state so a later deviceInfoChangeByOtto rebind does not
        // show stale rows.
        selectConn = null;
        selectDevices.clear();
        otherHandleType = otherHandleText.getText().toString();
        if (otherAdapter == null) {
            List<String> typeStringList = new ArrayList<>();
            String normalStr = "常规手柄";
            typeStringList.add(normalStr);
            String singleStr = "单边手柄";
            typeStringList.add(singleStr);
            // Created once with two fixed labels. Binding compares each label to otherHandleType
            // to place the selection marker.
            otherAdapter = new SimpleAdapter<String>(getContext(), R.layout.item_device_select, typeStringList) {
                @Override
                protected void bindViewHolder(CommonViewHolder holder, @SuppressLint("RecyclerView") final String typeName, int position) {
                    ImageView selectImage = holder.getImageView(R.id.item_device_select_img);
                    ImageView deviceImage = holder.getImageView(R.id.item_device_select_icon);
                    holder.setText(R.id.item_device_select_name, typeName);
                    if (typeName.equals(normalStr)) {
                        deviceImage.setImageResource(R.mipmap.device_manager_other_handle_d);
                    } else {
                        deviceImage.setImageResource(R.mipmap.device_manager_other_handle_s);
                    }
                    selectImage.setSelected(typeName.equals(otherHandleType));
                    holder.setOnClickListener(R.id.item_device_select_root, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            otherHandleType = typeName;
                            otherAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            selectRecycler.setLayoutManager(linearLayoutManager);
            selectRecycler.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(getContext(), 0, getResources().getDimensionPixelSize(R.dimen.px1), getResources().getColor(R.color.color_E5E5E5)));
        }
        selectRecycler.setAdapter(otherAdapter);
        selectConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any label other than the single-side label applies the regular type.
                applyHandleType(otherHandleType.equals("单边手柄"));
                selectDialog.dismissPopup();
            }
        });

        selectDialog.showAtBottom(((Activity) mContext).getWindow().getDecorView());
        // Same one-shot height cap as the controller picker, at px720.
        selectRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                selectRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int recyclerHeight = selectRecycler.computeVerticalScrollRange();
                int totalHeight = getResources().getDimensionPixelSize(R.dimen.px720);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) selectRecycler.getLayoutParams();
                if (recyclerHeight > totalHeight) {
                    layoutParams.height = totalHeight;
                } else {
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }
                selectRecycler.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * 获取手柄型号列表
     */
    private void getHandleTypeList() {
        final String method = "handleListByType";

        ParamBuilder builder = new ParamBuilder().addDeviceId().addAppInfo();
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), method, builder);

        new RequestBuilder()
                .setTag(ApiUrlBuilder.hashParams(method, ""))
                .setUseCache(true)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams(method, ""))
                .setCacheDuration(600000)
                .setRequestUrl(url)
                .build()
                .execute(new ResponseCallback<PageItem<HandleInfo>>() {
            @Override
            public void onSuccess(PageItem<HandleInfo> result, boolean fromCache) {
                // The catalog is stored globally in AppState. The redraw lets the icon, the name
                // and the C2 entry match against it.
                AppState.handleInfoList = result.getData().getRows();
                refreshConnectState();
            }

            @Override
            public void onFailed(PageItem<HandleInfo> result) {
                // On failure the catalog stays as it was, possibly null, and only the server
                // message is shown.
                ToastUtils.showReplacingToast(result.getMsg());
            }

            @Override
            public void onResponse(String object, int statusCode) {
                super.onResponse(object, statusCode);
                LogUtils2.logDebug("onResponse-log " + StringUtils.decode(object));
            }
        });
    }

    /**
     * 刷新手柄图标
     */
    private void refreshHandleIcon() {
        String connName = AppState.userIdText;
        if (TextUtils.isEmpty(connName) && !TextUtils.isEmpty(lastConnectId)) {
            connName = lastConnectId;
        }
        // Android's Log.d rejects a null message, so this line needs connName to be non-null.
        Log.d("DeviceView3###", connName);
        if (BluetoothDeviceUtils.isControllerName(connName)) {
            if (TextUtils.isEmpty(connName)) {
                handleIcon.setImageDrawable(null);
                return;
            }
            // The catalog must be loaded. Without it, the icon is cleared and currentSecrows keeps
            // its previous value.
            if (AppState.handleInfoList != null) {
                currentSecrows = null;
                boolean isChange = true;
                for (int i = 0; i < AppState.handleInfoList.size(); i++) {
                    HandleInfo handleInfo = AppState.handleInfoList.get(i);
                    if(handleInfo != null){
                        List<SecrowsBean> childList = handleInfo.getChildrenList();
                        if (childList != null) {
                            for (SecrowsBean secrowsBean : childList) {
                                String identification = secrowsBean.getIdentification();
                                if (TextUtils.isEmpty(identification)) continue;
                                // A name containing "70C2" matches only identifications that also
                                // contain "70C2". For example, the name "X-70C2" would otherwise
                                // match an entry whose identification is just "C2".
                                if(connName.contains("70C2")){ // 特殊处理70C2
                                    if (identification.contains("70C2") && connName.contains(identification)) {
                                        currentSecrows = secrowsBean;
                                        LogUtils2.logDebug("refreshDeviceIcon---- " + secrowsBean.getHandleName());
                                        // For devices that are neither T9 nor KpGroupE, the
                                        // catalog picture is final and the method returns. For
                                        // those two, break ends only this group's scan, so later
                                        // groups are still checked and a later match replaces
                                        // currentSecrows.
                                        if (!BluetoothDeviceUtils.isT9() && !BluetoothDeviceUtils.isKpGroupE()) { //非T9且非KpGroupE设备
                                            GlideUtils.loadRoundedImageSimple(handleIcon, secrowsBean.getPic(), 20);
                                            return;
                                        }
                                        break;
                                    }
                                }else{
                                    if ( connName.contains(identification)) {
                                        currentSecrows = secrowsBean;
                                        LogUtils2.logDebug("refreshDeviceIcon---- " + secrowsBean.getHandleName());
                                        if (!BluetoothDeviceUtils.isT9() && !BluetoothDeviceUtils.isKpGroupE()) { //非T9且非KpGroupE设备
                                            GlideUtils.loadRoundedImageSimple(handleIcon, secrowsBean.getPic(), 20);
                                            return;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                List<SecrowsBean.HandleMod> handleModList = null;
                if (currentSecrows != null) {
                    handleModList = currentSecrows.getHandleModList();
                }
                if (handleModList != null && handleModList.size() > 0) {
                    // Matches the mod whose target equals the connection flag as text. For
                    // example, flag 2 matches target "2". With no match, isChange stays true and
                    // the catalog picture is used.
                    if (BluetoothDeviceUtils.isKpGroupE()) {          // KP系列
                        int connectionFlag = GattManager.connectionFlag;
                        for (int i = 0; i < handleModList.size(); i++) {
                            SecrowsBean.HandleMod mod = handleModList.get(i);
                            if (String.valueOf(connectionFlag).equals(mod.getTarget())) {
                                LogUtils2.logDebug("refreshDeviceIcon----- " + mod.getImage());
                                isChange = false;
                                GlideUtils.loadRoundedImageSimple(handleIcon, mod.getImage(), 20); // 有该设备的 mod 则显示
                                break;
                            }
                        }
                        if (isChange) {
                            GlideUtils.loadRoundedImageSimple(handleIcon, currentSecrows.getPic(), 20);
                        }
                    } else if (BluetoothDeviceUtils.isT9()) {          // T9
                        // Stops at the first mod whose target equals the device type. Only types 7
                        // and 8 use the mod image; any other match falls back to the catalog
                        // picture.
                        int deviceType = GattManager.deviceType;
                        for (int i = 0; i < handleModList.size(); i++) {
                            SecrowsBean.HandleMod mod = handleModList.get(i);
                            if (String.valueOf(deviceType).equals(mod.getTarget())) {
                                if (deviceType == 7 || deviceType == 8) {
                                    GlideUtils.loadRoundedImageSimple(handleIcon, mod.getImage(), 20); // 有该设备的 mod 则显示
                                    isChange = false;
                                }
                                break;
                            }
                        }
                        if (isChange) {
                            GlideUtils.loadRoundedImageSimple(handleIcon, currentSecrows.getPic(), 20);
                        }
                    } else {                                 // 非特殊字段项目
                        handleIcon.setImageResource(R.mipmap.icon_beitong_device_default); // 使用 default 图片
                    }
                } else {                                    // 无该设备的任何参数
                    //本地匹配脸壳
                    if (BluetoothDeviceUtils.isKpGroupE()) {
                        int connectionFlag = GattManager.connectionFlag;
                        if (connectionFlag == 1) {
                            handleIcon.setImageResource(R.mipmap.icon_kp70_face_shell_1);
                        } else if (connectionFlag == 2) {
                            handleIcon.setImageResource(R.mipmap.icon_kp70_face_shell_2);
                        } else if (connectionFlag == 3) {
                            handleIcon.setImageResource(R.mipmap.icon_kp70_face_shell_3);
                        } else {                             // 使用 pic 图片
                            if (currentSecrows != null && !TextUtils.isEmpty(currentSecrows.getPic())){
                                GlideUtils.loadRoundedImageSimple(handleIcon, currentSecrows.getPic(), 20); //有该设备的 pic 则显示
                            }else{
                                handleIcon.setImageResource(R.mipmap.icon_kp70_defualt_0);
                            }
                        }
                    } else if (BluetoothDeviceUtils.isT9()) {
                        int deviceType = GattManager.deviceType;
                        if (deviceType == 7) {
                            handleIcon.setImageResource(R.mipmap.icon_t9_long_7);
                        } else if (deviceType == 8) {
                            handleIcon.setImageResource(R.mipmap.icon_t9_feng_8);
                        } else {
                            handleIcon.setImageResource(R.mipmap.icon_t9_defualt_0);
                        }
                    } else {                                  // 非特殊字段项目
                        if (currentSecrows != null && !TextUtils.isEmpty(currentSecrows.getPic())){
                            GlideUtils.loadRoundedImageSimple(handleIcon, currentSecrows.getPic(), 20); //有该设备的 pic 则显示
                        }else{
                            handleIcon.setImageResource(R.mipmap.icon_beitong_device_default);
                        }
                    }
                }
            } else {
                handleIcon.setImageDrawable(null);
            }
        }
    }

    /**
     *  根据设备名返回设备样式和 pic 图片链接
     */
    private SecrowsBean findSecrowsByName(String connName) {
        if (TextUtils.isEmpty(connName)) return null;
        if (!BluetoothDeviceUtils.isControllerName(connName)) {
            return null;
        }
        if (!TextUtils.isEmpty(connName) && AppState.handleInfoList != null) {
            for (int i = 0; i < AppState.handleInfoList.size(); i++) {
                HandleInfo handleInfo = AppState.handleInfoList.get(i);
                if(handleInfo != null){
                    List<SecrowsBean> childList = handleInfo.getChildrenList();
                    if (childList != null) {
                        for (SecrowsBean secrowsBean : childList) {
                            String identification = secrowsBean.getIdentification();
                            if (TextUtils.isEmpty(identification)) continue;
                            if(connName.contains("70C2")){ // 特殊处理70C2
                                if (identification.contains("70C2") && connName.contains(identification)) {
                                    return secrowsBean;
                                }
                            }else{
                                if ( connName.contains(identification)) {
                                    return secrowsBean;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 查找C2风扇的设备信息
     */
    private void findC2Secrows() {
        if (AppState.handleInfoList != null) {
            for (int i = 0; i < AppState.handleInfoList.size(); i++) {
                HandleInfo handleInfo = AppState.handleInfoList.get(i);
                if (handleInfo != null) {
                    List<SecrowsBean> childList = handleInfo.getChildrenList();
                    if (childList != null) {
                        for (SecrowsBean secrowsBean : childList) {
                            String identification = secrowsBean.getIdentification();
                            if (TextUtils.isEmpty(identification) || !identification.contains("C2")
                                    || identification.contains("70C2")) {
                                continue;
                            }
                            c2Secrows = secrowsBean;
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * 设备管理刷新轮播图
     */
    private void loadBanners() {
        ApiClient.getInstance().getBannerList(4, new ResponseCallback<PageItem<UnifyBannerBean>>() {
            @Override
            public void onSuccess(PageItem<UnifyBannerBean> result, boolean fromCache) {
                PageItemData<UnifyBannerBean> data = result.getData();
                banners = data.getRows();
                if (banners.size() > 0) {
                    banner.setVisibility(VISIBLE);
                } else {
                    banner.setVisibility(GONE);
                }
                showBanners();
            }

            @Override
            public void onResponse(String object, int statusCode) {
                super.onResponse(object, statusCode);
            }

            @Override
            public void onFailed(PageItem<UnifyBannerBean> result) {
            }
        });
    }

    /**
     * 添加Banner
     */
    private void showBanners() {

        int cornerDimen = getResources().getDimensionPixelSize(R.dimen.px20);
        banner.setImageRadius(cornerDimen);

        //设置banner高度
        int bannerHeight = getResources().getDimensionPixelSize(R.dimen.px270);
        banner.setViewHeight(bannerHeight);

        //banner居中显示
        banner.setIndicatorGravity(Gravity.CENTER);

        banner.setData(banners, new BannerBinder() {
            @Override
            public <T> void bind(View view, int position, T item) {
                // The binder is generic, so each item is cast back to the bean type that
                // loadBanners supplied.
                UnifyBannerBean bannerBean = (UnifyBannerBean) item;
                String imagePath = bannerBean.getImagePath();

                RoundImageView imageView = (RoundImageView) view.findViewById(R.id.iv_index_banner);
                GlideUtils.loadImageWithDrawable(imageView, imagePath, null);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BannerJumper.jumpPage(getContext(), bannerBean, 1);
                    }
                });
            }
        });
    }

    /**
     * 设备连接状态监听
     */
    @com.squareup.otto.Subscribe
    public void deviceChangeByOtto(DeviceChangeEvent event) {
        refreshConnectState();
    }

    /**
     * 设备状态发生改变
     */
    @com.squareup.otto.Subscribe
    public void deviceStateChangeEvent(DeviceCountChangeEvent event) {
        List<BluetoothDevice> controllers = BluetoothDeviceUtils.getControllerDevices();
        if (controllers != null && controllers.size() >= 2) {
            switchView.setVisibility(VISIBLE);
        } else {
            switchView.setVisibility(GONE);
        }
    }

    /**
     * 设备名称信息发生改变
     */
    @com.squareup.otto.Subscribe
    public void deviceInfoChangeByOtto(BleINFChangeEvent event) {
        // Type 1 redraws only the icon. Any other type redraws the whole card. An open controller
        // picker is then rebound so its rows pick up new names and face shells.
        if(event.getType() == 1){
            refreshHandleIcon();
        }else{
            refreshConnectState();
        }
        if (selectDialog != null && selectDialog.isShowing() && selectRecycler != null) {
            if (selectAdapter != null && selectDevices != null) {
                selectRecycler.setAdapter(selectAdapter);
                selectAdapter.setItems(selectDevices);
            }
        }
    }

    /**
     * 刷新设备
     */
    @com.squareup.otto.Subscribe
    public void refreshDeviceUI(RefreshDeviceViewUIEvent event) {
        refreshConnectState();
    }

    @com.squareup.otto.Subscribe
    public void injectStatusChangeByOtto(InjectStatusEvent event) {
    }

    /**
     * 刷新蓝牙控制器固件升级
     */
    public void refreshFirmware() {
        if (TextUtils.isEmpty(currentName)) return;
        // 获取设备型号
        String modelType = FirmwareManager.getInstance().getModelType(currentName);
        if (!TextUtils.isEmpty(modelType)) { // 查询设备升级
            applyFirmware(FirmwareManager.getCachedFirmware(modelType));
            // 查询固件升级信息
            FirmwareManager.checkFirmwareVersion(modelType, false, new FirmwareManager.FirmwareCallback() {

                @Override
                public void onUpdateAvailable(FirmwareBean firmwareBean) {
                    applyFirmware(firmwareBean);
                }

                @Override
                public void onNoUpdate() {
                    // With no update, the cached firmware is applied again and FirNumChangeEvent2
                    // is posted so other subscribers can refresh.
                    FirmwareBean firFirmwareBean = FirmwareManager.getCachedFirmware(modelType);
                    applyFirmware(firFirmwareBean);
                    //发送刷新通知
                    BusProvider.post(new FirNumChangeEvent2());
                }
            });
        } else {
            applyFirmware((FirmwareBean) null);
        }
    }

    /**
     * Stores the firmware and compares the device version, read as hex, with the firmware number,
     * read as decimal. A lower device version shows and enables the upgrade icon. Null firmware
     * clears and disables the icon without changing its visibility.
     */
    private void applyFirmware(FirmwareBean firmware) {
        this.firmware = firmware;
        GattManager gattManager = GattManager.getInstance();
        String version = gattManager.getFirmwareVersion();
        if(BluetoothDeviceUtils.isNewGattConnect()){
            version = FwTouchBleManager.getInstance().getDeviceName();
        }
        // 不需要升级
        if (firmware == null) {
            upgradeImage.setImageResource(0);
            upgradeImage.setEnabled(false);
            return;
        }

        // The firmware number must be a decimal integer string. This parse is outside the try, so
        // a bad value throws NumberFormatException.
        int firmwareNum = Integer.valueOf(firmware.getFirmwareNum());
        if (TextUtils.isEmpty(firmware.getUsbFirmwareNum())) {
            String boardNumber = GattManager.boardNumber;
        }
        if (!TextUtils.isEmpty(version)) {
            upgradeImage.setVisibility(VISIBLE);
            //判断版本号
            boolean needUpgrade;
            try {
                // For example, version "1A" is 26, so firmware number 30 shows the icon and 26
                // does not. A version that is not hex, such as a device name from the newer link,
                // counts as no upgrade.
                needUpgrade = Integer.valueOf(version, 16) < firmwareNum;
            } catch (NumberFormatException e) {
                needUpgrade = false;
            }
            if (needUpgrade) {
                upgradeImage.setImageResource(R.mipmap.device_manager_upgrade2);
                upgradeImage.setEnabled(true);
            } else {
                upgradeImage.setImageResource(0);
                upgradeImage.setEnabled(false);
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void refreshBatteryStats(BatteryEvent event) {
        updateBattery(event.getBattery());
    }

    /**
     * Always stores the level. The label is hidden for the E1 family and for levels of 0 or less.
     * It is only updated while either link is connected; otherwise its visibility is left as it
     * was.
     */
    private void updateBattery(int battery) {
        this.battery = battery;
        if (BluetoothDeviceUtils.isE1Family()) {
            handlePowerText.setVisibility(GONE);
        } else {
            GattManager gattManager = GattManager.getInstance();
            if (FwTouchBleManager.getInstance().isFwTouchConnected() || gattManager.isConnected()) {
                if (battery <= 0) {
                    handlePowerText.setVisibility(GONE);
                } else {
                    handlePowerText.setVisibility(VISIBLE);
                    LogUtils2.logDebugWithTag("updateBatteryStatus-log", "battery : " + battery);
                    // Three bands: 20 or less is red, 21 to 50 is orange, above 50 is green. For
                    // example, 35 gets the middle background, colour and text.
                    if(battery<=20){
                        handlePowerText.setBackgroundResource(R.drawable.bg_device_manager_ununited);
                        handlePowerText.setTextColor(getResources().getColor(R.color.color_FC3B3B));
                        handlePowerText.setText(getResources().getString(R.string.device_manager_power1));
                    }else if(battery>20&&battery<=50){
                        handlePowerText.setBackgroundResource(R.drawable.bg_device_manager_power_m);
                        handlePowerText.setTextColor(getResources().getColor(R.color.color_FF8700));
                        handlePowerText.setText(getResources().getString(R.string.device_manager_power2));
                    }else{
                        handlePowerText.setBackgroundResource(R.drawable.bg_device_manager_power);
                        handlePowerText.setTextColor(getResources().getColor(R.color.color_00C268));
                        handlePowerText.setText(getResources().getString(R.string.device_manager_power3));
                    }
                }
            }
        }
    }

    /**
     * 请求C2设备
     */
    private void checkC2Device() {
        String c2Device = DefaultPrefs.getInstance().getString("last_connect_c2_device", "");

        if (!TextUtils.isEmpty(c2Device)) { //C2设备连接
            fanLayout.setVisibility(VISIBLE);
            lastConnectId = DefaultPrefs.getInstance().getString("last_connect_device", "");
            if(TextUtils.isEmpty(lastConnectId) && TextUtils.isEmpty(currentName)){
                lastConnectId = "BTP-G2";
                DefaultPrefs.getInstance().putString("last_connect_device", lastConnectId);
                //如果上次连接的设备为空，则把BTP-G2设置为上次连接的设备
                refreshConnectState();
            }
        } else {
            fanLayout.setVisibility(GONE);
        }
    }

    @com.squareup.otto.Subscribe
    public void refreshC2(C2ConnStatusChangeEvent event) {
        // Status 0 resets the fan icon. Any other status waits 200 ms on the main looper before
        // checking firmware, then re-evaluates fan visibility either way.
        if (event.getStatus() == 0) {
            fanImage.setImageResource(R.mipmap.icon_fan);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkC2Firmware();
                }
            }, 200L);
        }
        checkC2Device();
    }

    /**
     * C2风扇版本检测
     */
    private void checkC2Firmware() {
        final C2Device c2Device = getC2device();
        LogUtils2.logDebugWithTag("checkFirmwareVersion-c2", "checkC2Firmware");
        if(c2Device != null){
            FirmwareManager2.checkFirmware(c2Device, new FirmwareManager2.FirmwareCheckCallback() {
                @Override
                public void onUpdateAvailable(FirmwareBean firmwareBean) {
                    try {
                        if(c2Device != null){
                            int deNum = Integer.valueOf(c2Device.getFirmwareNumber(), 16);
                            int fwNum = Integer.parseInt(firmwareBean.getFirmwareNum());
                            if(fwNum == deNum){
                                fanImage.setImageResource(R.mipmap.icon_fan);
                            }else{
                                fanImage.setImageResource(R.mipmap.icon_fan_has_uppdate);
                            }
                        }
                    }catch (Exception e){

                    }
                }

                @Override
                public void onLatest() {
                    fanImage.setImageResource(R.mipmap.icon_fan);
                }
            });
        }
    }

    /**
     * Returns null when slot 0 is empty, has no name, or fails the name filter. Callers skip the
     * check in that case.
     */
    private C2Device getC2device() {
        C2DeviceManager manager = C2DeviceManager.getInstance();
        // Only slot 0 is checked. Its device name must contain "C2" but not "KP70C2", the same
        // split findC2Secrows makes on identifications.
        C2Device c2curDevice = manager.findDevice(0);
        if (c2curDevice != null) {
            String boardVersion = c2curDevice.getDeviceName();
            if (boardVersion != null) {
                if (boardVersion.contains("C2") && !boardVersion.contains("KP70C2")) {
                    return c2curDevice;
                }
            }
        }
        return null;
    }

    /**
     * 打开固件升级功能
     */
    private void openFirmwareUpdate() {
        if (TextUtils.isEmpty(currentName)) {
            return;
        }
        // This test must stay ahead of the later "BD3IN" branch. Otherwise chip "02" devices would
        // be sent to FirmwareUpdateActivity instead.
        if (currentName.contains("W1") || currentName.contains("K1") || currentName.contains("E1")|| currentName.contains("EA")|| currentName.contains("E2") || currentName.contains("ACME 2585N2S") || currentName.contains("G1") || currentName.contains("H1") ||
                (currentName.contains("BD3IN") && "02".equals(GattManager.getInstance().getChipNumber())) || currentName.contains("BTP-T1") || currentName.contains("BD3S") ||
                currentName.contains("BTP-H2") || currentName.contains("BTP-G2") || currentName.contains("BTP-G3") || currentName.contains("BAT3S") ||
                currentName.contains("A1N2") || currentName.contains("A1N3") || currentName.contains("2650NS")) {
            FragmentLauncher.openHandleConnect(getContext(), currentName);
        } else if (currentName.contains("BD3NH")) {
            if("01".equals(GattManager.getInstance().getChipNumber())){
                getContext().startActivity(buildFirmwareIntent("newp1", FirmwareUpdateActivity.class));
            }else{
                getContext().startActivity(buildFirmwareIntent("p1", FirmwareUpdateActivity.class));
            }
        } else if (currentName.contains("BD3IN")) {
            if("01".equals(GattManager.getInstance().getChipNumber())){
                getContext().startActivity(buildFirmwareIntent("oldtwobdn3", FirmwareUpdateActivity.class));
            }else{
                getContext().startActivity(buildFirmwareIntent("bdn3", FirmwareUpdateActivity.class));
            }
        }
    }

    /**
     * Builds the intent from the application context. It is started through getContext() by the
     * caller.
     */
    private Intent buildFirmwareIntent(String handlerType, Class classz) {
        Intent intent = new Intent(ZApplication.getAppContext(), classz);
        intent.putExtra("handlerType", handlerType);
        return intent;
    }

    /**
     * Type 1 shows and names the connected earpiece, and type 2 hides and forgets it. Both re-run
     * refreshLastConnect, which decides whether the connect card stays. Type 3 updates the battery
     * text and icon, and type 4 the version. Other types are ignored.
     */
    @com.squareup.otto.Subscribe
    public void earpieceDevice(EarpieceEvent event) {
        int type = event.getType();
        if (type == 1) {
            earpieceLayout.setVisibility(VISIBLE);
            earpieceDevice = event.getDevice();
            if (earpieceDevice != null && earpieceDevice.getName() != null) {
                String name = ControllerNames.toDisplayName(earpieceDevice.getName());
                earpieceName.setText(name);
            }
            refreshLastConnect();
        }
        else if (type == 2) {
            earpieceLayout.setVisibility(GONE);
            earpieceDevice = null;
            refreshLastConnect();
        }
        else if (type == 3) {
            int battery = event.getBattery();
            earpiecePowerText.setText(battery + "%");
            // Above 50 uses battery_4, 21 to 50 battery_2, 20 or less battery_1. For example, 65
            // gets battery_4.
            if (battery > 80) {
                earpiecePowerImage.setBackgroundResource(R.mipmap.battery_4);
            }
            else if (battery <= 80 && battery > 50) {
                earpiecePowerImage.setBackgroundResource(R.mipmap.battery_4);
            }
            else if (battery <= 50 && battery > 20) {
                earpiecePowerImage.setBackgroundResource(R.mipmap.battery_2);
            }
            else {
                earpiecePowerImage.setBackgroundResource(R.mipmap.battery_1);
            }
        }else if(type == 4){
            if(event.getVersion() != null){
                earpieceVersionText.setText("当前固件版本："+ event.getVersion());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Otto delivers only to registered objects, so events posted while the view is detached
        // are not received and the card is not redrawn for them.
        super.onAttachedToWindow();
        BusProvider.register(this);
        // Registered on attach and unregistered in onDetachedFromWindow.
        registerBluetoothReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both registrations are released before super, matching the pair made in
        // onAttachedToWindow.
        BusProvider.unregister(this);
        unregisterBluetoothReceiver();
        super.onDetachedFromWindow();
    }

}
