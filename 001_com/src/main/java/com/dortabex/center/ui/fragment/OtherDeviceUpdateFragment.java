/*
 * Runs a firmware update for a connected device that is looked up by id in C2DeviceManager. When
 * the title animation ends, it asks FirmwareManager2 whether an update exists. If one does, it
 * checks Bluetooth and location, sends a command to the device, downloads and validates the
 * firmware, and scans over BLE for the device's OTA advertisement. It then hands the address and
 * file to E2OtaUpgrader. The scanning flag, firmwareFile and the main-thread handler tie these
 * asynchronous steps together, and onDestroy cancels the pending handler tasks, the DfuService and
 * the scan.
 */
package com.dortabex.center.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.e2ota.E2OtaUpgrader;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.DeviceUpdateBean;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.business.bluetooth.BluetoothScanner;
import com.dortabex.center.business.manager.FirmwareManager2;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.C2ConnStatusChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.c2.C2Device;
import com.dortabex.center.c2.C2DeviceManager;
import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.gatt.GattCommandCodes;
import com.dortabex.center.ui.service.DfuService;
import com.dortabex.center.ui.widget.CommonTipsView;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PopupPositioner;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * The static sActive flag is true from onPreCreate until onDestroy, so code outside this fragment
 * can tell whether an update screen is live.
 */
public class OtherDeviceUpdateFragment extends BaseFragment {

    /**
     * Built from the device name in onPreCreate; it supplies deviceType, the OTA scan match string
     * and the upload match string.
     */
    private DeviceUpdateBean updateBean;
    /**
     * Created lazily by the first startC2Upgrade call and reused by later calls.
     */
    private E2OtaUpgrader otaManager;
    /**
     * Set, together with firmwareUri, only when isValidFirmware accepts a file; onDeviceFound
     * passes it to the upgrader.
     */
    private File firmwareFile;
    private View updateLayout;
    private View skipLayout;
    private View locationLayout;
    private TextView updateDesText;
    private TextView retryButton;
    private TextView updateSucceedButton;
    private TextView skipTopButton;
    private ImageView closeButton;
    private ProgressBar progressBar;

    private BluetoothDevice bluetoothDevice;
    private Uri firmwareUri;

    /**
     * Set only by startBleScan and cleared only by stopScan. It stops a second scan from starting
     * and tells the 10-second timeout whether a device was found.
     */
    private boolean scanning;//是否在扫描状态
    /**
     * Uptime of the last skip tap that was accepted; showSkipLayout ignores taps that come within
     * 500 ms of it.
     */
    private long lastSkipTime;
    private boolean upgradeSucceeded;//升级是否成功
    /**
     * Makes showNoUpdate run at most once, even when several callbacks report that there is no
     * update.
     */
    private boolean noUpdateShown;
    private CommonTipsView connectTimeoutView;
    /**
     * Read from the "connectType" argument, with a default of 0. A value of 0 hides the page
     * indicator and shows the close button on error. A value of 1 shows the skip button on error
     * and routes the no-update and success paths through finishUpdate.
     */
    private int connectType;//连接类型

    /**
     * Null when no device matches the id; in that case onPreCreate finishes the activity.
     */
    private C2Device connectInfo;
    private String deviceVersion = "";//版本
    private String deviceName = "";//名称
    /**
     * An empty deviceVersion or deviceType makes checkFirmwareUpdate report no update without
     * asking the server.
     */
    private String deviceType = "";//产品号

    public static boolean sActive;



