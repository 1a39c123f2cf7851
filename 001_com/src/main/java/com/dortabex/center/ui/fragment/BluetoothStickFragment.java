/*
 * Runs a Bluetooth pairing screen that shows a device's web tutorial and connects that device. The
 * arguments read in onPreCreate fix the device identification, and that choice picks one of two
 * paths. An identification containing "C2" reconnects through C2DeviceManager and is guarded by a
 * 22-second not-found timer; any other identification starts a BleScanner scan with a ScanConfig
 * whose callback shows a timeout panel. startConnect is the single entry point: it checks location
 * services, location permission and Bluetooth in turn, and the system result callbacks call it
 * again. Otto subscribers react to device events, either finishing the activity with result 0x2004
 * or opening the next page.
 */
package com.dortabex.center.ui.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.application.ScreenUtils;
import com.dortabex.center.bean.ConnectDetail;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.api.UrlBuilder;
import com.dortabex.center.business.network.http.base.ResponseCallback;
import com.dortabex.center.business.network.http.base.param.RequestBuilder;
import com.dortabex.center.business.network.http.base.param.RequestExecutor;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.C2ConnStatusChangeEvent;
import com.dortabex.center.business.otto.DeviceChangeEvent;
import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.gatt.ScanConfig;
import com.dortabex.center.ui.gatt.BleScanner;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.widget.DeviceConnTimeoutView;
import com.dortabex.center.utils.AppHelper;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.PermissionHelper;
import com.dortabex.center.utils.PermissionHelper.PermissionItem;
import com.dortabex.center.utils.ResourceUtils;
import com.dortabex.center.utils.ToastUtils;

//蓝牙连接界面，蓝牙连接说明
public class BluetoothStickFragment extends BaseFragment {

    /**
     * Arguments set in onPreCreate; initViews checks it again, so it must run after onPreCreate,
     * and a null value means the activity is already finishing.
     */
    private Bundle bundle;
    private WebView webView;
    private RelativeLayout rl1;
    /**
     * notifyDeviceInfoChange drops every event while this is true.
     */
    private boolean connecting;
    /**
     * When false, the title shows typeName, rl1 is shown and onLoadData fetches the tutorial page;
     * when true, a fixed title is used and nothing is fetched.
     */
    private boolean isFinish;
    private String id;
    private String typeName;
    /**
     * Built once in onPreCreate, passed to BleScanner.start, and unregistered in jumpToNext,
     * openHelp and onDestroy.
     */
    private ScanConfig connectHelper;
    /**
     * Read with a "" default, so the contains checks below do not meet null; "C2" and "t9" are
     * substring tests, while "E2" must match exactly.
     */
    private String identification;
    private TextView btnPair;
    private ProgressBar progress;
    private DeviceConnTimeoutView connectTimeoutView;
    /**
     * Static, so it is shared by every instance: set true in onPreCreate and false in onDestroy,
     * so one instance's onDestroy clears it for another.
     */
    public static boolean isVisible;
    /**
     * When true, a successful pairing calls jumpToNext; otherwise the device-info path finishes
     * the activity with 0x2004.
     */
    private boolean firstConnect;
    /**
     * Bound to the main looper so notFoundTask can touch views; holding the handler lets
     * onReconnect cancel a pending task before posting a new one.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static BluetoothStickFragment newInstance() {
        return new BluetoothStickFragment();
    }

    @Override
    public void onPreCreate() {
        isVisible = true;
        ((SubActivity) getActivity()).setFragmentTag("BluetoothStickFragment");

        bundle = getArguments();
        // Without arguments the activity is finished and connectHelper stays null; initViews then
        // skips startConnect.
        if (bundle == null) {
            getActivity().finish();
            return;
        }
        isFinish = bundle.getBoolean("isFinish");
        id = bundle.getString("id", "");
        typeName = bundle.getString("typeName", "");
        identification = bundle.getString("identification", "");
        firstConnect = bundle.getBoolean("firstConnect", false);
        // The retry delay defaults to 3500 ms; an identification such as "t9x" contains "t9" and
        // gets 10000 ms instead.
        int scanTimeout = 3500;
        if (identification != null && identification.contains("t9")) {
            scanTimeout = 10000;
        }
        connectHelper = new ScanConfig.Builder()
                .setTimeout(30000)
                .setRetryDelay(scanTimeout)
                .setRssiThreshold(15)
                .setMaxRetries(3)
                .setDeviceName(identification)
                .setCallback(new ScanConfig.ScanFinishListener() {
                    @Override
                    public void onTimeout() {
                        //搜索超时
                        if (isDetached() || getActivity() == null) {
                            return;
                        }
                        resetPairButton();
                        showTimeoutView();

                        ToastUtils.showToastReplacing(ResourceUtils.getString(R.string.not_found_bluetooth));
                    }
                })
                .build();

        // The C2 path does not use the scanner, so this delayed task acts as its not-found
        // timeout, firing after 22000 ms unless it is removed.
        if (identification.contains("C2")) {
            mainHandler.postDelayed(notFoundTask, 22000);
        }
    }

    /**
     * Looks up C2DeviceManager slot 0 and returns that device only when its name contains "C2"; a
     * missing device or a null name yields null.
     */
    private com.dortabex.center.c2.C2Device getConnectedC2Device() {
        com.dortabex.center.c2.C2Device device = com.dortabex.center.c2.C2DeviceManager.getInstance().findDevice(0);
        if (device != null) {
            String deviceName = device.getDeviceName();
            if (deviceName != null && deviceName.contains("C2")) {
                return device;
            }

        }
        return null;
    }

