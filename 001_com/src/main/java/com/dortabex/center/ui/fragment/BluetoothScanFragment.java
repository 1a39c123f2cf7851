/*
 * Drives a screen that searches for one chosen peripheral, shows a scanning or failed state, and
 * ends the activity with result code 8196 when a device event or an already connected C2 device
 * arrives. onPreCreate reads the device fields from the arguments and builds the scan config.
 * initViews fills the views, registers a Bluetooth state receiver, starts checkPermissionsAndScan
 * and fetches a tutorial link. checkPermissionsAndScan walks a fixed chain: location services on
 * Android 10 and up, coarse location permission, Bluetooth enabled, then a C2 reconnect or a BLE
 * scan. The settings, permission and enable-Bluetooth results each re-enter that chain.
 * Identifications containing "C2" but not "70C2" take the C2 path and get a 22-second timeout
 * runnable.
 */
package com.dortabex.center.ui.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.LocaleManager;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.ConnectDetail;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.bluetooth.BluetoothScanner;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.C2ConnStatusChangeEvent;
import com.dortabex.center.c2.C2Device;
import com.dortabex.center.c2.C2DeviceManager;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.gatt.BleScanner;
import com.dortabex.center.ui.gatt.ScanConfig;
import com.dortabex.center.ui.widget.dialog.ConnectTimeoutDialog;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PermissionRequester;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

/**
 * 外设扫描 Fragment
 */
public class BluetoothScanFragment extends BaseFragment {

    private TextView mBarTitle;
    private LinearLayout mScanningLayout; // 扫描中
    private LinearLayout mScanFailLayout; // 扫描 失败
    private ImageView mGamepadImage;
    private TextView mFailTitleTv;
    private TextView mDescribeTv;
    private ImageView mIvDoubt;
    private ImageView mScanBgIv;
    private FrameLayout mGamepadLayout;
    private ConnectTimeoutDialog mConnectTimeoutDialog;

    /**
     * Set in onPause when a BLE scan was running, so that onResume restarts the check-and-scan
     * chain once.
     */
    private boolean mNeedRestartScan;
    /**
     * Becomes true on the first Retry tap and is never reset. From then on, a timeout shows the
     * connect-timeout dialog as well as the failed state.
     */
    private boolean mNeedRetryScan;

    /**
     * These five fields come from the arguments in onPreCreate and default to empty strings.
     * mDeviceId keys the tutorial request, and mIdentification is the scan's device name and
     * selects the C2 path.
     */
    private String mDeviceId;
    private String mPicUrl;
    private String mDeviceTypeName;
    private String mIdentification;
    private String mInstructions;

    private ScanConfig mScanConfig; // 扫描配置
    private BluetoothStateReceiver mStateReceiverBT;
    /**
     * Set by the receiver when Bluetooth turns off. startScan consumes it by unregistering the old
     * config before starting again.
     */
    private boolean mNeedResetBTScan; // 蓝牙关闭时 需要重置扫描状态
    private PermissionRequester mPermissionRequester;
    private String mTutorialUrl; // 教程的地址
    /**
     * Handler on the main looper that owns the 22-second C2 timeout; onDestroy removes its pending
     * callback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept from onPreCreate so that initViews can skip the title and image when there were no
     * arguments.
     */
    private Bundle mBundle;

    public static BluetoothScanFragment newInstance() {
        return new BluetoothScanFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_bluetooth_scan;
    }

    @Override
    protected boolean useHeaderBar() {
        return false;
    }

    @Override
    public void onPreCreate() {
        mBundle = getArguments();
        if (mBundle == null) {
            if (getActivity() != null)
                getActivity().finish();
            return;
        }
        mDeviceId = mBundle.getString("id", "");
        mPicUrl = mBundle.getString("pic", "");
        mDeviceTypeName = mBundle.getString("typeName", "");
        mIdentification = mBundle.getString("identification", "");
        mInstructions = mBundle.getString("instructions", "");
        initScanConfig(); // 初始化扫描配置
        // Example of this test: an identification "XC2" takes the C2 path, while one containing
        // "70C2" uses the normal scan and its config timeout instead.
        if (mIdentification.contains("C2") && !mIdentification.contains("70C2")) {
            // C2外设等待22s后提示超时
            mHandler.postDelayed(mRunnable, 22 * 1000);
        }
    }