    /**
     * Every delayed task goes through this main-looper handler, so one removeCallbacksAndMessages
     * call in onDestroy cancels them all.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static OtherDeviceUpdateFragment newInstance() {
        return new OtherDeviceUpdateFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_dfu_all;
    }

    @Override
    protected void onPreCreate() {
        super.onPreCreate();
        ((SubActivity) getActivity()).setTitle("OtherDeviceUpdateFragment");
        sActive = true;

        Bundle args = getArguments();
        // When the device is found, these argument values are replaced by the device's own name
        // and firmware number.
        deviceName = args.getString("deviceName");
        deviceVersion = args.getString("deviceVersion");
        connectType = args.getInt("connectType", 0);
        int deviceId = args.getInt("deviceId", 0);
        // A missing deviceId defaults to 0 and is looked up like any other id.
        connectInfo = C2DeviceManager.getInstance().findDevice(deviceId);
        if (connectInfo != null) {
            deviceVersion = connectInfo.getFirmwareNumber();
            deviceName = connectInfo.getDeviceName();
            // The update description is keyed by device name, and deviceType is taken from it.
            updateBean = FirmwareManager2.buildDeviceInfo(deviceName);
            deviceType = updateBean.getDeviceType();
        } else {
            ToastUtils.showReplacingToast("设备未连接");
            // The activity is finished, but this method still returns normally to its caller.
            getActivity().finish();
        }
    }


    @Override
    public void initViews(View view) {
        updateLayout = findViewById(R.id.layout_update);
        updateDesText = (TextView) findViewById(R.id.tv_update_des);
        retryButton = (TextView) findViewWithListener(R.id.btn_retry_again);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        updateSucceedButton = (TextView) findViewWithListener(R.id.btn_update_succeed);

        locationLayout = findViewById(R.id.layout_location);
        findViewWithListener(R.id.btn_location);

        skipTopButton = (TextView) findViewWithListener(R.id.btn_skip_top);
        skipLayout = findViewById(R.id.layout_skip);
        findViewWithListener(R.id.btn_skip);
        findViewWithListener(R.id.btn_cancel_skip);
        closeButton = (ImageView) findViewWithListener(R.id.btn_close);

        connectTimeoutView = (CommonTipsView) findViewById(R.id.connect_timeout_view);

        // The Ok button ends the activity with result code 8210. The close and cancel callbacks do
        // nothing.
        connectTimeoutView
                .setTipsText(R.string.dfu_reconnect_timeout_tip)
                .setOkText(R.string.back)
                .hideCloseIcon()
                .setClickCallback(new CommonTipsView.TipsClickCallback() {
                    @Override
                    public void onCloseClick() {
                    }

                    @Override
                    public void onCancelClick() {
                    }

                    @Override
                    public void onOkClick() {
                        FragmentActivity activity = getActivity();
                        if (null != activity) {
                            activity.setResult(8210);
                            activity.finish();
                        }
                    }
                });

        // The whole update flow starts from the end of this animation, so nothing is checked until
        // the title has settled.
        setupTitleAnimation();
    }

    private void setupTitleAnimation() {
        final View titleLayout = findViewById(R.id.layout_title);
        final View textTitle = findViewById(R.id.tv_title);
        final TextView textPage = (TextView) findViewById(R.id.tv_page);
        // Page indicator "2/3" with the 2 in red; it is hidden when connectType is 0.
        textPage.setText(Html.fromHtml("<font color=\"#E6002D\">2</font>/3"));
        if (connectType == 0){
            textPage.setVisibility(View.GONE);
        }

        // Sizes and positions are only known after layout, so the offsets are computed just before
        // the first draw. The listener removes itself so it runs once. Returning false cancels
        // that frame, so the title is never drawn at its final place before the offset is applied.
        titleLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        titleLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        View container = (View) titleLayout.getParent();
                        int extraMargin = getResources().getDimensionPixelSize(R.dimen.px20);
                        // The offset moves the title to the centre of its container. For example,
                        // with a container width of 1080, a title width of 300 and a left edge at
                        // 40: (1080 - 300) / 2 - 40 = 350.
                        int translationX = (container.getWidth() - textTitle.getWidth()) / 2 - textTitle.getLeft();
                        int translationY = container.getHeight() / 2;
                        textTitle.setTranslationX(translationX);
                        textTitle.setTranslationY(translationY);
                        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(textTitle, "alpha", 0f, 1f);
                        ObjectAnimator animTransX = ObjectAnimator.ofFloat(textTitle, "translationX", translationX, 0f);
                        ObjectAnimator animTransY = ObjectAnimator.ofFloat(textTitle, "translationY", translationY, 0f);
                        animAlpha.setDuration(1000);
                        animTransX.setDuration(500);
                        animTransY.setDuration(500);
                        AnimatorSet animatorSet = new AnimatorSet();
                        // The title fades in over 1000 ms, then both translations run together
                        // over 500 ms, so the set ends after about 1500 ms.
                        animatorSet.play(animAlpha).before(animTransX);
                        animatorSet.play(animAlpha).before(animTransY);
                        animatorSet.start();
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                super.onAnimationEnd(animator);
                                // 标题动画结束，显示正文
                                updateLayout.setVisibility(View.VISIBLE);
                                startUpdateFlow();
                            }
                        });
                        if (connectType != 0){
                            int translationX2 = (container.getWidth() - textPage.getWidth()) / 2 - textPage.getLeft();
                            // The page indicator starts just below the centred title, lower by the
                            // title's height plus the px20 margin, and then slides back with the
                            // same timing.
                            int translationY2 = container.getHeight() / 2 + textTitle.getHeight() + extraMargin;
                            textPage.setTranslationX(translationX2);
                            textPage.setTranslationY(translationY2);
                            ObjectAnimator animAlpha2 = ObjectAnimator.ofFloat(textPage, "alpha", 0f, 1f);
                            ObjectAnimator animTransX2 = ObjectAnimator.ofFloat(textPage, "translationX", translationX2, 0f);
                            ObjectAnimator animTransY2 = ObjectAnimator.ofFloat(textPage, "translationY", translationY2, 0f);
                            animAlpha2.setDuration(1000);
                            animTransX2.setDuration(500);
                            animTransY2.setDuration(500);
                            AnimatorSet animatorSet2 = new AnimatorSet();
                            animatorSet2.play(animAlpha2).before(animTransX2);
                            animatorSet2.play(animAlpha2).before(animTransY2);
                            animatorSet2.start();
                        }
                        return false;
                    }
                });
    }

    private void startUpdateFlow() {
        // 显示一张进度条打满&消失动画
        showFullProgress();

        // 根据各种条件检查是否有升级包
        checkFirmwareUpdate();
    }

    /**
     * Fills the bar to 100 and plays the alpha_0_1_0 animation while the version check runs. A
     * detached fragment falls back to the application context to load the animation.
     */
    private void showFullProgress() {
        progressBar.setProgress(100);
        Animation animation = AnimationUtils.loadAnimation(null == getContext() ? ZApplication.getAppContext() : getContext(), R.anim.alpha_0_1_0);
        progressBar.startAnimation(animation);
    }