    /**
     * Shows the same UI as the ScanConfig onTimeout callback: resets the pair button, shows the
     * timeout panel and shows a not-found toast.
     */
    private Runnable notFoundTask = new Runnable() {
        @Override
        public void run() {
            if (isDetached() || getActivity() == null) {
                return;
            }
            resetPairButton();
            showTimeoutView();
            ToastUtils.showToastReplacing(ResourceUtils.getString(R.string.not_found_bluetooth));
        }
    };

    @Override
    public void initViews(View view) {
        rl1 = (RelativeLayout) findView(R.id.rl_1);
        TextView tvTitle = (TextView) findView(R.id.tvTitle);
        // These three ids are the ones onClick switches on.
        findClickableView(R.id.ivBack);
        findClickableView(R.id.btn_help);
        btnPair = (TextView) findClickableView(R.id.btn_pair);
        if (bundle != null) {
            if (!isFinish) {
                rl1.setVisibility(View.VISIBLE);
                tvTitle.setText(typeName);
            } else {
                tvTitle.setText(R.string.blue_connect_title);
            }
        }
        webView = (WebView) findView(R.id.webview);
        progress = (ProgressBar) findView(R.id.progress);

        WebSettings wvSetting = webView.getSettings();
        // Wide viewport plus overview mode fit the page to the screen width; zoom is allowed, but
        // no on-screen zoom controls appear.
        wvSetting.setUseWideViewPort(true);
        wvSetting.setLoadWithOverviewMode(true);
        wvSetting.setDisplayZoomControls(false);
        wvSetting.setSupportZoom(true);
        wvSetting.setBuiltInZoomControls(false);

        //启用js
        wvSetting.setJavaScriptEnabled(true);
        //启用缓存
        wvSetting.setDomStorageEnabled(true);


        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        // The page can reach JsBridge as "JsOperation".
        webView.addJavascriptInterface(new JsBridge(), "JsOperation");
        webView.setBackgroundColor(0); // 设置背景色
        try {
            // setMixedContentMode exists only from API 21; compatibility mode lets a secure page
            // load some insecure content.
            if (Build.VERSION.SDK_INT >= 21) {
                wvSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable ignored) {
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link navigation inside this WebView instead of handing the
                // link to another app.
                return false;
            }
        });

