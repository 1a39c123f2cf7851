/*
 * Runs the app's main screen. onCreate does one-time setup: permissions, input-device listening, a
 * firmware check, background services, and a series of network fetches whose results mostly go
 * into DefaultPrefs or AppState for other screens to read. bindViews builds one FragmentTabHost
 * tab per MainTab value, links BottomTabView clicks to those tab indices, and starts the
 * version-check chain activateDevice, checkAppVersion, fetchGradInfo, handleUpdate, whose update
 * dialogs pass through a dialog queue shared in ZApplication. Methods marked @Subscribe react to
 * Otto bus events by switching tabs, refreshing data or passing a flag to setDfuVisible. NFC
 * foreground dispatch delivers tags to onNewIntent, where a MAC address is read from the tag and
 * handed to Bluetooth pairing. onDestroy undoes the receiver and listener registrations made here.
 */
package com.dortabex.center.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.input.InputManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.google.gson.Gson;
import com.lzy.okhttpserver.download.DownloadManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.AppConfigData;
import com.dortabex.center.bean.BTAppUpdateInfoItem;
import com.dortabex.center.bean.BannerBean;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.bean.BaseRowsListResult;
import com.dortabex.center.bean.BbsIndexTagEntity;
import com.dortabex.center.bean.ConfigResult;
import com.dortabex.center.bean.CoordinateDatabaseBean;
import com.dortabex.center.bean.FirNumChangeEvent2;
import com.dortabex.center.bean.FirNumChangeEvent3;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.GameConfigResult;
import com.dortabex.center.bean.GameMoney;
import com.dortabex.center.bean.GradInfoBean;
import com.dortabex.center.bean.HandleInfo;
import com.dortabex.center.bean.IconListBean;
import com.dortabex.center.bean.LoginFlag;
import com.dortabex.center.bean.MouseOffsetDatabaseBean;
import com.dortabex.center.bean.PackageNameIdMappingTable;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PageItemData;
import com.dortabex.center.bean.PrivacySettingData;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.bean.TcAppUpdateInfo;
import com.dortabex.center.bean.TcBaseDataResponse;
import com.dortabex.center.bean.UnifyBannerBean;
import com.dortabex.center.bean.UpdateInfo;
import com.dortabex.center.bean.UserCenterData;
import com.dortabex.center.bean.UserInfo;
import com.dortabex.center.bean.UserVerifyStatusData;
import com.dortabex.center.business.bluetooth.BluetoothScanner;
import com.dortabex.center.business.callback.TcDataCallback;
import com.dortabex.center.business.manager.AnalyticsReporter;
import com.dortabex.center.business.manager.BuryingPointReporter;
import com.dortabex.center.business.manager.CollectManager;
import com.dortabex.center.business.manager.DownloadedGameCache;
import com.dortabex.center.business.manager.FirmwareManager;
import com.dortabex.center.business.manager.GameListManager;
import com.dortabex.center.business.manager.MineGameManager;
import com.dortabex.center.business.manager.GameStatisticsManager;
import com.dortabex.center.business.manager.GameTimeStatistics;
import com.dortabex.center.business.manager.GrayscaleManager;
import com.dortabex.center.business.manager.MessageHistory;
import com.dortabex.center.business.manager.PackageIdCache;
import com.dortabex.center.business.manager.SearchHistory;
import com.dortabex.center.business.manager.SplashAdManager;
import com.dortabex.center.business.manager.UpdateManager;
import com.dortabex.center.business.manager.WifiActivateTracker;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.ActivityLifecycleChangeEvent;
import com.dortabex.center.business.otto.ActivityResumeEvent;
import com.dortabex.center.business.otto.BackGroundEjectPermissionEvent;
import com.dortabex.center.business.otto.BirthdayGiftEvent;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommReloadEvent;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.DeviceChangeEvent;
import com.dortabex.center.business.otto.DrawLayoutEvent;
import com.dortabex.center.business.otto.FirNumChangeEvent;
import com.dortabex.center.business.otto.GameLibBottomPositionEvent;
import com.dortabex.center.business.otto.HandlerDfuEvent;
import com.dortabex.center.business.otto.JumpEvent;
import com.dortabex.center.business.otto.KeyPageReloadEvent;
import com.dortabex.center.business.otto.LoginEvent;
import com.dortabex.center.business.otto.LoginOutEvent;
import com.dortabex.center.business.otto.LogoutEvent;
import com.dortabex.center.business.otto.NetworkStatusChangeWifiEvent;
import com.dortabex.center.business.otto.NotificationEvent;
import com.dortabex.center.business.otto.PersonalCenterEvent;
import com.dortabex.center.business.otto.ProjectionChangeEvent;
import com.dortabex.center.business.otto.ShopReloadEvent;
import com.dortabex.center.business.otto.ShowDialogEvent;
import com.dortabex.center.business.otto.ToDeviceEvent;
import com.dortabex.center.business.otto.ToMyGameEvent;
import com.dortabex.center.business.otto.UserInfoChangeEvent;
import com.dortabex.center.business.otto.YouBIChangeEvent;
import com.dortabex.center.business.otto.YouZanLoginEvent;
import com.dortabex.center.business.wifiadb.WifiAdbFacade;
import com.dortabex.center.c2.C2Device;
import com.dortabex.center.c2.C2DeviceManager;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.api.KeyTemplateManager;
import com.dortabex.center.api.OpenApiClient;
import com.dortabex.center.btImgUpd.common.BluetoothPairing;
import com.dortabex.center.common.util.AppVersionUtils;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.fwTouch.ble.FwTouchBleManager;
import com.dortabex.center.iwifiadbtest.AdbConfig;
import com.dortabex.center.iwifiadbtest.NativeUtils;
import com.dortabex.center.keepalive.utils.KeepAliveManager;
import com.dortabex.center.keepalive.utils.ScreenReceiverUtils;
import com.dortabex.center.receiver.NetworkReceiver;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.inject.KeyboardInjectManager;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.tools.MainTab;
import com.dortabex.center.ui.widget.AdBannerDialog;
import com.dortabex.center.ui.widget.BottomTabView;
import com.dortabex.center.ui.widget.InterceptFrameLayout;
import com.dortabex.center.ui.widget.InterceptRelativeLayout;
import com.dortabex.center.ui.widget.PointsToastDialog;
import com.dortabex.center.ui.widget.QuickStartGameView;
import com.dortabex.center.ui.widget.ScrimInsetsFrameLayout;
import com.dortabex.center.ui.widget.dialog.InjectDialog;
import com.dortabex.center.ui.widget.dialog.UpdateDialog;
import com.dortabex.center.utils.BackgroundPermissionUtils;
import com.dortabex.center.utils.BirthdayGiftHelper;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUploader;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.NotchUtils;
import com.dortabex.center.utils.PermissionRequester;
import com.dortabex.center.utils.ScreenUtils;
import com.dortabex.center.utils.SharkDeviceCheck;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.TimeUtils;
import com.dortabex.center.utils.TimedTaskManager;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.adb.AdbConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

/**
 * Implements InputManager.InputDeviceListener so it can be registered in initInputAndServices.
 * Connecting an input device re-runs checkDeviceFirmware, and removing one passes false to
 * setDfuVisible.
 */
public class MainActivity extends BaseImmersiveFragmentActivity implements InputManager.InputDeviceListener {
    /**
     * Static, so it lives as long as the process. The static block sets it to true, and the first
     * initInputAndServices call clears it, so the download, collect, game-list and mine-game
     * managers are initialised once even if this activity is recreated.
     */
    private static boolean firstLaunch;
    /**
     * Static and false by default. checkFirmwareUpdate sets it on its first call, so the startup
     * firmware check runs at most once per process.
     */
    private static boolean startupChecked;
    static {
        firstLaunch = true;
    }
    /**
     * Set to true at the end of the early onCreate steps and not cleared anywhere in this class.
     */
    public static boolean created;
    /**
     * One-shot flag read by startActivity: when true, the next startActivity call uses the
     * slide_in/slide_no transition, and the flag is reset afterwards either way.
     */
    public static boolean pendingSlideAnimation;
    /**
     * Static flag checked in bindViews; while true, bindViews starts either device activation or
     * the version check.
     */
    public static boolean shouldCheckUpdate = true;
    private FragmentTabHost tabHost;
    /**
     * Index of the tab to show. It is read from the "index" extra (default 0) and overwritten by
     * every BottomTabView selection.
     */
    private int currentTab = 0;
    /**
     * Previous selected tab. onTabSelected compares it with currentTab to tell a fresh switch from
     * a reselect of the same tab.
     */
    private int lastTabIndex;
    private InputManager inputManager;
    private InterceptFrameLayout tabFrameLayout;
    private InterceptRelativeLayout lookRl;
    private MainTab[] tabClz;
    private ScrimInsetsFrameLayout drawerLayout;
    private boolean openFromIndex;
    private ImageView iv_float_game_lib_nav;
    /**
     * Read from the "is_delete_use_key" extra. A value of 2 makes onNewIntent go back to the home
     * tab.
     */
    private int deleteUseKeyMode;

