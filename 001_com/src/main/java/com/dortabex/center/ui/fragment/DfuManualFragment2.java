/*
 * Guides the user through putting a Bluetooth LE device into its upgrade mode and then flashing
 * new firmware onto it. The device comes from the "deviceName" argument, and a tutorial of texts
 * and images is fetched for its type. The connect button drives startUpgrade: it makes sure
 * Bluetooth and location are on, then scans for an advertiser whose name contains the device name
 * and "OTA", and connects to it. A later tap downloads and validates the firmware. A "c2" device
 * is flashed through E2OtaUpgrader, while DfuService progress arrives through the registered
 * DfuProgressListener; both record the outcome in the "dfu" preference and end in a success or
 * failure popup. The scanning and connected flags, the GATT handle and one main-looper Handler are
 * shared by these callbacks, and onDestroy tears all of them down.
 */
package com.dortabex.center.ui.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.e2ota.E2OtaUpgrader;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.DeviceUpdateBean;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.FirmwareTipsBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.business.BluetoothDeviceManager;
import com.dortabex.center.business.manager.FirmwareManager2;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.service.DfuService;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PopupPositioner;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Pattern;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class DfuManualFragment2 extends BaseFragment {

    private ViewGroup tutorialContainer;
    private TextView connectButton;
    /**
     * startScan, showLocationPrompt, startOtaUpgrade, showNoDfuFile and the retry button each
     * switch which of these three layouts is visible.
     */
    private View rootLayout;
    private View progressLayout;
    private View locationLayout;
    /**
     * Created on the first c2 upgrade and reused for every retry after that.
     */
    private E2OtaUpgrader c2Upgrader;
    private ProgressBar progressBar;

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    /**
     * True from startLeScan until stopScan. The timeout, stopScan and the scan callback all check
     * it, so none of them acts after the scan has ended.
     */
    private boolean scanning;
    /**
     * Set by the GATT callback, or set at once for c2 devices. startUpgrade uses it to choose
     * between scanning again and flashing.
     */
    private boolean connected;
    /**
     * Opened only for devices that are not c2. It is closed in disconnectGatt or when the link
     * drops.
     */
    private BluetoothGatt gatt;
    /**
     * The advertiser matched by the scan. startC2Upgrade reads its address.
     */
    private BluetoothDevice bluetoothDevice;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Substring that a scanned device name must contain.
     */
    private String deviceName = "";
    private String deviceType = "";
    /**
     * Stays null when the fragment has no arguments. onLoadData then skips the tutorial request.
     */
    private String tutorialDeviceType;
    private DeviceUpdateBean deviceUpdateBean;

    public static DfuManualFragment2 newInstance() {
        return new DfuManualFragment2();
    }

    /**
     * Resolves the "deviceName" argument through FirmwareManager2.buildDeviceInfo. With no bundle
     * or an empty name it returns early and leaves deviceType empty, so initViews closes the
     * screen.
     */
    @Override
    protected void onPreCreate() {
        super.onPreCreate();
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        String bundleDev = bundle.getString("deviceName");
        LogUtils2.logInfo("DfuManual bundleDev=" + bundleDev);
        if (TextUtils.isEmpty(bundleDev)) {
            return;
        }

        deviceUpdateBean = FirmwareManager2.buildDeviceInfo(bundleDev);
        // An unresolved name clears all three fields to empty, which leads to the same exit in
        // initViews.
        if (deviceUpdateBean != null) {
            deviceName = deviceUpdateBean.getDeviceName();
            deviceType = deviceUpdateBean.getDeviceType();
            tutorialDeviceType = deviceUpdateBean.getDeviceType();
        } else {
            deviceName = "";
            deviceType = "";
            tutorialDeviceType = "";
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_dfu_all_manual;
    }

    @Override
    public void initViews(View view) {
        headerTitle("进入升级模式");

        tutorialContainer = findViewById(R.id.layout_course);

        connectButton = findViewWithListener(R.id.btn_connect_dfu);
        rootLayout = findViewById(R.id.layout_root);
        locationLayout = findViewById(R.id.layout_location);
        progressLayout = findViewById(R.id.layout_progress);
        progressBar = findViewById(R.id.progressBar);
        findViewWithListener(R.id.btn_location);

        // Without a deviceType there is no firmware or tutorial to fetch, so the host activity is
        // finished. The rest of this method still runs in this call.
        if (TextUtils.isEmpty(deviceType)) {
            ToastUtils.showReplacingToast("无效的设备！");
            getActivity().finish();
        }

        // Registered with the application context, which is the same context onDestroy passes to
        // the unregister call.
        registerDfuListener();
    }

    private void registerDfuListener() {
        DfuServiceListenerHelper
                .registerProgressListener(ZApplication.getAppContext(), dfuProgressListener);
    }

    @Override
    protected void onLoadData() {
        // A null or empty type, from missing arguments or an unresolved device, means no tutorial
        // request is made.
        if (TextUtils.isEmpty(tutorialDeviceType)) {
            return;
        }
        // Query parameters for handleTutorial, in this order: device id, device type, the fixed
        // ints 0, 0 and 1, then the app version code.
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addParam(tutorialDeviceType)
                .addIntParam(0)
                .addIntParam(0)
                .addIntParam(1)
                .addVersionCode();

        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "handleTutorial", paramBuilder);

        // Always fetched from the network because the cache is off. A failed request is ignored,
        // so the container keeps only what the layout defines.
        new HttpRequester.RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false)
                .build()
                .execute(new ResponseCallback<PageItem<FirmwareBean>>() {
                    @Override
                    public void onSuccess(PageItem<FirmwareBean> result, boolean fromCache) {
                        // Only the first row's tutorial is used.
                        FirmwareBean firmwareBean = result.getData().getRows().get(0);
                        if (firmwareBean == null) {
                            return;
                        }
                        List<FirmwareTipsBean> tipsList = firmwareBean.getUpgradeTutorial();
                        if (tipsList == null || tipsList.isEmpty()) {
                            return;
                        }

                        // Each tip appends its text before its image, so a tip with both becomes a
                        // paragraph followed by its picture. Null tips and empty fields are
                        // skipped.
                        for (FirmwareTipsBean tips : tipsList) {
                            if (tips == null) {
                                continue;
                            }
                            String content = tips.getContent();
                            String image = tips.getImage();
                            if (!TextUtils.isEmpty(content)) {
                                addTutorialText(content);
                            }
                            if (!TextUtils.isEmpty(image)) {
                                addTutorialImage(image);
                            }
                        }
                    }

                    @Override
                    public void onFailed(PageItem<FirmwareBean> result) {

                    }
                });
    }

    /**
     * Appends one paragraph with a fixed width from px988, a height that wraps the text, and a
     * px94 top margin. The LinearLayout params assume the container is a LinearLayout.
     */
    private void addTutorialText(String content) {
        int defW = getResources().getDimensionPixelSize(R.dimen.px988);
        int defMarginTop = getResources().getDimensionPixelSize(R.dimen.px94);

        TextView textView = new TextView(getContext());
        // The unit is COMPLEX_UNIT_PX because getDimensionPixelSize already returns pixels;
        // scaling it again would enlarge the text.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px38));
        textView.setTextColor(getResources().getColor(R.color.color_e9e9e9));
        textView.setText(content);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(defW, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = defMarginTop;
        tutorialContainer.addView(textView, params);
    }

    /**
     * Appends a fixed px988 by px749 image slot with a px36 top margin. The view is added before
     * Glide starts loading, so its space is taken while the image loads.
     */
    private void addTutorialImage(String url) {
        int defW = getResources().getDimensionPixelSize(R.dimen.px988);
        int defH = getResources().getDimensionPixelSize(R.dimen.px749);

        int defMarginTop = getResources().getDimensionPixelSize(R.dimen.px36);

        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(defW, defH);
        params.topMargin = defMarginTop;
        tutorialContainer.addView(imageView, params);

        GlideUtils.loadImage(imageView, url);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_location:
                // Request code 103 is not handled in onActivityResult. Instead, onResume restarts
                // the flow once location is on.
                SystemUtils.openLocationSettings(getActivity(), 103);
                break;
            case R.id.btn_connect_dfu:
                // Ignore repeated taps within two seconds
                long currentTime = SystemClock.uptimeMillis();
                if (currentTime - lastClickTime < 2000) {
                    return;
                }
                lastClickTime = currentTime;
                // Taps closer than 2000 ms apart are dropped above. For example, taps at 10000 and
                // 11500 ms uptime reach this call only once.
                startUpgrade();
                break;
            default:
                break;
        }
    }

    /**
     * Uptime in milliseconds of the last connect tap that was accepted.
     */
    private long lastClickTime;

    /**
     * Runs on the main looper. It carries the scan timeout, UI updates from Bluetooth callbacks
     * and the delayed dialogs, and onDestroy clears all of them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shows the main layout, disables the connect button and starts an LE scan that reports to
     * leScanCallback. The adapter is stored so stopScan can stop this same scan.
     */
    private void startScan() {
        if (progressLayout.getVisibility() != View.GONE) {
            progressLayout.setVisibility(View.GONE);
        }
        if (locationLayout.getVisibility() != View.GONE) {
            locationLayout.setVisibility(View.GONE);
        }
        if (rootLayout.getVisibility() != View.VISIBLE) {
            rootLayout.setVisibility(View.VISIBLE);
        }

        connectButton.setEnabled(false);
        LogUtils2.logInfo("DfuManual scanOtaDevice");
        connectButton.setText("连接中...");

        BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        bluetoothAdapter.startLeScan(leScanCallback);
        scanning = true;

        // After 30000 ms with no match, the scan is stopped and the button is enabled again. A
        // match clears scanning first, so this timer then does nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanning) {
                    stopScan();
                    onScanTimeout();
                }
            }
        }, 30000L);
    }

    /**
     * Each result is posted to the main thread, so the field reads and connectDevice run there. A
     * device is accepted only when its name contains both deviceName and "OTA", case-sensitively.
     * For example, with deviceName "X1", "X1_OTA" connects but "X1" does not.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (device == null) {
                            return;
                        }

                        final String devName = device.getName();
                        if (TextUtils.isEmpty(devName)) {
                            return;
                        }

                        logScanBytes(scanRecord, devName);

                        LogUtils2.logInfo("DfuManual onBatchScanResults" + devName);

                        if (!devName.contains(deviceName)) {
                            return;
                        }
                        if (!devName.contains("OTA")) {
                            return;
                        }

                        // Results can be queued before stopScan takes effect, so scanning is
                        // checked again. Only the first match that runs while scanning is still
                        // true connects.
                        if (device != null && scanning) {
                            connectDevice(device);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Only when LogUtils2.logEnabled is set, writes the raw advertisement as space-separated
     * two-digit uppercase hex. The formatter treats a Byte as unsigned, so the bytes 0x02 and -1
     * print as "02 FF ".
     */
    private void logScanBytes(byte[] scanRecord, String devName) {
        if (LogUtils2.logEnabled) {
            final StringBuilder stringBuilder = new StringBuilder(scanRecord.length);
            for (byte byteChar : scanRecord) {
                stringBuilder.append(String.format("%02X ", byteChar));
            }

            String byteString = stringBuilder.toString();

            LogUtils2.logInfo("xxx-log-" + devName, "convertResponse: " + byteString);
        }
    }

    /**
     * Restores the button's label and enabled state after the 30 s scan found no device.
     */
    private void onScanTimeout() {
        connectButton.setText("连接");
        connectButton.setEnabled(true);

        LogUtils2.logInfo("DfuManual showScanTimeoutGUI");
        ToastUtils.showReplacingToast("连接超时！");
    }

    /**
     * Replaces the main layout with the location prompt. onResume hides it again and restarts once
     * location is on.
     */
    private void showLocationPrompt() {
        rootLayout.setVisibility(View.GONE);
        locationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Posted through the main handler because it is reached from the GATT callback, which may run
     * off the main thread.
     */
    private void showStartUpgradeButton() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connectButton.setText("开始升级");
                connectButton.setEnabled(true);
            }
        });
    }

    /**
     * The failure dialog gets no message, so it shows its layout's default text. When the fragment
     * is detached, only the service stop is skipped.
     */
    private void abortUpgrade() {
        showFailureDialog(null);

        Context context = getContext();
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, DfuService.class);
        context.stopService(intent);
    }

    /**
     * Shows a toast, then after 300 ms brings back the main layout and enables the button.
     * connected is left unchanged, so the next tap goes straight back to the download.
     */
    private void showNoDfuFile() {
        ToastUtils.showReplacingToastRes(R.string.dfu_no_update_tip);
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressLayout.getVisibility() == View.VISIBLE) {
                    progressLayout.setVisibility(View.GONE);
                }
                if (rootLayout.getVisibility() == View.GONE) {
                    rootLayout.setVisibility(View.VISIBLE);
                }
                connectButton.setEnabled(true);
            }
        }, 300);

        LogUtils2.logInfo("DfuManual showNoDfuFile");
    }

    /**
     * Stops the scan, so the timeout does nothing and no further result connects. Devices that are
     * not c2 open an auto-connecting GATT link, and connected is set later by gattCallback. A c2
     * device is marked connected right away with no GATT link; E2OtaUpgrader later receives only
     * its address.
     */
    public void connectDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;

        if (scanning) {
            stopScan();
        }

        // This is a substring test on the literal "c2", so a deviceType of "c2" takes the else
        // branch.
        if (!"c2".contains(deviceType)) {
            gatt = this.bluetoothDevice.connectGatt(getContext(), true, gattCallback);
        } else {
            connected = true;
            showStartUpgradeButton();
        }

        LogUtils2.logInfo("DfuManual connectGatt...");
    }

    /**
     * Stops any scan, then disconnects and closes the GATT handle and clears connected, so the
     * next startUpgrade scans again. It returns early only when it is neither connected nor
     * holding a handle. Any exception is printed and swallowed.
     */
    public void disconnectGatt() {
        try {
            stopScan();
            if (!connected && gatt == null) {
                LogUtils2.logInfo("DfuManual", "no connected");
                return;
            }
            gatt.disconnect();
            gatt.close();
            gatt = null;
            connected = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On connect it marks connected and shows the start button. On disconnect it clears connected
     * and closes that gatt, so the next startUpgrade scans again; the gatt field itself stays set.
     * Other states are ignored.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                showStartUpgradeButton();
                LogUtils2.logInfo("DfuManual Connected to GATT server.");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                gatt.close();
                LogUtils2.logInfo("DfuManual Disconnected from GATT server.");
            }
        }
    };

    /**
     * scanning becomes true only after startScan has assigned bluetoothAdapter, so this guard also
     * keeps the adapter non-null here.
     */
    private void stopScan() {
        if (this.scanning) {
            bluetoothAdapter.stopLeScan(leScanCallback);
            scanning = false;
        }
    }

    /**
     * Kept so that a second call while the popup is showing does not stack another one.
     */
    private PopupWindow successPopup;

    /**
     * Shows a full-screen success popup over the activity's decor view, and its back button closes
     * the activity. Nothing is shown when the popup is already up or the fragment is detached.
     */
    private void showSuccessDialog() {
        if (successPopup != null && successPopup.isShowing()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        final View dialog = LayoutInflater.from(getContext()).inflate(R.layout.dfu_succeed_dialog, null);
        final Activity topActivity = ZApplication.getTopActivity();
        if (topActivity != null) {
            // Positions the dialog once, after its first layout. The listener removes itself
            // before calling PopupPositioner so later layouts do not repeat the adjustment. This
            // is skipped when there is no top activity.
            ViewTreeObserver viewTreeObserver = dialog.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    dialog.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    PopupPositioner.adjustToWindow(getContext(), topActivity.getWindow().getDecorView(),
                            dialog);
                }
            });
        }

        successPopup = new PopupWindow(dialog, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Must run before showAtLocation so the flag is set when the popup window is created.
        forceLayoutInScreen(successPopup);
        successPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        ViewFinder.setOnClick(dialog, R.id.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successPopup.dismiss();
                getActivity().finish();
            }
        });
    }

    /**
     * Kept so that repeated failures while the popup is showing produce only one dialog.
     */
    private PopupWindow failurePopup;

    /**
     * A null or empty message keeps the layout's default text. Otherwise the message follows the
     * "升级失败：" prefix, so "timeout" shows as "升级失败：timeout". Back closes the activity. Retry
     * restores the main layout and calls startUpgrade, which checks Bluetooth and location again
     * and then scans or downloads depending on connected.
     */
    private void showFailureDialog(String message) {
        if (failurePopup != null
                && failurePopup.isShowing()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        final View dialog = LayoutInflater.from(getContext()).inflate(R.layout.dfu_failed_dialog, null);

        final Activity topActivity = ZApplication.getTopActivity();
        if (topActivity != null) {
            ViewTreeObserver viewTreeObserver = dialog.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    dialog.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    PopupPositioner.adjustToWindow(getContext(), topActivity.getWindow().getDecorView(),
                            dialog);
                }
            });
        }

        failurePopup = new PopupWindow(dialog, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        forceLayoutInScreen(failurePopup);
        failurePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_back:
                        failurePopup.dismiss();
                        getActivity().finish();
                        break;
                    case R.id.btn_retry_again:
                        progressLayout.setVisibility(View.GONE);
                        rootLayout.setVisibility(View.VISIBLE);
                        failurePopup.dismiss();
                        startUpgrade();
                        break;
                }
            }
        };
        ViewFinder.setOnClick(dialog, R.id.btn_back, listener);
        ViewFinder.setOnClick(dialog, R.id.btn_retry_again, listener);

        TextView contentText = ViewFinder.findView(dialog, R.id.dialog_content_text);
        if (!TextUtils.isEmpty(message)) {
            contentText.setText("升级失败：" + message);
        }
    }

    // Sets the hidden mLayoutInScreen flag so the popup can cover the whole screen
    public void forceLayoutInScreen(PopupWindow popupWindow) {
        // Applies only on API 21 and above. If the field is missing or not accessible, the error
        // is printed and the popup keeps its default layout behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field layoutInScreen = PopupWindow.class
                        .getDeclaredField("mLayoutInScreen");
                layoutInScreen.setAccessible(true);
                layoutInScreen.set(popupWindow, true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks up the return from location settings. Only when location is now on and the prompt is
     * still visible is the prompt hidden and startUpgrade run again. Other resumes do nothing.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (SystemUtils.isLocationEnabled(ZApplication.getAppContext())) {
            if (locationLayout.getVisibility() == View.VISIBLE) {
                locationLayout.setVisibility(View.GONE);
                startUpgrade();
            }
        }
    }

    /**
     * Pending handler posts are removed so the scan timeout and delayed dialogs cannot touch views
     * after destroy. Then the DfuService is stopped, the scan and GATT link are dropped, and the
     * listener from initViews is unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        stopDfuService();
        disconnectGatt();

        DfuServiceListenerHelper
                .unregisterProgressListener(ZApplication.getAppContext(), dfuProgressListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the Bluetooth-enable request from startUpgrade. If the user declines,
        // nothing happens and the flow waits for another tap.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            startUpgrade();
        }
    }

    @Override
    public boolean shouldReload() {
        // Reload is requested only while a DfuService instance appears in the running-service
        // list.
        if (isDfuServiceRunning()) {
            return true;
        }
        return false;
    }

    /**
     * Single entry point for the connect button, retry, and the returns from Bluetooth and
     * location. It checks in order: Bluetooth on, location on, then connected. For example, with
     * both on and no device yet it calls startScan, and once connected the next call goes to
     * startOtaUpgrade.
     */
    private void startUpgrade() {
        if (!BluetoothDeviceManager.BluetoothScanner.getInstance().isBluetoothEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

            startActivityForResult(enableIntent, 0);
        } else if (getContext() != null && !SystemUtils.isLocationEnabled(getContext())) {
            showLocationPrompt();
        } else if (connected) {
            startOtaUpgrade();
        } else {
            startScan();
        }
    }

    /**
     * Leaves only the progress layout visible and disables the button while the firmware is
     * fetched.
     */
    private void startOtaUpgrade() {
        if (progressLayout.getVisibility() == View.GONE) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        if (locationLayout.getVisibility() == View.VISIBLE) {
            locationLayout.setVisibility(View.GONE);
        }
        if (rootLayout.getVisibility() == View.VISIBLE) {
            rootLayout.setVisibility(View.GONE);
        }

        connectButton.setEnabled(false);
        LogUtils2.logInfo("DfuManual otaUpgrade");

        downloadFirmware();
    }

    /**
     * Passes deviceType to FirmwareManager2. onComplete and onFileReady are handled the same way:
     * report through updateGradeNum, then onFirmwareReady. onError and onNoFile both go to
     * showNoDfuFile. Start and progress events are ignored.
     */
    public void downloadFirmware() {
        FirmwareManager2.downloadFirmware(deviceType, new FirmwareManager2.FirmwareDownloadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onDownloading() {

            }

            @Override
            public void onComplete(File file) {
                updateGradeNum();
                onFirmwareReady(file);
            }

            @Override
            public void onFileReady(File file) {
                updateGradeNum();
                onFirmwareReady(file);
            }

            @Override
            public void onError() {
                showNoDfuFile();
            }

            @Override
            public void onNoFile() {
                showNoDfuFile();
            }
        });
    }

    /**
     * Compares each running service's class name with DfuService.
     * getRunningServices(Integer.MAX_VALUE) asks for every service it can report.
     */
    private boolean isDfuServiceRunning() {
        Context context = ZApplication.getAppContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(ZApplication
                .getAppContext().ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when the fragment is detached from its activity.
     */
    private void stopDfuService() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, DfuService.class);
        getActivity().stopService(intent);
    }

    /**
     * Set only by a successful validateFirmware. onFirmwareReady passes it on, so it is always the
     * file that was just validated.
     */
    private File firmwareFile;

    /**
     * For a c2 device, a valid file starts startC2Upgrade with the matched device's address. An
     * invalid file ends in abortUpgrade, after validateFirmware has already shown its toast.
     */
    public void onFirmwareReady(File dfuFile) {
        if (validateFirmware(dfuFile)) {
            if ("c2".contains(deviceType)) {
                startC2Upgrade(bluetoothDevice.getAddress(), firmwareFile);
            }
        } else {
            abortUpgrade();
        }
    }

    /**
     * A null or missing file fails with a network hint toast. The extension taken from the file
     * name is matched against zip case-insensitively, so "fw.ZIP" passes and "fw.bin" fails unless
     * the type is c2. A failing file is deleted before returning false.
     */
    public boolean validateFirmware(File dfuFile) {
        if (dfuFile == null || !dfuFile.exists()) {
            ToastUtils.showReplacingToastRes(R.string.no_dfu_check_net);
            return false;
        }

        String extension = MimeTypeMap.getFileExtensionFromUrl(dfuFile.getName());
        if (!Pattern.compile("(?i)ZIP").matcher(extension).matches() &&
                !"c2".contains(deviceType)) {
            FileUtils.deleteFile(dfuFile.getPath());
            ToastUtils.showReplacingToastRes(R.string.dfu_fomat_error);
            return false;
        }
        firmwareFile = dfuFile;
        return true;
    }

    /**
     * Used only in the cache key of the updateGradNum request.
     */
    private String updateText = "";

    /**
     * Sends the device id, the stored "handlegradid" value (0 when never stored) and the fixed
     * value 2 to updateGradNum. The request always goes to the network, is tagged "updateGradNum",
     * and its response is ignored.
     */
    public void updateGradeNum() {
        int grade = DefaultPrefs.getInstance().getInt("handlegradid", 0);

        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addIntParam(grade)
                .addIntParam(2);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "updateGradNum", paramBuilder);

        new HttpRequester.RequestBuilder()
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("updateGradNum", updateText))
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<ResultItem>() {
                    @Override
                    public void onSuccess(ResultItem result, boolean fromCache) {

                    }

                    @Override
                    public void onFailed(ResultItem result) {

                    }
                }, "updateGradNum");
    }

    /**
     * The upgrader is initialised once with the application and the "c2_upgrade_state" key.
     * Progress percentages go straight to the bar. On success, AppState.userIdText and userToken
     * are cleared when a user id is set, "dfu" is set to 0, and after 500 ms the success toast and
     * dialog appear. On failure, "dfu" is set to 1 and after 500 ms the failure dialog shows the
     * message. Cancel is ignored.
     */
    private void startC2Upgrade(String deviceAddress, File firmwareFile) {

        if (c2Upgrader == null) {
            c2Upgrader = new E2OtaUpgrader();
            c2Upgrader.init(getActivity().getApplication(), "c2_upgrade_state");
        }
        c2Upgrader.upgrade(deviceAddress, firmwareFile, new E2OtaUpgrader.UpgradeCallback() {
            @Override
            public void onProgress(int progressPercent, int type) {
                progressBar.setProgress(progressPercent);
            }

            @Override
            public void onSuccess() {
                if (!TextUtils.isEmpty(AppState.userIdText)) {
                    AppState.userIdText = "";
                    AppState.userToken = "";
                }
                reportUpgradeResult("1");
                DefaultPrefs.getInstance().putInt("dfu", 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showReplacingToast("C2 OTA 升级成功");
                        showSuccessDialog();
                    }
                }, 500);
            }

            @Override
            public void onFailure(final String message, int cause) {
                DefaultPrefs.getInstance().putInt("dfu", 1);
                reportUpgradeResult("2");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFailureDialog(message);
                        ToastUtils.showReplacingToast("升级失败：" + message);
                    }
                }, 500);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Receives DfuService events through DfuServiceListenerHelper. Most callbacks only log.
     * Progress, completion, abort and error drive the UI and the "dfu" preference, with 0 after
     * success and 1 after failure.
     */
    private DfuProgressListener dfuProgressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            LogUtils2.logInfo("DfuManual onDeviceConnecting");
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            LogUtils2.logInfo("DfuManual onDeviceConnected");
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            LogUtils2.logInfo("DfuManual onDfuProcessStarting");
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            LogUtils2.logInfo("DfuManual onDfuProcessStarted");
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            LogUtils2.logInfo("DfuManual onEnablingDfuMode");
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            // Capped at 99 so the bar reaches 100 only in onDfuCompleted. For example, a reported
            // 100 is shown as 99.
            if (percent >= 100) {
                progressBar.setProgress(99);
            } else {
                progressBar.setProgress(percent);
            }
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            LogUtils2.logInfo("DfuManual onFirmwareValidating");
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            LogUtils2.logInfo("DfuManual onDeviceDisconnecting");
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            LogUtils2.logInfo("DfuManual onDeviceDisconnected");
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            LogUtils2.logInfo("DfuManual onDfuCompleted");
            progressBar.setProgress(100);
            reportUpgradeResult("1");
            DefaultPrefs.getInstance().putInt("dfu", 0);
            // After 5600 ms the service is stopped and the success dialog shown. onDestroy clears
            // this post, so leaving the screen earlier skips both.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopDfuService();
                    showSuccessDialog();
                }
            }, 5600);
        }

        // Records failure, shows the failure dialog, stops the service and drops the GATT link, so
        // the next startUpgrade scans again.
        @Override
        public void onDfuAborted(String deviceAddress) {
            LogUtils2.logInfo("DfuManual onDfuAborted");
            DefaultPrefs.getInstance().putInt("dfu", 1);
            reportUpgradeResult("2");
            abortUpgrade();
            disconnectGatt();
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            LogUtils2.logInfo("DfuManual onError " + message + ", type=" + errorType + ", errorCode=" + error + ", address=" + deviceAddress);
            DefaultPrefs.getInstance().putInt("dfu", 1);
            reportUpgradeResult("2");

            abortUpgrade();
            disconnectGatt();
            // After 200 ms, cancels the app notification with id 283 through the system
            // NotificationManager.
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager notificationManager = (NotificationManager) ZApplication
                            .getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(283);
                }
            }, 200);
            LogUtils2.logInfo("DfuManual onError");
        }
    };

    /**
     * Called with "1" after a successful upgrade and "2" after a failed one.
     */
    private void reportUpgradeResult(String state) {

    }
}