    @Override
    public void initViews(View parent) {
        // Each of these views sends its taps to onClick below.
        findViewWithListener(R.id.ivBack);
        findViewWithListener(R.id.btn_retry);
        findViewWithListener(R.id.btn_manual_pairing);
        mIvDoubt = (ImageView) findViewWithListener(R.id.iv_doubt);
        mScanBgIv = (ImageView) findViewById(R.id.iv_scan_bg);
        mGamepadImage = (ImageView) findViewById(R.id.iv_gamepad);
        mFailTitleTv = (TextView) findViewById(R.id.tv_fail_title);
        mDescribeTv = (TextView) findViewById(R.id.tv_describe);
        mBarTitle = (TextView) findViewById(R.id.bar_title);
        mScanningLayout = (LinearLayout) findViewById(R.id.scanning_layout);
        mScanFailLayout = (LinearLayout) findViewById(R.id.scan_fail_layout);
        mGamepadLayout = (FrameLayout) findViewById(R.id.gamepad_layout);
        if(mBundle != null) {
            mBarTitle.setText(mDeviceTypeName);
            if (!TextUtils.isEmpty(mPicUrl)) {
                Glide.with(ZApplication.getAppContext())
                        .load(mPicUrl)
                        .centerCrop()
                        .into(mGamepadImage);
            }
        }
        if (!TextUtils.isEmpty(mInstructions)) {
            mDescribeTv.setText(mInstructions);
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mGamepadLayout.getLayoutParams();
        // The gamepad area is 91% of the screen width tall. For example, on a 1080-pixel-wide
        // screen it becomes 982 pixels, because the cast truncates 982.8.
        lp.height = (int) (getResources().getDisplayMetrics().widthPixels * 0.91) ;
        mGamepadLayout.setLayoutParams(lp);
        // The receiver is registered here and removed only in onDestroy, so it stays active for
        // the fragment's whole life.
        registerBTReceiver();
        // 当打开蓝牙扫描界面，则自动发起或启动扫描行为
        checkPermissionsAndScan();
        // 获取教程的地址
        loadTutorialUrl();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_manual_pairing:
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
            case R.id.btn_retry:
                // Marks that the user retried, so later timeouts also open the timeout dialog.
                mNeedRetryScan = true;
                checkPermissionsAndScan();
                // C2外设重新计时，22s后提示超时
                if (mIdentification.contains("C2") && !mIdentification.contains("70C2")) {
                    // Removing first restarts the 22-second window from this tap rather than
                    // leaving an earlier timer pending alongside it.
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, 22 * 1000);
                }
                break;
            case R.id.iv_doubt:
                FragmentLauncher.openTutorial(getActivity(), mDeviceTypeName, mIdentification, mTutorialUrl);
                break;
            default:
                break;
        }
    }

    /** 扫描配置 */
    private void initScanConfig() {
        // The retry delay is chosen in override order. It is 3500 ms by default, 10000 ms if the
        // identification contains "t9", and 20000 ms whenever a user id is set, which wins over
        // both. The other settings are fixed: a 15 s timeout, 3 retries and an RSSI threshold of
        // 15.
        int retryDelay = 3500;
        if (mIdentification != null && mIdentification.contains("t9")) {
            retryDelay = 10000;
        }
        // 当前已登录 则对间隔延长
        if (!TextUtils.isEmpty(AppState.userIdText)) {
            retryDelay = 20000;
        }
        // 构建扫描配置
        mScanConfig = new ScanConfig.Builder()
                .setTimeout(15000) // 延迟超时时长
                .setRetryDelay(retryDelay) // 重试时间间隔
                .setRssiThreshold(15) // 信号阀值过滤
                .setMaxRetries(3) // 重试次数
                .setDeviceName(mIdentification) // 设置 设备名称/或唯一标识
                .setCallback(new ScanConfig.ScanFinishListener() {
                    @Override
                    public void onTimeout() {
                        // The callback can fire after the fragment has left its activity, so it
                        // returns before touching views.
                        if (isDetached() || getActivity() == null) {
                            return;
                        }
                        // 重试后超时则弹窗
                        if (mNeedRetryScan) {
                            showTimeoutDialog();
                        }
                        showScanFailed(true);
                    }
                })
                .build();
    }

    /** 获取名称中包含C2的设备，没有则返回 null */
    private C2Device findConnectedC2Device() {
        // Only the device at index 0 is checked.
        C2DeviceManager manager = C2DeviceManager.getInstance();
        C2Device device = manager.findDevice(0);
        if (device != null) {
            String deviceName = device.getDeviceName();
            if (deviceName != null && deviceName.contains("C2")) {
                return device;
            }
        }
        return null;
    }

    /** 开启定时任务延迟超时 提示 */
    private Runnable mRunnable = new Runnable() {

        // Same steps as the scan config's onTimeout. This runnable serves as the 22-second C2
        // timeout posted on mHandler.
        @Override
        public void run() {
            if (isDetached() || getActivity() == null) {
                return;
            }
            if (mNeedRetryScan) {
                showTimeoutDialog();
            }
            showScanFailed(true);
        }
    };

    /** 显示扫描中 */
    private void showScanningState() {
        mScanningLayout.setVisibility(View.VISIBLE);
        mScanFailLayout.setVisibility(View.GONE);
        // The scanning GIF is cached on disk from source, with a static bitmap as both placeholder
        // and error image.
        Glide.with(ZApplication.getAppContext())
                .load(Integer.valueOf(R.drawable.gif_bg_bluetooth_scanning))
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.mipmap.bg_bluetooth_scanning)
                .error(R.mipmap.bg_bluetooth_scanning)
                .fitCenter()
                .into(mScanBgIv);
    }

    /**
     * 显示无法扫描到数据
     * @param notFoundDevice true 表示无法发现对应的外设，false 蓝牙没有打开。
     */
    private void showScanFailed(boolean notFoundDevice) {
        mScanFailLayout.setVisibility(View.VISIBLE);
        mScanningLayout.setVisibility(View.GONE);
        mScanBgIv.setImageResource(R.mipmap.bg_bluetooth_scan_fail);
        // The default text is the Bluetooth-off message; notFoundDevice replaces it with the
        // not-found message.
        String failTitleStr = "请开启蓝牙";
        if (notFoundDevice) {
            failTitleStr = "未发现外设";
        }
        mFailTitleTv.setText(failTitleStr);
    }

    /**  弹出连接超时的Dialog */
    private void showTimeoutDialog() {
        // One dialog instance is reused, and its arguments are replaced on each call before it is
        // shown.
        if (mConnectTimeoutDialog == null) {
            mConnectTimeoutDialog = new ConnectTimeoutDialog();
        }
        Bundle bundle = new Bundle();
        bundle.putString("identification", mIdentification);
        bundle.putString("devName", mDeviceTypeName);
        mConnectTimeoutDialog.setArguments(bundle);
        if (getActivity() != null)
            mConnectTimeoutDialog.show(getActivity().getSupportFragmentManager(),
                    "BluetoothConnectTimeoutDialog");
    }

    /** 检测权限, 不一定获得权限 */
    public void checkPermissionsAndScan() {
        // Each branch handles the first unmet requirement and stops. The step that resolves it
        // (settings result 4113, enable result 4112, or a permission grant) calls this method
        // again, so the chain advances one requirement per pass.
        if (getActivity() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && !SystemUtils.isLocationEnabled(getActivity())) {
            showLocationDialog();
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        } else if (!BluetoothScanner.getInstance().isBluetoothEnabled()) {
            // The outcome comes back to onActivityResult with request code 4112.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 4112);
        } else if (mIdentification.contains("C2") && !mIdentification.contains("70C2")) {
            showScanningState();
            C2Device foundDevice = findConnectedC2Device();
            if (foundDevice != null) {
                // A C2 device that is already connected ends the screen at once with 8196.
                // Otherwise a reconnect of device 0 is requested, and refreshC2 finishes the
                // screen when the status becomes 1.
                getActivity().setResult(8196);
                getActivity().finish();
            } else {
                C2DeviceManager manager = C2DeviceManager.getInstance();
                manager.reconnect(0);
            }
        } else {
            startScan();
        }
    }

    // 提示用户开启位置信息，Android 10 及以上开启位置信息之后才能搜索到设备
    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(StringHelper.getStringRes(R.string.apply_permission))
                .setMessage(StringHelper.getStringRes(R.string.location_tips))
                .setPositiveButton(StringHelper.getStringRes(R.string.go_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openLocationSettings();
                    }
                }).setNegativeButton(StringHelper.getStringRes(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ToastUtils.showReplacingToast("无法搜索蓝牙设备");
                    }
                });
        // The dialog cannot be cancelled, so the user must pick a button. Cancel only shows a
        // toast and does not re-run the chain.
        builder.setCancelable(false);
        builder.show();
    }

    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request 4113 returns to onActivityResult, which re-runs the checks only if location is
        // now on.
        startActivityForResult(intent, 4113);
    }

    public void startScan() {
        // isMuted stays set while on this screen. It is cleared in onDestroy and in
        // notifyDeviceInfoChange.
        AppState.isMuted = true;
        showScanningState();
        if (mIdentification.contains("C2") && !mIdentification.contains("70C2")) {
            // 已经获得了C2，无需再次连接
            C2Device foundDevice = findConnectedC2Device();
            if (foundDevice != null) {
                if (getActivity() != null) {
                    getActivity().setResult(8196);
                    getActivity().finish();
                }
            } else {
                C2DeviceManager manager = C2DeviceManager.getInstance();
                manager.reconnect(0);
            }
        } else {
            // 蓝牙关闭过则先移除再开启扫描
            if (mNeedResetBTScan) {
                BleScanner.getInstance().unregister(mScanConfig);
                // Cleared here so the reset happens once for each Bluetooth-off event.
                mNeedResetBTScan = false;
            }
            BleScanner.getInstance().start(mScanConfig);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4113:
                if (SystemUtils.isLocationEnabled(getContext())) {
                    checkPermissionsAndScan();
                }
                break;
            case 4112:
                // If the user declined to turn Bluetooth on, the Bluetooth-off state is shown and
                // no scan starts.
                if (BluetoothScanner.getInstance().isBluetoothEnabled()) {
                    checkPermissionsAndScan();
                } else {
                    showScanFailed(false);
                    ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.not_open_bluetooth));
                }
                break;
            case 4100:
                // For request 4100, result 8196 passes success up and finishes the activity, and
                // 8210 re-runs the check-and-scan chain; any other result is ignored.
                if (resultCode == 8196) {
                    if (getActivity() != null) {
                        getActivity().setResult(8196);
                        getActivity().finish();
                    }
                } else if (resultCode == 8210) {
                    checkPermissionsAndScan();
                }
                break;
            default:
                break;
        }
    }

    //region 请求 定位的权限

    /** 请求定位权限 */
    private void requestLocationPermission() {
        // The failed state is shown while the permission is pending. onGranted re-enters the check
        // chain, and onDenied only shows a toast.
        showScanFailed(false);
        PermissionRequester.PermissionRequest permissionRequest = new PermissionRequester.PermissionRequest(
                StringHelper.getStringRes(R.string.location_permission),
                Manifest.permission.ACCESS_COARSE_LOCATION,
                StringHelper.getStringRes(R.string.location_permission_explain2),
                103,
                false, true, true);
        mPermissionRequester = new PermissionRequester(getActivity(),
                new PermissionRequester.PermissionRequest[]{permissionRequest});
        mPermissionRequester.setCallback(new PermissionRequester.PermissionCallback() {

            @Override
            public void onGranted() {
                checkPermissionsAndScan();
            }

            @Override
            public void onDenied() {
                ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.not_connect_bluetooth));
            }
        });
        mPermissionRequester.request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // mPermissionRequester is assigned only in requestLocationPermission, so results must
        // follow a request made through it.
        mPermissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    //endregion

    //region Otto
    @Subscribe
    public void notifyDeviceInfoChange(BleINFChangeEvent event) {
        // Ignored while DfuAllFragment is active. Otherwise it unmutes, clears lastPageName and
        // finishes the activity with 8196.
        if (DfuAllFragment.sActive) {
            return;
        }
        AppState.isMuted = false;
        AppState.lastPageName = "";
        FragmentActivity activity = getActivity();
        if (null != activity) {
            activity.setResult(8196);
            activity.finish();
        }
    }

    @Subscribe
    public void refreshC2(C2ConnStatusChangeEvent event) {
        // Status 1 ends the screen with 8196; any other status is ignored.
        if (event.getStatus() == 1) {
            FragmentActivity activity = getActivity();
            if (null != activity) {
                activity.setResult(8196);
                activity.finish();
            }
        }
    }
    //endregion

    //region Override
    @Override
    public void onPause() {
        super.onPause();
        // 当前界面被迫 onPause 且是正在扫描，那么一回到前台时，默认为重启扫描！
        if (BleScanner.getInstance().isScanning()) {
            mNeedRestartScan = true;
        }
        BleScanner.getInstance().unregister(mScanConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNeedRestartScan) {
            checkPermissionsAndScan();
        }
        // Cleared after the check, so one pause causes at most one restart.
        mNeedRestartScan = false;
    }

    @Override
    public void onDestroy() {
        // Cancels a pending C2 timeout so that it cannot run after destroy; isMuted is also reset
        // here.
        mHandler.removeCallbacks(mRunnable);
        unregisterBTReceiver();
        AppState.isMuted = false;
        super.onDestroy();
    }
    //endregion

    //region 注册 蓝牙状态监听器

    private void registerBTReceiver() {
        // The null guard keeps repeated calls to a single receiver. unregisterBTReceiver sets the
        // field back to null, so a later register works again.
        if (mStateReceiverBT == null) {
            mStateReceiverBT = new BluetoothStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
            filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
            if (getActivity() != null)
                getActivity().registerReceiver(mStateReceiverBT, filter);
        }
    }

    private void unregisterBTReceiver() {
        if (mStateReceiverBT != null) {
            if (getActivity() != null)
                getActivity().unregisterReceiver(mStateReceiverBT);
            mStateReceiverBT = null;
        }
    }

    public class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                // Only the change to STATE_OFF is handled: the scan config is unregistered,
                // startScan is told to reset it next time, and the Bluetooth-off state is shown.
                // Turning Bluetooth back on does not restart scanning here.
                if (blueState == BluetoothAdapter.STATE_OFF) {
                    mNeedResetBTScan = true;
                    BleScanner.getInstance().unregister(mScanConfig);
                    showScanFailed(false);
                }
            }
        }
    }
    //endregion

    /** 获取教程的地址 */
    private void loadTutorialUrl() {
        // The language is "cn" when the language setting is 1, and "en" otherwise.
        String lang = "en";
        if (1 == LocaleManager.getLanguageSetting(getContext())) {
            lang = "cn";
        }
        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId().addAppInfo()
                .addParam(mDeviceId).addVersionCode()
                .addParam(lang);
        String type = "handleinfo";
        String requestUrl = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), type, paramBuilder);
        // The response is cached for 24 hours (86400 s) under a key hashed from the request type
        // and device id. The same hash also forms the request tag.
        RequestBuilder requestBuilder = new RequestBuilder()
                .setTag(createRequestKey(new String[]{ApiUrlBuilder.hashParams(type, mDeviceId)}))
                .setUseCache(true)
                .setCacheKey(ApiUrlBuilder.hashParams(type, mDeviceId))
                .setCacheDurationSeconds(24 * 60 * 60)
                .setRequestUrl(requestUrl);
        requestBuilder.build().executeWithTag(new ResponseCallback<PageItem<ConnectDetail>>() {
            @Override
            public void onSuccess(PageItem<ConnectDetail> result, boolean fromCache) {
                PageItem<ConnectDetail> list = result;
                // Takes the tutorial URL from the first row. The help icon is made visible only
                // when that URL is non-empty, so tapping it opens the tutorial with a known link.
                ConnectDetail data = list.getData().getRows().get(0);
                mTutorialUrl = data.getTutorialUrl();
                LogUtils2.logDebug("BluetoothScanFragment getTutorialUrl : " + mTutorialUrl);
                if (!TextUtils.isEmpty(mTutorialUrl)) {
                    mIvDoubt.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(PageItem<ConnectDetail> result) {
                LogUtils2.logDebug("BluetoothScanFragment getTutorialUrl onFailed: " + result.getMsg());
            }
        }, type);
    }
}