    private void checkFirmwareUpdate() {
        // Either missing value goes straight to the no-update message.
        if (TextUtils.isEmpty(deviceVersion)) {
            showNoUpdate();
        } else {
            Log.d("Other-device-log",""+deviceType);
            if (TextUtils.isEmpty(deviceType)) {
                showNoUpdate();
            } else {
                FirmwareManager2.checkFirmwareVersion(connectInfo, new FirmwareManager2.FirmwareCheckCallback() {
                            @Override
                            public void onUpdateAvailable(FirmwareBean firmware) {
                                // The bar is reset and its animation cleared, so the OTA callback
                                // can later show real progress on it.
                                progressBar.setProgress(0);
                                progressBar.clearAnimation();
                                startUpdateCheck();
                            }

                            @Override
                            public void onLatest() {
                                showNoUpdate();
                            }
                });
            }
        }
    }

    /**
     * Sets the text at once. One second later, if the fragment is still attached, it shows a
     * toast, and when connectType is 1 it also leaves through finishUpdate. onDestroy cancels this
     * delayed task if the screen closes first.
     */
    private void showNoUpdate() {
        Log.d("Other-device-log","noDfu");
        if (!noUpdateShown) {
            noUpdateShown = true;
            updateDesText.setText(R.string.dfu_no_update_tip);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != getActivity()) {
                        if (connectType == 1) {
                            finishUpdate();
                        }
                        ToastUtils.showReplacingToastRes(R.string.dfu_no_update_tip);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Puts the screen into a retryable state: the retry button is shown and enabled, the skip or
     * close button appears depending on connectType, and any running DfuService is stopped.
     */
    private void showUpdateError() {
        updateDesText.setText(R.string.dfu_err_tips);
        retryButton.setText(R.string.retry);
        retryButton.setEnabled(true);
        retryButton.setVisibility(View.VISIBLE);
        if (connectType == 1) {
            skipTopButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }

        Context context = getContext();
        if (null != context) {
            context.stopService(new Intent(context, DfuService.class));
        }
    }

    private void showLocationPrompt() {
        updateLayout.setVisibility(View.GONE);
        locationLayout.setVisibility(View.VISIBLE);
    }

    private void hideLocationPrompt() {
        updateLayout.setVisibility(View.VISIBLE);
        locationLayout.setVisibility(View.GONE);
    }

    // 检查更新
    private void startUpdateCheck() {
        // 入口函数
        skipTopButton.setVisibility(View.GONE);
        // Shared entry point for the update-available callback, the retry button, onResume and the
        // Bluetooth-enable result. Skip and close stay hidden while an attempt runs.
        closeButton.setVisibility(View.GONE);
        // 检查蓝牙功能是否可用
        if (!BluetoothScanner.getInstance().isBluetoothEnabled()) {
            // The user's answer arrives in onActivityResult with request code 0.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            this.startActivityForResult(enableBtIntent, 0);
        } else {
            // Without a context the location check is skipped, and the transfer starts anyway.
            final Context context = getContext();
            // 检查定位功能是否开启
            if (null != context) {
                if (!SystemUtils.isLocationEnabled(context)) {
                    showLocationPrompt();
                } else {
                    startDfuTransfer();
                }
            } else {
                startDfuTransfer();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries only while the location prompt is showing and location has since been turned on,
        // which covers returning from the settings screen that btn_location opens.
        if (SystemUtils.isLocationEnabled(getContext())
                && locationLayout.getVisibility() == View.VISIBLE) {
            startUpdateCheck();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the Bluetooth-enable request; refusing it leads to the error state.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                startUpdateCheck();
            } else {
                showUpdateError();
            }
        }
    }

    /**
     * Sends five bytes to the device: 16, the first three bytes of GattCommandCodes.DFU_COMMAND,
     * then 0. The download starts only if DfuService is not already running.
     */
    private void startDfuTransfer() {
        hideLocationPrompt();
        byte[] bytes = {16, GattCommandCodes.DFU_COMMAND[0], GattCommandCodes.DFU_COMMAND[1], GattCommandCodes.DFU_COMMAND[2], 0};
        connectInfo.sendBytes(bytes);
        if (!isDfuServiceRunning()) {
            startFirmwareDownload();
        }
    }

    /**
     * Compares the class name of every running service with DfuService; the first match returns
     * true.
     */
    private boolean isDfuServiceRunning() {
        ActivityManager manager = (ActivityManager) ZApplication.getAppContext()
                .getSystemService(ZApplication.getAppContext().ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName())) {
                return true;//正在使用
            }
        }
        return false;
    }

    /**
     * 使方框不可以重复使用
     * */
    public void startFirmwareDownload() {
        // Disabling and hiding retry stops a second tap from starting another download while this
        // one is in progress.
        retryButton.setEnabled(false);
        retryButton.setVisibility(View.INVISIBLE);
        // 开启固件更新
        Log.d("Other-device-log","handlerType"+deviceType);
        // onFileReady and onComplete take the same path: the update is counted, then the file is
        // validated and scanned for. onNoFile and onError both end in the no-update message.
        FirmwareManager2.downloadFirmware(deviceType,
                new FirmwareManager2.FirmwareDownloadCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onDownloading() {
                    }

                    @Override
                    public void onFileReady(File update) {
                        Log.d("Other-device-log"," -onSucceed");
                        countUpdate();
                        onFirmwareReady(update);
                    }

                    @Override
                    public void onNoFile() {
                        showNoUpdate();
                    }

                    @Override
                    public void onComplete(File update) {
                        Log.d("Other-device-log"," -onDownloadFinish");
                        countUpdate();
                        onFirmwareReady(update);
                    }

                    @Override
                    public void onError() {
                        showNoUpdate();
                    }
                });
    }