    private QuickStartGameView quickStartGameView;
    private int tabSize;
    private boolean recoveryFlag = true;
    private int mVersionCode;
    /**
     * Version code from the server's UpdateInfo. checkAppVersion stores it, and fetchGradInfo
     * compares the grad info's upVer with it.
     */
    private int remoteVersionCode;
    /**
     * Last UpdateInfo read from UpdateManager. showUpdateDialog reads its message, so
     * checkAppVersion must have filled it first.
     */
    private UpdateInfo updateInfo;
    private PermissionRequester permissionHelper;
    /**
     * Toggled between resumes so the permission request is not re-issued on the resume that
     * directly follows a request or its result; see onResume.
     */
    private boolean permissionAuto = false;
    private KeepAliveManager mKeepAliveUtils;
    private BirthdayGiftHelper giftHelper;
    /**
     * Set by hideFirstTip and consumed by the next onResume, which posts a ShowDialogEvent once.
     */
    private boolean showDialog;
    private PopupWindow popupWindow;
    private SystemDialogReceiver mSystemDialogReceiver;
    private BluetoothStateBroadcastReceive receiver;
    private NetworkReceiver networkReceiver;
    private BottomTabView bottomTabView;
    /**
     * Result of fetchHandleList, which can come from the 7-day cache.
     */
    private PageItemData<HandleInfo> handleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS makes this window responsible for drawing the status
        // and navigation bar backgrounds.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Builds permissionHelper before anything else. onResume and onActivityResult call it
        // without a null check.
        setupPermissionHelper();
        // On a fresh start, the launch intent's extras set currentTab, openFromIndex,
        // deleteUseKeyMode and AppState.isConfigLoaded. onNewIntent repeats this for later
        // intents.
        parseIntentExtras(getIntent());
        initInputAndServices();
        // Does nothing after the first call in the process, because startupChecked guards it.
        checkFirmwareUpdate();
        BluetoothScanner.getInstance().init(ZApplication.getAppContext());
        created = true;
        GattManager.getInstance().switchIfNeeded();
        AppState.isHandleEnabled = true;
        AppState.isOfflineMode = true;
        try {
            // After 3 s, each non-empty entry in ZApplication.pendingKeys is split on "#" and
            // shown as a PointsToastDialog. For example, "x#10#2" becomes the text "x" with the
            // integers 10 and 2. The list is then cleared so the same entries are not shown twice.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (String s : ZApplication.pendingKeys) {
                        if (!TextUtils.isEmpty(s)) {
                            String[] split = s.split("#");
                            PointsToastDialog pointsToastDialog = new PointsToastDialog(MainActivity.this,split[0],  Integer.parseInt(split[1]),  Integer.parseInt(split[2]));
                            pointsToastDialog.show();
                        }
                    }
                    ZApplication.pendingKeys.clear();
                }
            }, 3000L);
        } catch (Exception ignored) {
        }
        Log.d("Main-SystemClock","SystemClock.elapsedRealtime():"+SystemClock.elapsedRealtime());
        Log.d("MainActivity11","CheckBackGroundEjectPermissionUtils.canBackgroundStart(this):"+BackgroundPermissionUtils.canBackgroundStart(this));
        // Stores whether the app may start activities from the background.
        // backGroundEjectPermissionEvent refreshes the same flag later.
        AppState.isCompressed = BackgroundPermissionUtils.canBackgroundStart(this);
        fetchConfig();
        fetchUserVerifyStatus();
        try {
            boolean hasNotch = NotchUtils.hasNotch(this);
            int notchHeight = NotchUtils.getNotchHeight(this);
            // Saved as "<hasNotch>#<height>", for example "true#80"; any exception from the notch
            // helpers just skips the write.
            DefaultPrefs.getInstance().put("HasNotch", hasNotch+"#"+notchHeight);
        } catch (Exception ignored) {
        }
        fetchBbsIndexRegion();
        // The native server and the Wi-Fi ADB scan below run only when SharkDeviceCheck reports
        // support.
        if (SharkDeviceCheck.isSupported()) {
            startNativeServer();
        }
        // AppState.isLoadingMore holds the stored "cb_switch_old_keyadapterView" switch only while
        // the calls up to the reset further down run.
        AppState.isLoadingMore = DefaultPrefs.getInstance().get("cb_switch_old_keyadapterView",false);
        if (isLoggedIn()) {
            InjectKeyManager.getInstance().checkAccount();
            KeyboardInjectManager.getInstance().reset();
        }
        BuryingPointReporter.reportBuryingPoints();
        // Sends "screenZero#1" or "screenZero#0" depending on ScreenUtils.isScreenNeedFix().
        // fetchGameConfig sends the same action again once its data has been saved.
        FloatWindowManager.getInstance().sendAction("screenZero#" + (ScreenUtils.isScreenNeedFix() ? 1 : 0));
        fetchGameConfig();
        String currentDeviceID = DefaultPrefs.getInstance().get("last_connect_c2_device", "");
        // A saved "last_connect_c2_device" id means a C2 device was connected before, so slot 0 is
        // asked to reconnect.
        if (!TextUtils.isEmpty(currentDeviceID)) {
            C2DeviceManager.getInstance().reconnect(0);
        }
        fetchPackageMapping();
        AppState.isLoadingMore = false;
        AppState.isMuted = false;
        fetchAlertBanner();

        if (SharkDeviceCheck.isSupported()) {
            // With Wi-Fi up, the port scan starts immediately. Otherwise a network receiver is
            // registered, and networkStatusChange starts the scan when Wi-Fi comes up.
            boolean wifiConnected = CommonUtil.isWifiConnected(this);
            WifiAdbFacade.getInstance(this).setScanning(wifiConnected);
            LogUtils2.logDebug("WifiAdbActivateManager wifiConnected-log : " + wifiConnected);
            if (wifiConnected) {
                WifiAdbFacade.getInstance(this).scanConnPort();
            } else {
                registerNetworkReceiver();
            }
        }
        sendVirtualStatus();

        // giftHelper must exist before any BirthdayGiftEvent arrives, because birthdayGift calls
        // it without a null check.
        giftHelper = new BirthdayGiftHelper();
        giftHelper.showBirthdayGiftDialog(this);
        initNfc();
        fetchPrivacySetting();
        fetchAppConfig();
        GameStatisticsManager.getInstance().startReporting();
        checkGameUpdates();
        // activateDevice writes "key_device_id". If it is still empty here, for example before the
        // first activation succeeds, logs are uploaded.
        String keyDeviceId = DefaultPrefs.getInstance().get("key_device_id","");
        LogUtils2.saveLogFile("main deviceID : "+keyDeviceId, "keyDeviceId.txt");
        if (TextUtils.isEmpty(keyDeviceId)) {
            LogUploader.uploadLogs();
        }
    }

    /**
     * 上报游戏版本，获取游戏更新信息
     */
    private void checkGameUpdates() {
        // Builds the installed-package list on the calling thread and sends it to the server. The
        // same list is captured for buildPkgUpdateJson in the callback. Only a response with a
        // non-null body and app list overwrites "pkgname_update"; errors leave the old value in
        // place.
        List<BTAppUpdateInfoItem> installGameList = getInstalledGameList();
        LogUtils2.logDebug("openGameUpdateList installGameList:"+new Gson().toJson(installGameList));
        OpenApiClient.getInstance().reportGameUpdates(new TcDataCallback<TcBaseDataResponse<TcAppUpdateInfo>>() {
            @Override
            public void onSuccess(TcBaseDataResponse<TcAppUpdateInfo> response, boolean isCached) {
                TcAppUpdateInfo body = response.getBody();
                LogUtils2.logDebug("openGameUpdateList "+response);
                if (body != null) {
                    List<BTAppUpdateInfoItem> appUpdateInfoItems = body.getApps();
                    if (appUpdateInfoItems != null) {
                        String updateApp = buildPkgUpdateJson(installGameList,appUpdateInfoItems);
                        DefaultPrefs.getInstance().put("pkgname_update", updateApp);
                    }
                }
            }

            @Override
            public void onRawResponse(String rawData) {
                LogUtils2.logDebug("openGameUpdateListAA " + rawData);
            }

            @Override
            public void onError(Exception error) {
            }
        },installGameList);
    }
    
    /**
     * Turns the server's update list into a JSON object mapping package name to version code, for
     * example [{a,3},{b,7}] becomes {"a":3,"b":7}. For a repeated package name, the later entry
     * wins because of HashMap.put. The installed list is only checked for null. A null list or any
     * exception returns "".
     */
    private String buildPkgUpdateJson(List<BTAppUpdateInfoItem> installLists, List<BTAppUpdateInfoItem> appUpdateInfoItems) {
        try {
            if (installLists == null || appUpdateInfoItems == null) {
                return "";
            }
            Map<String, Integer> jsonMap = new HashMap<>();
            for (int i = 0; i < appUpdateInfoItems.size(); i++) {
                jsonMap.put(appUpdateInfoItems.get(i).getPkgName(),appUpdateInfoItems.get(i).getVersionCode());
            }
            Gson gson = new Gson();
            return gson.toJson(jsonMap);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     *  获取应用配置
     */
    private void fetchAppConfig() {
        // Saves the config's "topTopicsName" into DefaultPrefs; a failed call leaves the earlier
        // value.
        ApiClient.getInstance().getAppConfig(new ResponseCallback<BaseDataResult<AppConfigData>>() {
            @Override
            public void onSuccess(BaseDataResult<AppConfigData> result, boolean fromCache) {
                AppConfigData appConfigData = result.getData();
                DefaultPrefs.getInstance().put("topTopicsName",appConfigData.getTopTopicsName());
            }
            @Override
            public void onFailed(BaseDataResult<AppConfigData> response) {
            }
        });
    }

    /**
     * 获取隐私设置信息
     */
    public void fetchPrivacySetting() {
        // Saves "recShowStatus" only when the response carries privacy data; failures and empty
        // data keep the previous value.
        ApiClient.getInstance().getUserPrivacy(new ResponseCallback<BaseDataResult<PrivacySettingData>>() {
            @Override
            public void onSuccess(BaseDataResult<PrivacySettingData> result, boolean fromCache) {
                PrivacySettingData userPrivacy = result.getData();
                if (userPrivacy != null) {
                    DefaultPrefs.getInstance().put("recShowStatus", userPrivacy.getRecShowStatus());
                }
            }
            @Override
            public void onFailed(BaseDataResult<PrivacySettingData> response) {
            }
        });
    }

    /**
     * Listens for Wi-Fi state, Wi-Fi network state and connectivity broadcasts. It is registered
     * only when Wi-Fi was down at startup and is unregistered in onDestroy.
     */
    private void registerNetworkReceiver() {
        this.networkReceiver = new NetworkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        MainActivity.this.registerReceiver(this.networkReceiver, intentFilter);
    }

    @Subscribe
    public void networkStatusChange(NetworkStatusChangeWifiEvent event) {
        if (SharkDeviceCheck.isSupported()) {
            LogUtils2.logDebug("WifiAdbActivateManager networkStatusChange wifiConnected-log true scanConnPort");
            LogUtils2.writeRotatingLogA("WifiAdbActivateManager networkStatusChange wifiConnected-log true scanConnPort", "wifiAdbActiveLog.txt");
            WifiAdbFacade.getInstance(this).scanConnPort();
        }
    }

    /**
     * Stores "virtual_toggle" as true before SocketClient sends the device status.
     */
    private void sendVirtualStatus() {
        DefaultPrefs.getInstance().put("virtual_toggle", true);
        SocketClient.getInstance().sendDeviceStatus2Java();
    }

    /**
     * Ensures the external files directory exists, then, on API 30 or higher only, hands its path
     * to the native server and starts it. AdbConfig.wifiAdbReady is set only on that path. A null
     * external directory skips everything.
     */
    private void startNativeServer() {
        File externalFilesDir = getExternalFilesDir(null);
        if (externalFilesDir != null) {
            String adbDir = externalFilesDir.toString();
            File file = new File(adbDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            LogUtils2.logDebug("NativeUtils-log","11");
            if (Build.VERSION.SDK_INT >= 30) {  // Build.VERSION_CODES.R
                LogUtils2.logDebug("NativeUtils-log","222");
                if (file.exists()) {
                    NativeUtils.setTmpPath(file.getPath());
                    NativeUtils.startServer();
                    LogUtils2.logDebug("NativeUtils-log","startServer");
                    AdbConfig.wifiAdbReady = true;
                }
            }
        }
    }

    /**
     * 获取弹窗广告
     */
    private void fetchAlertBanner() {
        // Always fetches from the network, tagged "alertPage". The returned banner goes to
        // showAlertOnce, which decides whether to display it.
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId();
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "alertPage", paramBuilder);
        new HttpRequester.RequestBuilder()
                .setRequestUrl(url)
                .setForceNetwork(true)
                .build()
                .executeWithTag(new ResponseCallback<BaseDataResult<UnifyBannerBean>>() {

                    @Override
                    public void onResponse(String rawResponse, int responseCode) {
                        super.onResponse(rawResponse, responseCode);
                        rawResponse = StringUtils.normalize(rawResponse);
                    }

                    @Override
                    public void onSuccess(BaseDataResult<UnifyBannerBean> result, boolean fromCache) {
                        UnifyBannerBean alertBeans = result.getData();
                        showAlertOnce(alertBeans);
                    }

                    @Override
                    public void onFailed(BaseDataResult<UnifyBannerBean> response) {
                    }
                }, "alertPage");
    }

    /**
     * Limits an alert dialog to getOpenNum() showings per day using a DefaultPrefs counter keyed
     * by alert id plus TimeUtils.formatDate of now. With openNum 2, the count goes 0 to 1 (shown),
     * then 1 to 2 (shown), and the third call finds 2 < 2 false and shows nothing until the
     * formatted date changes.
     */
    private void showAlertOnce(UnifyBannerBean alertBeans) {
        // 检查今天的显示次数是否还未达到上限
        if (alertBeans != null) {
            int clickCount = DefaultPrefs.getInstance().get("alertId##"+alertBeans.getId()+TimeUtils.formatDate(System.currentTimeMillis()), 0);
            if (clickCount < alertBeans.getOpenNum()) {
                // Drops the counter formatted for 24 hours earlier (86400000 ms) so the previous
                // day's key does not stay in the preferences.
                DefaultPrefs.getInstance().remove("alertId##"+alertBeans.getId()+TimeUtils.formatDate(System.currentTimeMillis()-86400000));
                clickCount = clickCount + 1;
                DefaultPrefs.getInstance().put("alertId##"+alertBeans.getId()+TimeUtils.formatDate(System.currentTimeMillis()), clickCount);
                AdBannerDialog dialog = new AdBannerDialog(this, alertBeans);
                dialog.show();
            }
        }
    }

    @Subscribe
    public void backGroundEjectPermissionEvent(BackGroundEjectPermissionEvent event) {
        AppState.isCompressed = BackgroundPermissionUtils.canBackgroundStart(this);
    }

    @Override
    public void startActivityAsCaller(Intent intent, Bundle options, boolean ignoreTargetSecurity, int userId) {
        super.startActivityAsCaller(intent, options, ignoreTargetSecurity, userId);
    }
    /**
     * Startup firmware check, run once per process. An empty AppState.userIdText passes false to
     * setDfuVisible. A name lacking the R.string.betop text returns without touching the flag.
     * Otherwise FirmwareManager maps the name to a model and reports asynchronously, with an
     * unknown model passing false.
     */
    private void checkFirmwareUpdate() {
        if (!startupChecked) {
            startupChecked = true;
            if (TextUtils.isEmpty(AppState.userIdText)) {
                setDfuVisible(false);
                return;
            }
            String deviceName = AppState.userIdText;
            if (TextUtils.isEmpty(deviceName) || !deviceName.contains(getString(R.string.betop))) {
                return;
            }
            String model = FirmwareManager.getInstance().getModelType(deviceName);
            if (!TextUtils.isEmpty(model)) {
                FirmwareManager.checkFirmwareVersion(model, false, new FirmwareManager.FirmwareCallback() {
                    @Override
                    public void onUpdateAvailable(FirmwareBean firmwareInfo) {
                        setDfuVisible(true);
                    }
                    @Override
                    public void onNoUpdate() {
                        setDfuVisible(false);
                    }
                });
            } else {
                setDfuVisible(false);
            }
        }
    }
    private void initInputAndServices() {
        // When GrayscaleManager marks the app as gray, the filter is applied to the whole decor
        // view so every screen below it is affected.
        if (GrayscaleManager.getInstance().checkGrayMarking(true)) {
            GrayscaleManager.getInstance().applyGrayFilter(getWindow().getDecorView());
        }
        this.inputManager = (InputManager) getSystemService(INPUT_SERVICE);
        // A null handler makes InputManager call the listener on the calling thread's looper.
        // onDestroy unregisters it.
        this.inputManager.registerInputDeviceListener(this, null);
        // The managers inside run only on the first call in the process. SearchHistory,
        // MessageHistory and the delayed tasks below run on every creation.
        if (firstLaunch) {
            firstLaunch = false;
            DownloadManager.getInstance().init();
            DownloadedGameCache.getInstance().reloadFromDownloads();
            CollectManager.getInstance().init();
            GameListManager.getInstance().init(getApplicationContext());
            MineGameManager.getInstance().init(getApplicationContext());
            if (!BluetoothScanner.getInstance().isReady()) {
                BluetoothScanner.getInstance().init(getApplicationContext());
            }

        }
        SearchHistory.getInstance().loadHistory();
        MessageHistory.getInstance().loadMessages();
        // The ADB connection is delayed by 2 s, and the Wi-Fi activation statistics check by 5 s,
        // so neither runs during the rest of startup.
        AdbConnection.connectDelayed(2000L);
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (WifiActivateTracker.getInstance().hasPendingUpdate()) {
                    WifiActivateTracker.getInstance().uploadStatistics();
                }
            }
        },5000L);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        this.drawerLayout = (ScrimInsetsFrameLayout) findView(R.id.root);
        findViewAttachOnclick(R.id.first_tip_know);
        this.lookRl = (InterceptRelativeLayout) findViewAttachOnclick(R.id.look_rl);
        this.iv_float_game_lib_nav = (ImageView) this.findViewAttachOnclick(R.id.iv_float_game_lib_nav);
        initTabs();
        // "first_300" defaults to true, so only the first run fetches the handle list and then
        // stores false. hideFirstTip also clears it.
        boolean firstTipRead = DefaultPrefs.getInstance().get("first_300", true);
        // With no cached UpdateInfo, the device is activated first, and activateDevice's success
        // path calls checkAppVersion itself. With cached info, the version is checked at once,
        // without a toast when up to date.
        if (shouldCheckUpdate) {
            this.updateInfo = UpdateManager.getInstance().getUpdateInfo();
            if (this.updateInfo == null) {
                activateDevice();
            } else {
                checkAppVersion(false);
            }
        }
        if (firstTipRead) {
            fetchHandleList();
            DefaultPrefs.getInstance().put("first_300", false);
        }
        fetchShopInfo();
    }

    /**
     * Missing keys fall back to 0 or false. A null intent or null extras leave every field
     * unchanged, so earlier values remain.
     */
    private void parseIntentExtras(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                this.currentTab = bundle.getInt("index", 0);
                this.openFromIndex = bundle.getBoolean("isindex", false);
                this.deleteUseKeyMode = bundle.getInt("is_delete_use_key", 0);
                AppState.isConfigLoaded = bundle.getBoolean("resetBle", false);
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntentExtras(intent);
        readNfcTag(intent);
        if ((2 == this.deleteUseKeyMode)) {
            bottomTabView.selectHomeTab();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FloatWindowManager.getInstance().hideGuide();
        FloatWindowManager.getInstance().dismissSmallKeyBoardAndView();
        GameTimeStatistics.getInstance().reportGameState("", false, "main");
        BusProvider.post(new ActivityLifecycleChangeEvent(1));
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                BusProvider.post(new ActivityResumeEvent(1));
            }
        }, 200L);
        if (this.openFromIndex) {
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        tabHost.setCurrentTab(currentTab);
                        // Only tab 1 is also selected on BottomTabView here; other indices change
                        // just the tab host.
                        if (currentTab == 1) {
                            bottomTabView.selectDeviceTab();
                        }
                        openFromIndex = false;
                    } catch (Exception ignored) {
                    }
                }
            }, 300L);
        }
        // A resume that follows setup or a permission result only sets permissionAuto to true. A
        // later resume with the flag set calls request() again. For example: result received
        // (false), next resume sets true, the following resume requests.
        if (this.permissionAuto) {
            this.permissionHelper.request();
        } else {
            this.permissionAuto = true;
        }
        if (this.showDialog) {
            this.showDialog = false;
            BusProvider.post(new ShowDialogEvent());
        }
        // NFC foreground dispatch is active only between onResume and onPause. Both calls are
        // skipped when initNfc found no adapter.
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, nfcIntentFilters, null);
        if (quickStartGameView != null) {
            quickStartGameView.refresh();
        }
        com.shuyu.gsyvideoplayer.GSYVideoManager.onResume();
    }

    /**
     * Requests storage write (code 102) and fine location (code 103) through PermissionRequester.
     * If either is not granted, it requests immediately and clears permissionAuto so the first
     * onResume does not request a second time.
     */
    private void setupPermissionHelper() {
        PermissionRequester.PermissionRequest[] permissions = {new PermissionRequester.PermissionRequest(
                StringHelper.getStringRes(R.string.storage_space), "android.permission.WRITE_EXTERNAL_STORAGE",
                StringHelper.getStringRes(R.string.read_storage_space), 102, false, true, true),
                new PermissionRequester.PermissionRequest(StringHelper.getStringRes(R.string.location_permission),
                        "android.permission.ACCESS_FINE_LOCATION",
                        StringHelper.getStringRes(R.string.location_permission_explain), 103, false, true, true)};
        permissionHelper = new PermissionRequester(this, permissions);
        if (!permissionHelper.isGranted()) {
            this.permissionAuto = false;
            permissionHelper.request();
        }
    }

    @Override
    public void onPause() {
        BusProvider.post(new ActivityLifecycleChangeEvent(2));
        super.onPause();
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);
        com.shuyu.gsyvideoplayer.GSYVideoManager.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.permissionAuto = false;
        this.permissionHelper.onRequestResult(requestCode, permissions, grantResults);
        if ((requestCode == 103) && (grantResults.length > 0)) {
            int result = grantResults[0];
        }
    }

    /**
     * When logged in, fetches the user center and merges the returned nickname and portrait into
     * the stored "key_account_info" JSON, then posts UserInfoChangeEvent. Nothing is written when
     * no account info is stored or the response has no data.
     */
    public void refreshUserCenter() {
        if (isLoggedIn()) {
            String privateUid = StringUtils.normalize(DefaultPrefs.getInstance().get("key_account_name", ""));
            HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                    .addDeviceId()
                    .addParam(privateUid);
            String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "userCenter", paramBuilder);
            new HttpRequester.RequestBuilder()
                    .setRequestUrl(url)
                    .setForceNetwork(true)
                    .build()
                    .executeWithTag(new ResponseCallback<BaseDataResult<UserCenterData>>() {
                        @Override
                        public void onResponse(String rawResponse, int responseCode) {
                            super.onResponse(rawResponse, responseCode);
                            rawResponse = StringUtils.normalize(rawResponse);
                        }

                        @Override
                        public void onErrorCode(int code) {
                            super.onErrorCode(code);
                        }

                        @Override
                        public void onSuccess(BaseDataResult<UserCenterData> result, boolean fromCache) {
                            UserCenterData response = result.getData();
                            String accountInfo = DefaultPrefs.getInstance().get("key_account_info", "");
                            if (!TextUtils.isEmpty(accountInfo) && response != null) {
                                UserInfo.DataBean userData = new Gson().fromJson(accountInfo, UserInfo.DataBean.class);
                                userData.setNickname(response.getNickName());
                                userData.setPortrait(response.getPortrait());
                                String jsonData = new Gson().toJson(userData);
                                DefaultPrefs.getInstance().put("key_account_info", jsonData);
                                BusProvider.post(new UserInfoChangeEvent());
                            }
                        }

                        @Override
                        public void onEmptyData() {
                        }

                        @Override
                        public void onFailed(BaseDataResult<UserCenterData> response) {
                        }
                    }, "userCenter");
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (pendingSlideAnimation) {
            overridePendingTransition(R.anim.slide_in, R.anim.slide_no);
        }
        pendingSlideAnimation = false;
    }

    /**
     * Creates one tab per MainTab value, using its string resource as both tag and title and its
     * class as the fragment. Tab indices therefore follow the enum's declaration order, and
     * BottomTabView positions passed to setCurrentTab must match that order.
     */
    private void initTabs() {
        this.tabFrameLayout = (InterceptFrameLayout) findView(R.id.navigation_content);
        this.tabHost = (FragmentTabHost) findViewById(R.id.mineTabHost);

        // 设置TabHost
        tabHost.setup(this, this.getSupportFragmentManager(), R.id.tabContent);

        // 消除分隔线
        tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);

        this.tabClz = MainTab.values();
        tabSize = getResources().getDimensionPixelSize(R.dimen.px140);

        // 循环添加选项卡
        for (MainTab tabOption : this.tabClz) {
            // 创建Tab
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(tabOption.getResName()));
            // 自定义Tab布局
            View tabView = LayoutInflater.from(this).inflate(tabOption.getLayoutId(), null);
            TextView tvTabTitle = (TextView) tabView.findViewById(R.id.tvTabTitle);
            // 设置标题
            tvTabTitle.setText(getString(tabOption.getResName()));
            // 绑定视图
            tabSpec.setIndicator(tabView);
            // 添加选项卡
            tabHost.addTab(tabSpec, tabOption.getClz(), null);
        }
        // An out-of-range currentTab from the intent throws here and is ignored, leaving the
        // default tab.
        try {
            tabHost.setCurrentTab(currentTab);
        } catch (Exception ignored) {

        }
        quickStartGameView = (QuickStartGameView) findViewById(R.id.quick_start_game_layout);

        bottomTabView = (BottomTabView) findViewById(R.id.bottomTabView);
        bottomTabView.setOnTabClickListener(new BottomTabView.OnTabChangeListener() {
            @Override
            public void onTabSelected(int position) {
                try {
                    currentTab = position;
                    tabHost.setCurrentTab(currentTab);

                    // Tab 2 posts ShopReloadEvent only when switching in from another tab. Tab 3
                    // posts CommReloadEvent only on reselect. Tab 0 refreshes the user center on
                    // every selection. Tab 1 hides the floating game-library button and posts
                    // KeyPageReloadEvent on reselect.
                    if (currentTab == 2 && lastTabIndex != currentTab) {
                        //刷新商城
                        BusProvider.post(new ShopReloadEvent());
                    } else if (currentTab == 3) {
                        //刷新小区
                        if (lastTabIndex == currentTab) {
                            BusProvider.post(new CommReloadEvent());
                        }
                    } else if (currentTab == 0) {
                        refreshUserCenter();
                    } else if (currentTab == 1) {
                        iv_float_game_lib_nav.setVisibility(View.GONE);
                        if (lastTabIndex == currentTab) {
                            BusProvider.post(new KeyPageReloadEvent());
                        }

                    }
                    // Updated after the checks above, because they compare against the previous
                    // selection.
                    lastTabIndex = currentTab;
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onTabTypeChanged(int type) {
                // Type 2 toggles the quick-start view between GONE and VISIBLE; every other type
                // hides it.
                if (type == 2) {
                    if (quickStartGameView.getVisibility() == View.GONE) {
                        quickStartGameView.setVisibility(View.VISIBLE);
                    } else {
                        quickStartGameView.setVisibility(View.GONE);
                    }
                } else {
                    quickStartGameView.setVisibility(View.GONE);
                }
            }
        });

        bottomTabView.selectHomeTab();
    }





    @Override
    protected int getLayoutRes() {
        return R.layout.activity_main1;
    }

    @Override
    protected boolean getLightStatusBar() {
        // Always false, because lightStatusBar is never changed in this class.
        return lightStatusBar;
    }

    private boolean lightStatusBar = false;

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
        // On API 19 and higher, the status bar is made translucent before the content view is set.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (12345 == requestCode) {
            if (!this.permissionHelper.isGranted()) {
                this.permissionHelper.request();
            }
        } else if (4112 == requestCode) {
            BluetoothScanner.getInstance().isBluetoothEnabled();
        }
        String currentTabTag = tabHost.getCurrentTabTag();
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(currentTabTag);
        if (currentFragment != null)
            currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                LogUtils2.logDebug("CommunityClassifyItemView onKeyDown:" + AppState.isVideoFullscreen);
                // The video-fullscreen and popup checks come before the double-press exit, so back first
                // leaves video fullscreen, then closes the popup, and only then counts toward exiting.
                if (AppState.isVideoFullscreen) {
                    com.shuyu.gsyvideoplayer.GSYVideoManager.backFromWindowFull(this);
                    AppState.isVideoFullscreen = false;
                    LogUtils2.logDebug("CommunityClassifyItemView after onKeyDown:" + AppState.isVideoFullscreen);
                    return true;
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                }
                // The splash ad is loaded on every counted back press, before the timing check.
                SplashAdManager.getInstance(this).loadSplashAd();
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastBackPressTime > 1500) {
                    ToastUtils.showReplacingToastRes(R.string.back_again);
                    lastBackPressTime = currentTime;
                } else {
                    finish();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {

        if (userNotTouched) {
            AnalyticsReporter.reportDeviceJump();
        }
        if (screenReceiverUtils != null) {
            screenReceiverUtils.unregister();
        }
        if (mSystemDialogReceiver != null) {
            unregisterReceiver(mSystemDialogReceiver);
        }
        if (inputManager != null) {
            inputManager.unregisterInputDeviceListener(this);
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        // Only the device in slot 0 whose name contains "C2" has its GATT connection closed.
        C2Device source = C2DeviceManager.getInstance().findDevice(0);
        if (source != null) {
            String deviceName = source.getDeviceName();
            if (deviceName != null && deviceName.contains("C2")) {
                source.disconnectGatt();
            }
        }
        LogUtils2.logDebug("XXXXXXXXXXXXXXXXX","XXXXXXXXXXX1234");
        // For known product names, the same "7312"/"2002" pair goes through FwTouchBleManager when
        // isNewGattConnect() is true, and through GattManager otherwise.
        if (BluetoothDeviceUtils.isKnownProductName(AppState.userIdText)) {
            if (BluetoothDeviceUtils.isNewGattConnect()) {
                FwTouchBleManager.getInstance().processOtaData("7312", "2002");
            } else {
                GattManager.getInstance().sendCommandString("7312", "2002");
            }
        }
        // Cancels timed task 74648 before the activity is destroyed.
        TimedTaskManager.cancel(74648);
        super.onDestroy();
    }

    @Subscribe
    public void toMyGame(ToMyGameEvent event) {
        bottomTabView.selectHomeTab();
    }

    @Subscribe
    public void toDevice(ToDeviceEvent event) {
        bottomTabView.selectDeviceTab();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id != R.id.first_tip_know) {
            if (id == R.id.tv_to_login && !isLoggedIn()) {
                FragmentLauncher.openMainPageForResult(this, 0x1000);
            }
        } else {
            hideFirstTip();
            BusProvider.post(new ShowDialogEvent(1));
        }
    }

    private void hideFirstTip() {
        // showDialog makes the next onResume post a plain ShowDialogEvent, in addition to the
        // event posted by onClick.
        this.showDialog = true;
        lookRl.setVisibility(View.GONE);
        DefaultPrefs.getInstance().put("first_300", false);
    }

    /**
     * Used when UpdateManager has no cached UpdateInfo. On success it stores the device id and the
     * server's update info, then runs checkAppVersion(false). Any exception in that block is only
     * printed, so a partly missing response skips the rest.
     */
    private void activateDevice() {
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "activate", null);
        new HttpRequester.RequestBuilder()
                .setTag("activate")
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<ResultItem>() {
                    @Override
                    public void onResponse(String rawResponse, int responseCode) {
                        super.onResponse(rawResponse, responseCode);
                        rawResponse = StringUtils.normalize(rawResponse);
                    }
                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                    }

                    @Override
                    public void onSuccess(ResultItem activationResult, boolean fromCache) {
                        try {
                            DefaultPrefs.getInstance().put("key_device_id", activationResult.getData().getDeviceid());
                            UpdateManager.getInstance().setUpdateInfo(activationResult.getData().getUpdate());
                            checkAppVersion(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(ResultItem response) {
                    }
                }, "activate");
    }

    /**
     * Compares the installed version code with the server's appver. For example, local 120 and
     * remote 125 go on to fetchGradInfo, while remote 120 stops here. With showAlways set,
     * "already latest" is toasted whenever no update is pending, including when no UpdateInfo
     * exists.
     */
    public void checkAppVersion(boolean showAlways) {
        this.mVersionCode = AppVersionUtils.getVersionCode(this);
        UpdateInfo updateInfo = UpdateManager.getInstance().getUpdateInfo();
        this.updateInfo = updateInfo;
        if (updateInfo == null) {
            if(showAlways){
                ToastUtils.showReplacingToast(getString(R.string.last_version));
            }
            return;
        }
        this.remoteVersionCode = updateInfo.getAppver();
        if (this.remoteVersionCode <= this.mVersionCode) {
            if(showAlways){
                ToastUtils.showReplacingToast(getString(R.string.last_version));
            }
        } else {
            fetchGradInfo(showAlways);
        }
    }

    /**
     * Reads the message from the updateInfo field, so checkAppVersion must have set it. Confirming
     * starts UpdateManager's download; cancel just closes the dialog.
     */
    public void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.update_title);
        builder.setMessage(this.updateInfo.getMsg());
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                UpdateManager.getInstance().startUpdateDownload();
            }
        });
        builder.setNegativeButton(R.string.cancle, null);
        builder.show();
    }

    /**
     * A user-requested check shows the plain dialog right away. Otherwise a flag of 2 shows the
     * queued dialog only while "update_version<appver>" reads true (its default when absent), and
     * any other flag always shows it.
     */
    public void handleUpdate(boolean alwaysShow){
        if(alwaysShow){
            showUpdateDialog();
        }else{
            UpdateInfo updateInfo = UpdateManager.getInstance().getUpdateInfo();
            if (updateInfo != null) {
                boolean firstupdate = DefaultPrefs.getInstance().get("update_version" + updateInfo.getAppver(), true);
                if (updateInfo.getFlag() == 2) {
                    if (firstupdate) {
                        showUpdateDialogDelayed();
                    }
                } else if (updateInfo.getFlag() != 2) {
                    showUpdateDialogDelayed();
                }
            }
        }
    }

    /**
     * Waits 200 ms and reads UpdateManager's info again at that time. The dialog goes through the
     * shared queue instead of being shown directly.
     */
    private void showUpdateDialogDelayed(){
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    UpdateDialog updateDialog = new UpdateDialog(MainActivity.this, UpdateManager.getInstance().getUpdateInfo(), getWindow().getDecorView());
                    showDialogQueue(updateDialog);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }, 200L);
    }

    /**
     * Shows one dialog at a time using ZApplication.dialogQueue and ZApplication.currentDialog,
     * which are shared by every activity that uses them. Each dismiss clears currentDialog and
     * calls this method with null to show the next queued dialog. On an exception, a current
     * dialog that is not showing is cleared so the queue does not stay blocked.
     */
    private void showDialogQueue(Dialog dialog) {
        try {
            if (dialog != null) {
                ZApplication.dialogQueue.offer(dialog);
            }
            if (ZApplication.currentDialog == null) {
                ZApplication.currentDialog = ZApplication.dialogQueue.poll();
                if (ZApplication.currentDialog != null && !ZApplication.currentDialog.isShowing()) {
                    ZApplication.currentDialog.show();
                    ZApplication.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ZApplication.currentDialog = null;
                            showDialogQueue((Dialog) null);
                        }
                    });
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (ZApplication.currentDialog != null && !ZApplication.currentDialog.isShowing()) {
                ZApplication.currentDialog = null;
            }
        }
    }

    /**
     * 获取游币数量
     */
    public void fetchShopInfo() {
        // Only for a logged-in account. The request skips the cache and forces the network. On
        // success, the coin count from GameMoney is stored in AppState.deviceTag.
        if (isLoggedIn()) {
            String account = StringUtils.normalize(DefaultPrefs.getInstance().get("key_account_name", ""));
            HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                    .addDeviceId()
                    .addParam(account);
            String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "shopInfo", paramBuilder);
            new HttpRequester.RequestBuilder()
                    .setTag("shopInfo")
                    .setUseCache(false)
                    .setForceNetwork(true)
                    .setCacheKey(ApiUrlBuilder.hashParams("shopInfo", ""))
                    .setRequestUrl(url)
                    .build()
                    .executeWithTag(new ResponseCallback<BaseDataResult<GameMoney>>() {
                        @Override
                        public void onErrorCode(int errorCode) {
                            super.onErrorCode(errorCode);
                        }

                        @Override
                        public void onResponse(String rawResponse, int responseCode) {
                            super.onResponse(rawResponse, responseCode);
                        }

                        @Override
                        public void onEmptyData() {
                            super.onEmptyData();
                        }

                        @Override
                        public void onSuccess(BaseDataResult<GameMoney> result, boolean fromCache) {
                            LogUtils2.logDebug("shopInfo", "" + new Gson().toJson(result));
                            AppState.deviceTag = result.getData().getGameMoney();
                        }

                        @Override
                        public void onFailed(BaseDataResult<GameMoney> response) {
                        }
                    }, "shopInfo");
        }
    }

    /**
     * Decides whether to offer the update. When the grad info targets remoteVersionCode and has a
     * non-zero upgrade limit, the update is offered only below that limit. For example, limit 1000
     * with 999 upgrades goes on to handleUpdate, while 1000 upgrades toasts "already latest" even
     * for silent checks. Any other case, including missing data, calls handleUpdate.
     */
    public void fetchGradInfo(boolean alwaysShow) {
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId();
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "getGradInfo", paramBuilder);
        new HttpRequester.RequestBuilder()
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("getGradInfo", ""))
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<GradInfoBean>() {
                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                    }

                    @Override
                    public void onSuccess(GradInfoBean result, boolean fromCache) {
                        if (result.getData() != null) {
                            GradInfoBean.GradInfoData update = result.getData();
                            if (update != null) {
                                // "gradId" is saved before the version comparison, so it is stored
                                // whether or not an update is offered.
                                DefaultPrefs.getInstance().put("gradId", update.getGradId());
                                if (Integer.valueOf(update.getUpVer()) == remoteVersionCode) {
                                    if (!TextUtils.isEmpty(update.getStintUpgradeNum()) && Long.valueOf(update.getStintUpgradeNum()) !=0) {
                                        if ((Long.valueOf(update.getHasUpgradeNum()) < Long.valueOf(update.getStintUpgradeNum()))) {
                                            handleUpdate(alwaysShow);
                                        } else {
                                            // 升级名额已满
                                            ToastUtils.showReplacingToast(getString(R.string.last_version));
                                        }
                                    } else {
                                        handleUpdate(alwaysShow);
                                    }
                                } else {
                                    handleUpdate(alwaysShow);
                                }
                            }
                        } else {
                            handleUpdate(alwaysShow);
                        }
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                    }

                    @Override
                    public void onFailed(GradInfoBean response) {
                    }
                }, "getGradInfo");

    }

    /**
     * Counts as logged in when the normalized "key_account_name" is non-empty; isLoggedIn,
     * registerLoginPush and LoginOutMsg all use this same test.
     */
    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(StringUtils.normalize(DefaultPrefs.getInstance().get("key_account_name", "")));
    }

    @Subscribe
    public void refreshUserInfo(UserInfoChangeEvent event) {
    }

    @Subscribe
    public void getNotificationMsg(NotificationEvent event) {

    }

    @Subscribe
    public void logout(LogoutEvent event) {
    }

    @Subscribe
    public void refreshYouBiCount(YouBIChangeEvent event) {
        fetchShopInfo();
    }

    @Subscribe
    public void jump(JumpEvent event) {
        AppState.sortOrder = 1;
        bottomTabView.selectDeviceTab();
    }

    @Subscribe
    public void openDrawLayout(DrawLayoutEvent event) {

    }

    @Subscribe
    public void refreshDevice(DeviceChangeEvent event) {

    }

    @Subscribe
    public void showGameLibBottomPosition(GameLibBottomPositionEvent event){
        iv_float_game_lib_nav.setTranslationX(event.getX()-getResources().getDimensionPixelSize(R.dimen.px100));
        iv_float_game_lib_nav.setTranslationY(event.getY()-getResources().getDimensionPixelSize(R.dimen.px170));
    }

    @Override
    public void onInputDeviceAdded(int i) {
        checkDeviceFirmware();
    }

    @Override
    public void onInputDeviceChanged(int i) {

    }

    @Override
    public void onInputDeviceRemoved(int i) {
        setDfuVisible(false);
    }

    @Subscribe
    public void handlerDfu(HandlerDfuEvent event) {
        if (event != null) {
            if (event.isUpdate()) {
                setDfuVisible(true);
            } else {
                setDfuVisible(false);
            }
        } else {
            setDfuVisible(false);
        }
    }

    @Subscribe
    public void RefreshDfu(FirNumChangeEvent event) {
        if (event != null) {
            checkDeviceFirmware();
        }
    }
    @Subscribe
    public void birthdayGift(BirthdayGiftEvent event) {
        if (event != null) {
            giftHelper.showBirthdayGiftDialog(this);
        }
    }

    @Subscribe
    public void RefreshDfuUpdata(FirNumChangeEvent2 event) {
        if (event != null) {
            setDfuVisible(false);
        }
    }




    @Subscribe
    public void RefreshAxlDfuUpdata(FirNumChangeEvent3 event) {
        if (event != null) {
            if(event.isShow()){
                setDfuVisible(true);
            }else{
                setDfuVisible(false);
            }
        }
    }

    /**
     * Like checkFirmwareUpdate, but it has no once-per-process guard and no betop-name test. It
     * passes false to setDfuVisible before the asynchronous check, so the earlier state is cleared
     * until the new result arrives. Any exception also ends with false.
     */
    private void checkDeviceFirmware() {
        try {
            if (TextUtils.isEmpty(AppState.userIdText)) {
                setDfuVisible(false);
                return;
            }
            String deviceName = AppState.userIdText;
            if (TextUtils.isEmpty(deviceName)) {
                return;
            }
            String model = FirmwareManager.getInstance().getModelType(deviceName);
            if (!TextUtils.isEmpty(model)) {
                setDfuVisible(false);
                FirmwareManager.checkFirmwareVersion(model, false, new FirmwareManager.FirmwareCallback() {
                    @Override
                    public void onUpdateAvailable(FirmwareBean firmwareInfo) {
                        setDfuVisible(true);
                    }

                    @Override
                    public void onNoUpdate() {
                        setDfuVisible(false);
                    }
                });
            } else {
                setDfuVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setDfuVisible(false);
        }

    }

    @Subscribe
    public void personalCenterEvent(PersonalCenterEvent event) {
        if (event.getType() == 2) {
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAppVersion(true);
                }
            }, 1000L);
        }

    }

    @Subscribe
    public void LoginOutMsg(LoginOutEvent event) {
        if (event != null) {
            if (!TextUtils.isEmpty(StringUtils.normalize(DefaultPrefs.getInstance().get("key_account_name","")))) {
                // 说明之前是登录状态，现在需要退出
                InjectDialog injectDialog = new InjectDialog(this);
                injectDialog.setMessage(event.getMsg());
                injectDialog.setButtonText(StringHelper.getStringRes(R.string.I_know));
                injectDialog.show();
                SystemUtils.logout();
            }
        }
    }

    @Subscribe
    public void youZanLogin(YouZanLoginEvent event) {
    }

    /**
     * Slides the visible quick-start view down by its own height over 300 ms. When the animation
     * ends, it sets the view to GONE and resets translationY to 0, so the view appears in place
     * the next time it is made visible.
     */
    private void hideQuickStartGame() {
        if (quickStartGameView != null && quickStartGameView.getVisibility() == View.VISIBLE) {
            int quickheight = quickStartGameView.getHeight();
            ObjectAnimator translation = ObjectAnimator.ofFloat(quickStartGameView, "translationY", 0, quickheight);
            translation.setDuration(300);
            translation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    quickStartGameView.setVisibility(View.GONE);
                    quickStartGameView.setTranslationY(0);
                }
            });
            translation.start();
        }
    }

    @Subscribe
    public void commonEvent(CommonEvent event) {
        if (event.getEventType() == 4) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomTabView.selectCommunityTab();
                }
            },200);

        } else if (event.getEventType() == 7) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            },200);

        }
        if (event.getEventType() == 25) {
            if (quickStartGameView != null) {
                hideQuickStartGame();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }
    private boolean userNotTouched = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        userNotTouched = false;
        return super.dispatchTouchEvent(ev);
    }

    private ScreenReceiverUtils screenReceiverUtils;

    // 监听锁屏和解锁的监听器
    private ScreenReceiverUtils.ScreenStateListener screenListener = new ScreenReceiverUtils.ScreenStateListener() {
        @Override
        public void onScreenOn() {
            //解锁
            mKeepAliveUtils.finishPixelActivity();
        }

        @Override
        public void onScreenOff() {
            //锁屏
            mKeepAliveUtils.startPixelActivity();
        }

        @Override
        public void onUserPresent() {
            //手机用户解锁
        }
    };
    /**
     * For every broadcast it receives, whatever the action or reason, it hides the floating guide;
     * the reason strings only separate the close-system-dialogs cases.
     */
    class SystemDialogReceiver extends BroadcastReceiver {
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            FloatWindowManager.getInstance().hideGuide();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        //点击了Home键
                    }
                    else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        //点击了多任务键
                    }
                    else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                    }
                }
            }
        }


    }


    /**
     * On a Bluetooth state change whose EXTRA_STATE is 10, it asks the user to turn Bluetooth on
     * (request 4112), unregisters itself once from the activity and clears
     * AppState.isConfigLoaded. Its activity field must be set before registration, because
     * onReceive dereferences it.
     */
    public class BluetoothStateBroadcastReceive extends BroadcastReceiver {
        MainActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == 10) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                this.activity.startActivityForResult(enableBtIntent, 4112);
                if (this.activity.receiver != null) {
                    MainActivity mainActivity = this.activity;
                    mainActivity.unregisterReceiver(mainActivity.receiver);
                    this.activity.receiver = null;
                }
                AppState.isConfigLoaded = false;
            }
        }
    }

    @Subscribe
    public void refreshProjectionScreen(ProjectionChangeEvent event){

    }



    public BottomTabView getBottomTabView() {
        return bottomTabView;
    }

    /**
     * Requested only on the first run. The response is cached for 7 days under the "handlelist"
     * key and kept in handleList.
     */
    private void fetchHandleList() {
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addAppInfo();
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "handlelist", paramBuilder);
        new HttpRequester.RequestBuilder()
                .setUseCache(true)
                .setCacheKey(ApiUrlBuilder.hashParams("handlelist", ""))
                // 缓存 7 天
                .setCacheDuration(604800000)
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<PageItem<HandleInfo>>() {
                    @Override
                    public void onSuccess(PageItem<HandleInfo> result, boolean fromCache) {
                        handleList = result.getData();
                    }

                    @Override
                    public void onFailed(PageItem<HandleInfo> response) {
                    }
                }, "handlelist");
    }

    /**
     * Replaces the local LitePal coordinate and mouse-offset tables with the server's lists.
     * Deleting first means a null or empty list leaves that table empty. Afterwards it sends the
     * screenZero action again.
     */
    private void fetchGameConfig() {
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addIntParam(1)
                .addIntParam(DeviceInfo2.getVersionCode(this))
                .addAppInfo();
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "gameConfig", paramBuilder);
        new HttpRequester.RequestBuilder()
                .setUseCache(true)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("gameConfig", ""))
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<GameConfigResult>() {
                    @Override
                    public void onSuccess(GameConfigResult result, boolean fromCache) {
                        List<CoordinateDatabaseBean> coordinate = result.getData().getCoordinate();
                        List<MouseOffsetDatabaseBean> mouseOffset = result.getData().getMouseOffset();
                        try {
                            LitePal.deleteAll(CoordinateDatabaseBean.class);
                            LitePal.deleteAll(MouseOffsetDatabaseBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (coordinate != null && !coordinate.isEmpty()) {
                            for (CoordinateDatabaseBean coordinateDatabaseBean : coordinate) {
                                coordinateDatabaseBean.save();
                            }
                        }
                        if (mouseOffset != null && !mouseOffset.isEmpty()) {
                            for (MouseOffsetDatabaseBean mouseOffsetDatabaseBean : mouseOffset) {
                                mouseOffsetDatabaseBean.save();
                            }
                        }
                        FloatWindowManager.getInstance().sendAction("screenZero#" + (ScreenUtils.isScreenNeedFix() ? 1 : 0));
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                    }

                    @Override
                    public void onResponse(String rawResponse, int responseCode) {
                        super.onResponse(rawResponse, responseCode);
                    }

                    @Override
                    public void onFailed(GameConfigResult response) {
                    }
                }, "gameConfig");
    }

    /**
     * 获取社区首页Tag
     */
    private void fetchBbsIndexRegion() {
        // Sends the normalized account name, empty when logged out, and stores the returned tag
        // rows as JSON under "bbsIndexRegion657" when they are present.
        String privateUid = StringUtils.normalize(DefaultPrefs.getInstance().get("key_account_name", ""));
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addParam(privateUid);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsIndexRegion", paramBuilder);
        new HttpRequester.RequestBuilder()
                .setRequestUrl(url)
                .setForceNetwork(true)
                .build()
                .executeWithTag(new ResponseCallback<BaseRowsListResult<BbsIndexTagEntity>>() {

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                    }

                    @Override
                    public void onResponse(String rawResponse, int responseCode) {
                        super.onResponse(rawResponse, responseCode);
                        rawResponse = StringUtils.normalize(rawResponse);
                    }

                    @Override
                    public void onSuccess(BaseRowsListResult<BbsIndexTagEntity> result, boolean fromCache) {
                        List<BbsIndexTagEntity> bbsIndexRegion = result.getData().getRows();
                        if(bbsIndexRegion!=null){
                            DefaultPrefs.getInstance().put("bbsIndexRegion657", ""+new Gson().toJson(bbsIndexRegion));
                        }
                    }

                    @Override
                    public void onFailed(BaseRowsListResult<BbsIndexTagEntity> response) {
                    }
                }, "bbsIndexRegion");
    }

    /**
     * Uses the same hash as both tag and cache key. A successful result stores the LoginFlag JSON
     * under "third_login_is_show"; a failure toasts the server message.
     */
    public void fetchConfig() {
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addIntParam(1)
                .addIntParam(DeviceInfo2.getVersionCode(this))
                .addAppInfo();
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "config", paramBuilder);
        new HttpRequester.RequestBuilder()
                .setTag(ApiUrlBuilder.hashParams("config", ""))
                .setUseCache(true)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("config", ""))
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<ConfigResult<BannerBean, IconListBean>>() {
                    @Override
                    public void onResponse(String rawResponse, int responseCode) {
                        super.onResponse(rawResponse, responseCode);
                    }
                    @Override
                    public void onSuccess(ConfigResult<BannerBean, IconListBean> result, boolean fromCache) {
                        LoginFlag loginBackgroundImg = result.getData().getLoginFlag();
                        String loginFlag = new Gson().toJson(loginBackgroundImg);
                        DefaultPrefs.getInstance().put("third_login_is_show", loginFlag);
                    }

                    @Override
                    public void onFailed(ConfigResult response) {
                        ToastUtils.showReplacingToast(response.getMsg());
                    }
                }, "config");
    }

    /**
     * 获取实名认证数据
     */
    public void fetchUserVerifyStatus() {
        // Runs only for a logged-in account, storing the verify status JSON under
        // "key_account_verify" and toasting the server message on failure.
        String privateUid = StringUtils.normalize(DefaultPrefs.getInstance().get("key_account_name", ""));
        if (!TextUtils.isEmpty(privateUid)) {
            ApiClient.getInstance().getUserVerifyStatus(privateUid, new ResponseCallback<BaseDataResult<UserVerifyStatusData>>() {

                @Override
                public void onSuccess(BaseDataResult<UserVerifyStatusData> result, boolean fromCache) {
                    UserVerifyStatusData verifyStatusData = result.getData();
                    DefaultPrefs.getInstance().put("key_account_verify", new Gson().toJson(verifyStatusData));
                }

                @Override
                public void onFailed(BaseDataResult<UserVerifyStatusData> response) {
                    ToastUtils.showReplacingToast(response.getMsg());
                }
            });
        }
    }

    @Subscribe
    public void login(LoginEvent event) {
        registerLoginPush();
    }

    /**
     * 登录后上传本地按键模板
     */
    private void registerLoginPush() {
        // When logged in and the boolean preference keyed by the account name is false (its
        // default), it uploads the local key templates of types 1, 2 and 3 on a low-priority
        // runnable.
        if (isLoggedIn()) {
            String privateUid = StringUtils.normalize(DefaultPrefs.getInstance().get("key_account_name",""));
            if (!DefaultPrefs.getInstance().get(privateUid,false)) {
                ZApplication.runLowPriority(new Runnable() {
                    @Override
                    public void run() {
                        KeyTemplateManager.getInstance().uploadLocalTemplates(1,MainActivity.this);
                        KeyTemplateManager.getInstance().uploadLocalTemplates(2,MainActivity.this);
                        KeyTemplateManager.getInstance().uploadLocalTemplates(3,MainActivity.this);
                    }
                });
            }
        }
    }

    /**
     * Caches the package-name-to-id rows in PackageIdCache, then calls registerLoginPush, so a
     * template upload started from here runs after the mapping is in place.
     */
    private void fetchPackageMapping() {
        ApiClient.getInstance().getGameList(new ResponseCallback<BaseRowResult<PackageNameIdMappingTable>>() {
            @Override
            public void onSuccess(BaseRowResult<PackageNameIdMappingTable> result, boolean fromCache) {
                PackageNameIdMappingTable gameListResponse = result.getData();
                List<PackageNameIdMappingTable.NameIdMappingTable> rows = gameListResponse.getRows();
                PackageIdCache.getInstance().cacheMappings(rows);
                registerLoginPush();
            }

            @Override
            public void onFailed(BaseRowResult<PackageNameIdMappingTable> response) {

            }
        });
    }
    /**
     * Null when the device has no NFC. onResume and onPause then skip foreground dispatch.
     */
    private NfcAdapter nfcAdapter;
    private PendingIntent nfcPendingIntent;
    private IntentFilter[] nfcIntentFilters;
    private final String nfcTag = "MainActivity - NFC";
    private NfcReadCallback nfcCallback;

    // NFC 读取回调接口
    public interface NfcReadCallback {
        /**
         * Receives the MAC address string formatted by readNfcTag.
         */
        void onDataRead(String mac);
    }

    /**
     * Prepares NFC foreground dispatch that reopens this activity as SINGLE_TOP, so tags arrive in
     * onNewIntent. The callback it installs sends every read MAC to pairBluetooth.
     */
    public void initNfc() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            Log.d(nfcTag, " 设备不支持 NFC ");
            return;
        }

        nfcPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        IntentFilter intentFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            intentFilter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("无法添加 MIME 类型", e);
        }
        nfcIntentFilters = new IntentFilter[]{intentFilter};

        setNfcCallback(mac -> {
            Log.d(nfcTag, "NFC 数据读取回调: " + mac);
            pairBluetooth(mac);
        });
    }

    /**
     * Reads only the first record of an NDEF tag. A non-NDEF tag, a tag without a message, or one
     * with no records produces nothing. The connection is closed in the finally block whatever
     * happens.
     */
    private void readNfcTag(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                try {
                    ndef.connect();
                    NdefMessage ndefMessage = ndef.getNdefMessage();
                    if (ndefMessage != null) {
                        NdefRecord[] records = ndefMessage.getRecords();
                        if (records.length > 0) {
                            byte[] payload = records[0].getPayload();
                            // Payload bytes 7 down to 2 become the MAC in reverse order. For
                            // example, bytes 2 to 7 of 11 22 33 44 55 66 give "66:55:44:33:22:11".
                            // %02X prints negative bytes as their unsigned value, and a payload
                            // shorter than 8 bytes throws, which the catch logs.
                            String mac = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                                    payload[7], payload[6], payload[5], payload[4], payload[3], payload[2]);
                            notifyNfcCallback(mac);
                        }
                    }
                } catch (Exception e) {
                    Log.e(nfcTag, "读取 NFC 标签失败: " + e.getMessage());
                } finally {
                    try {
                        ndef.close();
                    } catch (Exception e) {
                        Log.e(nfcTag, "关闭 NFC 连接失败: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Brings the existing MainActivity to the front with REORDER_TO_FRONT, then starts
     * BluetoothPairing with the given MAC.
     */
    private void pairBluetooth(String mac) {
        Log.d(nfcTag, "触发蓝牙配对，MAC 地址: " + mac);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        BluetoothPairing.start(this,1, mac);
    }

    public void setNfcCallback(NfcReadCallback callback) {
        // Replaces any earlier callback; only one NFC callback is kept.
        this.nfcCallback = callback;
    }

    private void notifyNfcCallback(String data) {
        if (nfcCallback != null) {
            nfcCallback.onDataRead(data);
        }
    }
    /**
     * Lists every package without ApplicationInfo.FLAG_SYSTEM, with its versionCode. If an
     * exception occurs while listing, the packages collected so far are returned instead of
     * failing.
     */
    private List<BTAppUpdateInfoItem> getInstalledGameList() {
        List<BTAppUpdateInfoItem> installGameList = new ArrayList<>();
        try {
            List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
            for (PackageInfo pInfo : packages) {
                if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    BTAppUpdateInfoItem item = new BTAppUpdateInfoItem();
                    item.setPkgName(pInfo.packageName);
                    item.setVersionCode(pInfo.versionCode);
                    LogUtils2.logDebugChecked("getInstallGameList-log " + pInfo.packageName + " versionCode " + pInfo.versionCode+ " name : "+pInfo.applicationInfo.name);
                    installGameList.add(item);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils2.logDebug("openGameUpdateList ",new Gson().toJson(installGameList));
        return installGameList;
    }
    private void setDfuVisible(boolean enable) {

    }
    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main looper; onCreate and commonEvent post UI work through it.
     */
    private Handler handler = new Handler();

    private Runnable unregisterBluetoothTask = new Runnable() {
        @Override
        public void run() {
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        }
    };
}