        connectTimeoutView = (DeviceConnTimeoutView) findView(R.id.connect_timeout_view);
        // The manual upgrade option appears only when identification is exactly "E2".
        connectTimeoutView.setManualUpgradeVisible("E2".equals(identification));
        connectTimeoutView.setConnTimeoutCallback(new DeviceConnTimeoutView.ConnTimeoutCallback() {
            @Override
            public void onClose() {
                hideTimeoutView();
            }

            @Override
            public void onReconnect() {
                hideTimeoutView();
                startConnect();
                // Restarts the 22-second C2 timer after removing any pending one, so only one task
                // is queued and the timeout counts from this new attempt.
                if (identification.contains("C2")) {
                    mainHandler.removeCallbacks(notFoundTask);
                    mainHandler.postDelayed(notFoundTask, 22000);
                }
            }

            @Override
            public void onHelp() {
                openHelp();
            }

            @Override
            public void onManualUpgrade() {
                FragmentLauncher.openFragment4208(getActivity(), "E2");
            }
        });

        if (bundle != null) {
            // Connecting starts as soon as the views exist, with no tap needed.
            startConnect();
        }
    }

    private void setPairingState() {
        // Disabling the button blocks repeated taps while pairing runs; resetPairButton enables it
        // again.
        btnPair.setEnabled(false);
        btnPair.setTextColor(getResources().getColor(R.color.color_9f9f9f));
        btnPair.setText(R.string.pairing);
    }

    private void resetPairButton() {
        // Both branches enable the button and set the same colour; only the label differs, a
        // literal string for C2 and a resource string otherwise.
        if (identification.contains("C2")) {
            btnPair.setEnabled(true);
            btnPair.setTextColor(getResources().getColor(R.color.cl_while));
            btnPair.setText("开始连接");
        } else {
            btnPair.setEnabled(true);
            btnPair.setTextColor(getResources().getColor(R.color.cl_while));
            btnPair.setText(R.string.start_pair);
        }
    }

    private void showTimeoutView() {
        connectTimeoutView.setVisibility(View.VISIBLE);
        // Passes the window's decor view to setBlurBg as the backdrop for the panel.
        connectTimeoutView.setBlurBg(getActivity().getWindow().getDecorView());
    }

    private void hideTimeoutView() {
        connectTimeoutView.setVisibility(View.GONE);
    }

    /**
     * Called from the device-event subscribers when a pairing is seen.
     */
    private void onPairSucceed() {
        hideTimeoutView();
        resetPairButton();
        ToastUtils.showToastReplacing(ResourceUtils.getString(R.string.device_pair_succeed));
    }

    private void showLocationTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(ResourceUtils.getString(R.string.apply_permission))
                .setMessage(ResourceUtils.getString(R.string.location_tips))
                .setPositiveButton(ResourceUtils.getString(R.string.go_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openLocationSettings();
                    }
                }).setNegativeButton(ResourceUtils.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ToastUtils.showToastReplacing("无法搜索蓝牙设备");
                    }
                });
        // The dialog cannot be dismissed by tapping outside it, so the user must pick going to
        // settings, which returns under 0x1011, or cancelling, which only shows a toast.
        builder.setCancelable(false);
        builder.show();
    }


    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 0x1011);
    }

    public void startConnect() {

        // Fast path: a non-C2 identification with both userIdText and firmwareVersion non-empty
        // counts as already connected and goes straight to notifyDeviceInfoChange(null). A C2
        // identification always goes through the checks.
        if ((!TextUtils.isEmpty(AppConfig.userIdText) && !TextUtils.isEmpty(GattManager.firmwareVersion)) && !identification.contains("C2")) {
            notifyDeviceInfoChange(null);
        } else {
            // Checks run in order: location services (on Q and later), coarse location permission,
            // then Bluetooth. Each failing check opens a prompt and returns, and its result
            // handler calls startConnect again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!AppHelper.isLocationEnabled(getActivity())) {
                    showLocationTipDialog();
                    return;
                }
            }
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
                return;
            }
            if (!com.dortabex.center.business.bluetooth.BluetoothManager.getInstance().isBluetoothEnabled()) {
                // The outcome returns to onActivityResult under request code 0x1010.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0x1010);
            } else {
                // Same as the C2 branch of startPairing: a connected C2 device finishes with
                // 0x2004 at once, and otherwise slot 0 is reconnected.
                if (identification.contains("C2")) {
                    setPairingState();
                    com.dortabex.center.c2.C2Device device = getConnectedC2Device();
                    if (device != null) {
                        FragmentActivity activity = getActivity();
                        activity.setResult(0x2004);
                        activity.finish();
                    } else {
                        com.dortabex.center.c2.C2DeviceManager.getInstance().reconnect(0);
                    }
                } else {
                    startPairing();
                }
            }
        }
    }

    /**
     * Skips all the checks in startConnect; callers are expected to have confirmed permission and
     * Bluetooth.
     */
    public void startPairing() {
        setPairingState();
        if (identification.contains("C2")) {
            com.dortabex.center.c2.C2Device device = getConnectedC2Device();
            if (device != null) {
                FragmentActivity activity = getActivity();
                activity.setResult(0x2004);
                activity.finish();
            } else {
                com.dortabex.center.c2.C2DeviceManager.getInstance().reconnect(0);
            }
        } else {
            BleScanner.getInstance().start(connectHelper);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored for 0x1010 and 0x1011; the Bluetooth and location state is read
        // directly instead. For 0x1004, 0x2004 is passed up and finishes the activity, 0x2012
        // retries, and any other value does nothing.
        switch (requestCode) {
            case 0x1010://蓝牙
                if (com.dortabex.center.business.bluetooth.BluetoothManager.getInstance().isBluetoothEnabled()) {
                    startConnect();
                } else {
                    ToastUtils.showToastReplacing(ResourceUtils.getString(R.string.not_open_bluetooth));
                }
                break;
            case 0x1011: //位置
                // If location is still off, nothing happens and no message is shown.
                if (AppHelper.isLocationEnabled(getContext())) {
                    startConnect();
                }
                break;
            case 0x1004:
                if (resultCode == 0x2004) {
                    getActivity().setResult(0x2004);
                    getActivity().finish();
                } else if (resultCode == 0x2012) {
                    startConnect();
                }
                break;
        }
    }

    private void requestLocationPermission() {
        // Request code 0x67 must match the case in onRequestPermissionsResult.
        PermissionItem[] permissionItems = new PermissionItem[]{
                new PermissionItem(ResourceUtils.getString(R.string.location_permission), Manifest.permission.ACCESS_COARSE_LOCATION,
                        ResourceUtils.getString(R.string.location_permission_explain2), 0x67, false, true, true)
        };
        new PermissionHelper(getActivity(), permissionItems).request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0x67://定位
                // An empty grantResults array, as from an interrupted request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startConnect();
                } else {
                    ToastUtils.showToastReplacing(ResourceUtils.getString(R.string.not_connect_bluetooth));
                }
                break;

        }
    }

    //获取数据
    @Override
    protected void onLoadData() {
        // The request carries the handle id and a language of "cn" when getLanguageType returns 1,
        // else "en". The response is cached under a key built from "handleinfo" and the id, for
        // 24*60*60*1000 = 86,400,000 ms.
        if (!isFinish) {
            LogUtils.d("BluetoothStickFragment-XX", "handleId : " + id);
            RequestBuilder builder = new RequestBuilder()
                    .addCommonParams().addDeviceParams().addParam(id).addVersionParams()
                    .addParam(ScreenUtils.getLanguageType(getContext()) == 1 ? "cn" : "en");
            String url = UrlBuilder.buildUrl(AppContext.getInstance(), "handleinfo", builder);
            new RequestExecutor()
                    .requestKey(createRequestKey(new String[]{UrlBuilder.buildCacheKey("handleinfo", id)}))
                    .useCache(true)
                    .cacheKey(UrlBuilder.buildCacheKey("handleinfo", id))
                    .cacheTime(24 * 60 * 60 * 1000)
                    .url(url)
                    .build()
                    .execute(new ResponseCallback<PageItem<ConnectDetail>>() {
                        @Override
                        public void onSuccess(PageItem<ConnectDetail> parser, boolean isRenew) {
                            // Uses only the first row, so the response must hold at least one row;
                            // its tutorial URL is loaded into the WebView.
                            ConnectDetail item = parser.getData().getRows().get(0);
                            LogUtils.d("#conn-log", item.getTutorialUrl());
                            webView.loadUrl(item.getTutorialUrl());
                        }

                        @Override
                        public void onFailure(PageItem<ConnectDetail> t) {
                            // The server message from the failed response is shown as a toast.
                            ToastUtils.showToastReplacing(t.getMsg());
                        }
                    }, "handleinfo");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivBack:
                getActivity().onBackPressed();
                break;
            case R.id.btn_pair:
                startConnect();
                break;
            case R.id.btn_help:
                openHelp();
                break;

        }
    }

    @Subscribe
    public void notifyDeviceChange(DeviceChangeEvent event) {
        // Ignored while DfuAllFragment.sActive is true.
        if (DfuAllFragment.sActive) {
            return;
        }
        String dev = AppConfig.userIdText;
        // Acts only for names containing "AX1" or "BETOP 2585N2 " (with a trailing space);
        // notifyDeviceInfoChange handles the other names when firstConnect is set.
        if (TextUtils.isEmpty(dev) || !(dev.contains("AX1") || dev.contains("BETOP 2585N2 "))) {
            return;
        }
        // When firstConnect is false, this only shows success and leaves the screen open.
        onPairSucceed();
        if (firstConnect) {
            jumpToNext(dev);
        }
    }

    @Subscribe
    public void notifyDeviceInfoChange(BleINFChangeEvent event) {
        // Also called directly by startConnect with a null event, which is never read.
        if (connecting || DfuAllFragment.sActive) {
            return;
        }
        String dev = AppConfig.userIdText;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // On a first connection, names outside the AX1 / "BETOP 2585N2 " set pair and move on
            // here; names inside it are left to notifyDeviceChange. Otherwise every name finishes
            // the activity with 0x2004.
            if (firstConnect) {
                if (!(dev.contains("AX1") || dev.contains("BETOP 2585N2 "))) {
                    onPairSucceed();
                    jumpToNext(dev);
                }
            } else {
                activity.setResult(0x2004);
                activity.finish();
            }
        }

    }

    //刷新蓝牙连接状态
    @Subscribe
    public void refreshC2(C2ConnStatusChangeEvent event) {
        // Only status 1 finishes the activity with 0x2004; every other status is ignored.
        if (event.getStatus() == 1) {
            FragmentActivity activity = getActivity();
            activity.setResult(0x2004);
            activity.finish();
        }
    }

    private void jumpToNext(String devName) {
        // 直接跳转到下一步
        BleScanner.getInstance().unregister(connectHelper);
        // Passes the device name and the firstConnect flag on to the handle page.
        SubPageLauncher.openHandlePageForResult(getActivity(), devName, firstConnect);
    }

    @Override
    protected int getLayoutRes() {

        return R.layout.bluetoothsetting;
    }

    @Override
    protected boolean useHeaderBar() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void openHelp() {
        // Detaches the scan and resets the button before the help page opens.
        BleScanner.getInstance().unregister(connectHelper);
        resetPairButton();
        Bundle bundle = new Bundle();
        bundle.putInt("index", 1);
        bundle.putString("identification", identification);
        bundle.putString("devName", typeName);
        bundle.putInt("chatId", 2);

        // The index, identification, devName and chatId values are passed to fragment 4102.
        FragmentLauncher.startFragment(getContext(), 4102, bundle);
    }

    @Override
    public void onDestroy() {
        // Clears the static flag and detaches the scan config before the base class teardown.
        isVisible = false;
        BleScanner.getInstance().unregister(connectHelper);
        super.onDestroy();
    }


    /**
     * Exposed to page scripts as JsOperation; openBlueSetting is callable from JavaScript because
     * of the annotation, but its body is empty, so a call has no effect.
     */
    public class JsBridge {
        @JavascriptInterface
        public void openBlueSetting() {
        }
    }

}