    /**
     * Starts a scan only if none is running, so a second ready callback does not start a second
     * scan.
     */
    public void onFirmwareReady(File firmware) {
        // 固件升级包准备就绪
        if (isValidFirmware(firmware)) {
            if (!scanning) {
                startBleScan();
            }
        } else {
            showUpdateError();
        }
    }

    /**
     * Returns true and records the file and its Uri when the file exists and either its extension
     * is zip in any letter case or deviceType is contained in "c2". For example, deviceType "c2"
     * accepts "fw.bin", while deviceType "x9" rejects "fw.bin", deletes it and shows a format
     * toast.
     */
    public boolean isValidFirmware(File firmware) {
        if (firmware != null && firmware.exists()) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(firmware.getName());
            if (extension.matches("(?i)ZIP") || "c2".contains(deviceType)) {
                firmwareUri = Uri.fromFile(firmware);
                firmwareFile = firmware;
                return true;
            } else {
                FileUtils.deleteFile(firmware.getPath());
                ToastUtils.showReplacingToastRes(R.string.dfu_fomat_error);
            }
        } else {
            // A null or missing file is reported with the check-network toast and returns false.
            ToastUtils.showReplacingToastRes(R.string.no_dfu_check_net);
        }
        return false;
    }

    private void stopDfuService() {
        FragmentActivity activity = getActivity();
        if (null != activity) {
            getActivity().stopService(new Intent(activity, DfuService.class));
        }
    }

    /**
     * Clears the active flag and cancels pending handler tasks, including the scan timeout and the
     * delayed no-update exit. It then stops the service and the scan before the base class tears
     * down.
     */
    @Override
    public void onDestroy() {
        sActive = false;
        handler.removeCallbacksAndMessages(null);
        stopDfuService();
        stopScan();
        super.onDestroy();
    }

    /**
     * Does nothing unless a scan is running, so it can be called more than once or before any
     * scan.
     */
    private void stopScan() {
        if (scanning) {
            BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
            scanning = false;
        }
    }

    /**
     * A report delay of 1000 ms makes the scanner deliver matches in batches to onBatchScanResults
     * about once a second, which is why onScanResult is empty. The single filter has no service
     * UUID, so it does not narrow the results.
     */
    private void startBleScan() {
        updateDesText.setText(R.string.begin_scan);
        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(1000)
                .setUseHardwareBatchingIfSupported(false).build();
        List<ScanFilter> filters = new ArrayList<>();
        filters.add(new ScanFilter.Builder().setServiceUuid(null).build());
        scanner.startScan(filters, settings, scanCallback);
        scanning = true;
        // 开启扫描后10秒超时
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanning) {
                    stopScan();
                    showUpdateError();
                }
            }
        }, 10000);
    }

    /**
     * 扫描结果
     * */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // A result matches when its advertised name is non-empty, contains the OTA match
            // string and contains "OTA". For example, with the match string "C2", "C2_OTA" matches
            // but "C2" alone does not. With no updateBean the match string is empty, so any name
            // containing "OTA" matches.
            for (ScanResult result : results) {
                ScanRecord record = result.getScanRecord();
                if (record == null) {
                    continue;
                }
                // This local variable shadows the deviceName field; it holds the name from the
                // advertisement, not the connected device's name.
                String deviceName = record.getDeviceName();
                LogUtils2.logInfo("onBatchScanResults " + deviceName);
                String scanMatch = "";
                if (null != updateBean) {
                    scanMatch = updateBean.getOtaScanMatch();
                }
                if (!TextUtils.isEmpty(deviceName) && deviceName.contains(scanMatch) && deviceName.contains("OTA")) {
                    BluetoothDevice device = result.getDevice();
                    if (null != device) {
                        onDeviceFound(device, deviceName);
                    }
                }
            }
        }

        // A failed scan leaves scanning true, so the 10-second timeout still ends in the error
        // state.
        @Override
        public void onScanFailed(int errorCode) {
        }
    };

    /**
     * OTA扫描出来的结果
     * */
    public void onDeviceFound(BluetoothDevice device, final String deviceName) {
        // Stopping the scan here clears the flag, so the pending timeout will not show an error.
        // The upgrade starts only when deviceType is contained in "c2".
        bluetoothDevice = device;
        if (scanning) {
            stopScan();
        }
        if ("c2".contains(deviceType)) {
            startC2Upgrade(bluetoothDevice.getAddress(), firmwareFile);
            return;
        }
    }

    /**
     * 刷新次数累计
     * */
    public void countUpdate() {
        /*操作次数累计*/
        final int handleType = 2;
        // Sends the device id, the stored "handlegradid" value (default 0) and handle type 2 to
        // updateGradNum, always over the network. Both response callbacks ignore the result.
        int handleGradId = DefaultPrefs.getInstance().getInt("handlegradid", 0);
        String cacheKey = null;
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addIntParam(handleGradId)
                .addIntParam(handleType);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "updateGradNum", builder);
        // The key hashes the endpoint name with an empty string, so every call uses the same cache
        // key.
        cacheKey = ApiUrlBuilder.hashParams("updateGradNum", "");
        new HttpRequester.RequestBuilder()
                .setForceNetwork(true)
                .setCacheKey(cacheKey)
                .setRequestUrl(url)
                .build()
                .execute(new ResponseCallback<ResultItem>() {
                    @Override
                    public void onSuccess(ResultItem data, boolean isFromCache) {

                    }

                    @Override
                    public void onFailed(ResultItem error) {

                    }
                });
    }

    /**
     * 升级日志上传
     * */
    private void uploadUpgradeStat(String availablePercentage) {
        // Returns early when either value is empty, because the firmware number is parsed below. A
        // non-hex firmware number would make parseInt throw NumberFormatException.
        if (TextUtils.isEmpty(connectInfo.getSerialNumber())
                || TextUtils.isEmpty(connectInfo.getFirmwareNumber())) {
            return;
        }
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addParam(connectInfo.getSerialNumber())
                .addAppInfo()
                .addParam(DeviceInfo2.getModel())
                .addIntParam(DeviceInfo2.getVersionCode(ZApplication.getAppContext()))
                .addParam(DeviceInfo2.getReleaseVersion())
                .addIntParam(Integer.parseInt(connectInfo.getFirmwareNumber(),16))//设备版本
                .addParam("")
                .addParam(availablePercentage)
                .addParam("")
                .addParam(updateBean.getUploadMatch())//广播匹配
                .addParam(DeviceInfo2.getBluetoothName());//手机蓝牙名称
        String cacheKey = null;
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "handleUpgradeStat", builder);
        // This key includes the full URL, unlike countUpdate, and caching is switched off for
        // this request.
        cacheKey = ApiUrlBuilder.hashParams("handleUpgradeStat", url);
        new HttpRequester.RequestBuilder()
                .setRequestUrl(url)
                .setCacheKey(cacheKey)
                .setUseCache(false)
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<ResultItem>() {
                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                    }

                    @Override
                    public void onSuccess(ResultItem data, boolean isFromCache){
                    }

                    @Override
                    public void onFailed(ResultItem error) {
                    }
                }, "handleUpgradeStat");

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_retry_again:
                startUpdateCheck();
                break;
            case R.id.btn_location:
                // The settings screen is opened with request code 103, which onActivityResult does
                // not handle. The return is picked up by the location check in onResume instead.
                SystemUtils.openLocationSettings(getActivity(), 103);
                break;
            case R.id.btn_skip_top:
                showSkipLayout();
                break;
            case R.id.btn_skip:
                finishUpdate();
                break;
            case R.id.btn_cancel_skip:
                skipLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_update_succeed:
                // With connectType 1 the success button continues through finishUpdate; otherwise
                // it just ends the activity with result code 8196.
                if (connectType == 1) {
                    finishUpdate();
                } else {
                    getActivity().setResult(8196);
                    getActivity().finish();
                }
                break;
            case R.id.btn_close:
                FragmentActivity activity = getActivity();
                if (null != activity) {
                    activity.setResult(8196);
                    activity.finish();
                }
                break;
        }
    }

    private void showSkipLayout() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Debounce example: a tap at uptime 10000 is accepted. A tap at 10300 is ignored because
        // only 300 ms have passed. A tap at 10600 is accepted, since the ignored tap did not move
        // lastSkipTime.
        long current = SystemClock.uptimeMillis();
        if (current - lastSkipTime > 500) {
            lastSkipTime = current;
        } else {
            return;
        }
        skipLayout.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(skipLayout, "alpha", 0f, 1f);
        alphaAnim.setDuration(200);
        alphaAnim.start();
        // The popup is positioned against the window's decor view after it has been laid out, once
        // per show.
        skipLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                skipLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                View rootView = activity.getWindow().getDecorView();
                PopupPositioner.adjustPosition(getContext(), rootView, skipLayout);
                return false;
            }
        });
    }

    @Subscribe
    public void refreshC2(C2ConnStatusChangeEvent event) {
        LogUtils2.logDebug("checkC2", "XX4 " + event.getStatus());
        // Only status 1 reacts: it shows the connect-success text and ends the activity with
        // result code 8196. Other statuses are only logged.
        if (event.getStatus()==1) {
            updateDesText.setText(R.string.connect_succ);
            getActivity().setResult(8196);
            getActivity().finish();
        }
    }

    private void finishUpdate() {
        // Opens the next screen through FragmentLauncher, then ends this activity with result code
        // 8196. It does nothing when the fragment is detached.
        FragmentActivity activity = getActivity();
        if (null != activity) {
            FragmentLauncher.openFragment4184(activity);
            activity.setResult(8196);
            activity.finish();
        }
    }

    @Override
    public boolean shouldReload() {
            // Reports that a reload is wanted for as long as DfuService is running.
            if (isDfuServiceRunning()){
                return true;
            }
        return false;
    }

    /**
     * 升级开始
     */
    private void startC2Upgrade(String macAddress, File file) {

        // The upgrader is initialised once with the application and the "c2_upgrade_state" name.
        // If the fragment is detached, the error state is shown with a failure text and no upgrade
        // starts.
        if (null == otaManager) {
            otaManager = new E2OtaUpgrader();
            if (null != getActivity()){
                otaManager.init(getActivity().getApplication(), "c2_upgrade_state");
            }else {
                showUpdateError();
                // This text is set after showUpdateError, so it replaces the generic error text
                // set there.
                updateDesText.setText("升级失败");
                return;
            }
        }
        otaManager.startUpgrade(macAddress, file, new E2OtaUpgrader.UpgradeCallback() {
            @Override
            public void onPrepare() {
                // 升级准备，建立连接，获取服务
                updateDesText.setText(R.string.dfu_nor_tip);
            }

            @Override
            public void onProgress(int size, int progress) {
            // 进度
                progressBar.setProgress(size);
            }

            @Override
            public void onSuccess() {
                // 升级成功
                ToastUtils.showReplacingToast("C2 OTA 升级成功");
                // On success the result "1" is uploaded, the "dfu" preference is reset to 0 and
                // C2DeviceManager is asked to reconnect the device by its tag.
                uploadUpgradeStat("1");
                upgradeSucceeded = true;
                DefaultPrefs.getInstance().putInt("dfu", 0);
                C2DeviceManager.getInstance().reconnect(connectInfo.getDeviceTag());

            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                // 升级失败,返回错误信息和错误码，请注意处理失败结果

                ToastUtils.showReplacingToast("升级失败：" + errorMessage);
                // showUpdateError runs first and sets the generic text, so the following setText
                // shows the upgrader's own error message instead.
                showUpdateError();
                updateDesText.setText("升级失败：" + errorMessage);
            }
        });
    }

}
