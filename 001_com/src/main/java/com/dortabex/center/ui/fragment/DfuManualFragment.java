/*
 * Guides the user through putting a Bluetooth LE device into firmware-update mode, then flashes it
 * with one of three update engines. A device model passed in the arguments picks the tutorial to
 * load. It also decides, in matchDeviceFirmware, which advertised OTA names count as a match; a
 * match fills firmwareType and firmwareName, which later steer the firmware download and the
 * choice of engine. The connect button drives startUpgradeFlow, which checks Bluetooth and
 * location and then either scans and connects or, once connected is true, downloads firmware. The
 * firmware then goes to DfuService, to OtaManager when isTelinkOta is set, or to E2OtaUpgrader for
 * the e2 and c2 types. Each engine drives the same progress bar, stores 0 or 1 under the "dfu"
 * preference, calls reportUpgradeStat and ends in the shared success or failure popup.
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
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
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
import com.telink.ota.fundation.StatusCode;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.FirmwareTipsBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.business.bluetooth.BluetoothScanner;
import com.dortabex.center.business.firmware.ble.OtaCallback;
import com.dortabex.center.business.firmware.ble.OtaManager;
import com.dortabex.center.business.manager.FirmwareManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.service.DfuService;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.PopupPositioner;
import com.dortabex.center.utils.ScanRecordParser;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import no.nordicsemi.android.dfu.DfuForkSettings;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class DfuManualFragment extends BaseFragment {

    /**
     * Set only by validateFirmware. The e2/c2 path hands this file to E2OtaUpgrader, while
     * DfuService gets firmwareUri built from the same file.
     */
    private File firmwareFile;

    /**
     * Uptime in milliseconds of the last accepted connect-button click; onClick compares new
     * clicks against it to drop repeats within 2000 ms.
     */
    private long lastClickTime;

    private TextView connectButton;
    private View rootLayout;
    private View locationLayout;
    private View progressLayout;
    private ProgressBar progressBar;

    /**
     * GATT client opened by connectDevice for firmware types other than e2/c2; disconnectGatt
     * disconnects, closes and clears it.
     */
    private BluetoothGatt gatt;
    /**
     * Both popups are kept so showSuccessDialog and showFailureDialog can skip a second show while
     * one is already visible.
     */
    private PopupWindow successPopup;
    private PopupWindow failurePopup;

    /**
     * Filled in onPreCreate only when FirmwareManager knows the model; onLoadData uses it as the
     * tutorial query key and returns early without it.
     */
    private String productName;
    /**
     * firmwareName and firmwareType are both written by matchDeviceFirmware for the matched
     * advertised name. firmwareType selects the firmware in fetchFirmware and the engine in
     * onFirmwareReady; firmwareName goes into the upgrade statistic.
     */
    private String firmwareName;
    private String firmwareType;
    private ViewGroup courseLayout;

    /**
     * Created on the first e2/c2 upgrade and reused for later attempts in the same fragment.
     */
    private E2OtaUpgrader e2OtaUpgrader;

    /**
     * True between startLeScan in scanOtaDevice and stopScan; the scan callback, the 30-second
     * timeout and stopScan all check it.
     */
    private boolean scanning;
    /**
     * Set by the GATT callback, or directly by connectDevice for e2/c2 types. When true, the next
     * startUpgradeFlow upgrades instead of scanning.
     */
    private boolean connected;
    private BluetoothDevice device;
    private BluetoothAdapter bluetoothAdapter;
    private String deviceModel;
    /**
     * Main-looper handler for delayed UI work from Bluetooth callbacks; onDestroy removes every
     * task still queued on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Uri firmwareUri;
    /**
     * Chosen from the advertised service UUIDs of G2/G3 OTA devices. When true, firmware goes
     * through OtaManager instead of DfuService, and startOtaUpgrade skips the running-service
     * check.
     */
    private boolean isTelinkOta = false;

    public static DfuManualFragment newInstance() {
        return new DfuManualFragment();
    }

    /**
     * Reads the device model from the "dev" argument and keeps it only when FirmwareManager
     * returns a product name for it. Otherwise deviceModel is cleared, which makes initViews close
     * the screen. With no arguments, both deviceModel and productName stay null.
     */
    @Override
    protected void onPreCreate() {
        super.onPreCreate();

        Bundle args = getArguments();
        if (args == null) return;

        deviceModel = args.getString("dev");
        LogUtils.logInfo("DfuManual bundleDev=" + deviceModel);

        if (!TextUtils.isEmpty(deviceModel)) {
            String productName = FirmwareManager.getInstance().getProductName(deviceModel);
            if (TextUtils.isEmpty(productName)) {
                deviceModel = null;
            } else {
                this.productName = productName;
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_dfu_all_manual;
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    /**
     * Binds the views and finishes the activity when no valid model survived onPreCreate.
     * Execution continues after finish(), so initFirmwareManager still registers the DFU progress
     * listener, and onDestroy later unregisters it.
     */
    @Override
    public void initViews(View root) {
        headerTitle("进入升级模式");
        courseLayout = (ViewGroup) findViewById(R.id.layout_course);
        connectButton = (TextView) findClickableView(R.id.btn_connect_dfu);
        rootLayout = findViewById(R.id.layout_root);
        locationLayout = findViewById(R.id.layout_location);
        progressLayout = findViewById(R.id.layout_progress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // btn_location is looked up through findClickableView like the connect button, and onClick
        // handles it; the returned view is not kept.
        findClickableView(R.id.btn_location);

        if (TextUtils.isEmpty(deviceModel)) {
            ToastUtils.showReplacingToast("无效的设备！");
            getActivity().finish();
        }

        initFirmwareManager();
    }

    /**
     * The listener registered here is removed in onDestroy. Both calls use the application
     * context, so registration and removal match.
     */
    private void initFirmwareManager() {
        FirmwareManager.getInstance().init(ZApplication.getAppContext());
        DfuServiceListenerHelper.registerProgressListener(ZApplication.getAppContext(), dfuProgressListener);
    }

    @Override
    protected void onLoadData() {
        // Without a product name there is no tutorial to request, so the course area stays empty.
        if (TextUtils.isEmpty(productName)) return;
        DefaultPrefs.getInstance().getInt("dfu", 1);
        // The tutorial query sends productName followed by 0, 0 and 1.
        ParamBuilder builder = new ParamBuilder().begin().add(productName).add(0)
                .add(0).add(1).end();
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "handleTutorial", builder);

        new RequestBuilder()
                .setUrl(url)
                .setUseCache(false)
                .build()
                .execute(new ResponseCallback<PageItem<FirmwareBean>>() {
                    @Override
                    public void onSuccess(PageItem<FirmwareBean> result, boolean fromCache) {
                        // Only the first row of the page is read; a null row ends processing.
                        FirmwareBean bean = result.getData().getRows().get(0);
                        if (bean == null) return;

                        List<FirmwareTipsBean> courseBeans = bean.getUpgradeTutorial();
                        if (courseBeans == null || courseBeans.isEmpty()) return;

                        // For each tip the text is added before its image, so a tip with both
                        // shows its caption above its picture; null tips and empty fields are
                        // skipped.
                        for (FirmwareTipsBean courseBean : courseBeans) {
                            if (courseBean == null) continue;

                            String text = courseBean.getContent();
                            String imgUrl = courseBean.getImage();

                            if (!TextUtils.isEmpty(text)) {
                                addTutorialText(text);
                            }

                            if (!TextUtils.isEmpty(imgUrl)) {
                                addTutorialImage(imgUrl);
                            }
                        }
                    }

                    @Override
                    public void onFailed(PageItem<FirmwareBean> errorItem) {
                    }
                });
    }

    /**
     * Adds one tutorial paragraph that is px988 wide with a px94 top margin. The text size px38 is
     * applied with COMPLEX_UNIT_PX, so the pixel value from getDimensionPixelSize is used as is.
     */
    private void addTutorialText(String text) {

        int hp = getResources().getDimensionPixelSize(R.dimen.px988);
        int tp = getResources().getDimensionPixelSize(R.dimen.px94);

        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px38));
        textView.setTextColor(getResources().getColor(R.color.color_e9e9e9));
        textView.setText(text);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(hp, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = tp;
        courseLayout.addView(textView, params);
    }


    /**
     * Adds one tutorial image with a fixed box: px988 wide, px749 high and a px36 top margin. The
     * view is attached to courseLayout before GlideUtils starts loading into it.
     */
    private void addTutorialImage(String imgUrl) {
        int hp = getResources().getDimensionPixelSize(R.dimen.px988);
        int width = getResources().getDimensionPixelSize(R.dimen.px749);
        int margin = getResources().getDimensionPixelSize(R.dimen.px36);

        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(hp, width);
        params.topMargin = margin;
        courseLayout.addView(imageView, params);

        GlideUtils.loadImage(imageView,imgUrl);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_connect_dfu:
                // Debounce example: clicks at uptime 10000 and 11500 differ by 1500, which is
                // below 2000, so the second click is dropped and lastClickTime stays 10000. A
                // later click at 12100 differs by 2100 and starts the flow.
                long currentClickTime = SystemClock.uptimeMillis();
                long elapsedTime = currentClickTime - lastClickTime;
                if (elapsedTime < 2000L) {
                    return;
                }
                lastClickTime = currentClickTime;
                startUpgradeFlow();
                break;
            case R.id.btn_location:
                // Opens the system location settings with request code 103. When the user comes
                // back, onResume resumes the flow; onActivityResult only handles code 0.
                SystemUtils.openLocationSettings(getActivity(), 103);
                break;
        }
    }

    /**
     * Starts a legacy LE scan for a matching OTA device and arms a 30-second timeout. The three
     * visibility checks reset the screen to the connect view, whether it was showing the progress
     * view or the location prompt. The button stays disabled until a connection is ready or the
     * timeout fires.
     */
    private void scanOtaDevice() {
        if (progressLayout.getVisibility() != View.GONE)
            progressLayout.setVisibility(View.GONE);
        if (locationLayout.getVisibility() != View.GONE)
            locationLayout.setVisibility(View.GONE);
        if (rootLayout.getVisibility() != View.VISIBLE)
            rootLayout.setVisibility(View.VISIBLE);

        connectButton.setEnabled(false);

        LogUtils.logInfo("DfuManual scanOtaDevice");

        connectButton.setText("连接中...");
        BluetoothManager manager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager.getAdapter();
        bluetoothAdapter.startLeScan(leScanCallback);
        scanning = true;

        // The timeout acts only while scanning is still true. connectDevice calls stopScan on a
        // match, so a found device turns this task into a no-op.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanning) {
                    stopScan();
                    showScanTimeout();
                }
            }
        }, 30 * 1000);
    }

    /**
     * Scan callback. It hands each result to the main thread, so scanning, isTelinkOta and the
     * views it touches are used on that thread.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice btDevice, final int rssi, final byte[] scanRecord) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Results queued before stopScan ran are ignored once the scan has ended.
                        if (!scanning) return;
                        if (btDevice != null) {
                            String model = btDevice.getName();
                            // Devices that advertise no name are skipped, because matching is done
                            // by name.
                            if (TextUtils.isEmpty(model)) return;

                            logScanResponse(scanRecord, btDevice.getName());

                            LogUtils.logInfo("DfuManual onBatchScanResults" + model);

                            // matchDeviceFirmware also records firmwareType and firmwareName as a
                            // side effect. It must therefore run before connectDevice, which reads
                            // firmwareType.
                            if (matchDeviceFirmware(model)) {
                                // For G2/G3 OTA names, the first advertised service UUID picks the
                                // engine: a UUID containing "fe59" keeps the DfuService path, and
                                // any other UUID selects OtaManager. A null parse drops this
                                // result without connecting; an empty UUID list leaves isTelinkOta
                                // unchanged.
                                if (model.contains("G2 OTA") || model.contains("G3 OTA")) {
                                    final ScanRecordParser parserResult = ScanRecordParser.parse(scanRecord);
                                    if (parserResult == null) return;
                                    final List<String> uList = parserResult.getServiceUuids();
                                    LogUtils.logInfo("DfuManual onBatchScanResults isG2TL uuid11111");
                                    if (uList != null && uList.size() > 0) {
                                        String uuid = uList.get(0);
                                        LogUtils.logInfo("DfuManual onBatchScanResults isG2TL uuid" + uuid);
                                        if (uuid.contains("fe59")) {
                                            isTelinkOta = false;
                                            LogUtils.logInfo("DfuManual onBatchScanResults isG2TL" + isTelinkOta);
                                        } else {
                                            isTelinkOta = true;
                                            LogUtils.logInfo("DfuManual onBatchScanResults isG2TL" + isTelinkOta);
                                        }
                                    }
                                }
                                LogUtils.logInfo("DfuManual onBatchScanResults isG2TL1" + isTelinkOta);
                                connectDevice(btDevice);
                            }
                        }

                    } catch (Exception e) {
                        // Any exception from parsing or connecting is printed, and this scan
                        // result is dropped.
                        e.printStackTrace();
                    }
                }
            });
        }
    };


    /**
     * Hex-dumps the raw scan record only when logging is enabled; for example, the bytes 0x02 and
     * 0x01 become "02 01 ". The builder starts with one slot per byte and grows, since each byte
     * takes three characters.
     */
    private void logScanResponse(byte[] scanRecord, String model) {
        if (LogUtils.logEnabled) {
            StringBuilder builder = new StringBuilder(scanRecord.length);
            for (byte byteChar : scanRecord) {
                builder.append(String.format("%02X ", byteChar));
            }

            String log = builder.toString();
            LogUtils.logInfo("xxx-log-" + model, "convertResponse: " + log);

        }
    }

    /**
     * Restores the connect button after a scan ended with no match, so the user can try again.
     */
    private void showScanTimeout() {
        connectButton.setText("连接");
        connectButton.setEnabled(true);
        LogUtils.logInfo("DfuManual showScanTimeoutGUI");

        ToastUtils.showReplacingToast("连接超时！");
    }

    /**
     * Swaps the connect view for the location prompt; onResume reverses this once location is
     * switched on.
     */
    private void showLocationPrompt() {
        rootLayout.setVisibility(View.GONE);
        locationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Posts to the main handler because the GATT callback calls this method off the main thread.
     * connectDevice also calls it for e2/c2 types.
     */
    private void showConnectReady() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connectButton.setText("开始升级");
                connectButton.setEnabled(true);
            }
        });
    }

    /**
     * Only connection-state changes are handled. A disconnect closes this GATT instance and clears
     * connected, so the next startUpgradeFlow scans again instead of upgrading.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                showConnectReady();
                LogUtils.logInfo("DfuManual Connected to GATT server.");

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                gatt.close();
                LogUtils.logInfo("DfuManual Disconnected from GATT server.");
            }
        }

    };

    /**
     * Receives progress from DfuService through DfuServiceListenerHelper. Most callbacks only log;
     * progress, completion, abort and error change the UI and state.
     */
    private DfuProgressListener dfuProgressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            LogUtils.logInfo("DfuManual onDeviceConnecting");
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            LogUtils.logInfo("DfuManual onDeviceConnected");
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            LogUtils.logInfo("DfuManual onDfuProcessStarting");
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            LogUtils.logInfo("DfuManual onDfuProcessStarted");
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            LogUtils.logInfo("DfuManual onEnablingDfuMode");
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            // Progress is capped at 99 until completion sets 100, so a reported 100 first shows as
            // 99.
            if (percent >= 100) {
                progressBar.setProgress(99);
            } else {
                progressBar.setProgress(percent);
            }
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            LogUtils.logInfo("DfuManual onFirmwareValidating");
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            LogUtils.logInfo("DfuManual onDeviceDisconnecting");
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            LogUtils.logInfo("DfuManual onDeviceDisconnected");
        }

        // On success, "dfu" becomes 0 and the statistic is sent with "1". After 5600 ms the
        // service is stopped and the success popup shown; onDestroy cancels that task if the
        // screen closes first.
        @Override
        public void onDfuCompleted(String deviceAddress) {
            LogUtils.logInfo("DfuManual onDfuCompleted");
            progressBar.setProgress(100);
            reportUpgradeStat("1");

            DefaultPrefs.getInstance().putInt("dfu", 0);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopDfuService();
                    showSuccessDialog();
                }
            }, 5600);
        }

        // Abort and error follow the same path: store 1 under "dfu", report "2", show the failure
        // popup, stop DfuService and drop the GATT link.
        @Override
        public void onDfuAborted(String deviceAddress) {
            LogUtils.logInfo("DfuManual onDfuAborted");
            DefaultPrefs.getInstance().putInt("dfu", 1);
            reportUpgradeStat("2");
            stopUpgradeWithFailure();
            disconnectGatt();
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            LogUtils.logInfo("DfuManual onError " + message + ", type=" + errorType + ", errorCode=" + error + ", address=" + deviceAddress);
            DefaultPrefs.getInstance().putInt("dfu", 1);
            reportUpgradeStat("2");
            stopUpgradeWithFailure();
            disconnectGatt();
            // After 200 ms the notification with id 283 is cancelled. This runs through
            // ZApplication.runDelayed, not this fragment's handler, so onDestroy does not remove
            // it.
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    //关闭通知栏中的进度通知
                    NotificationManager manager = (NotificationManager) ZApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(283);
                }
            }, 200);
            LogUtils.logInfo("DfuManual onError");

        }
    };

    /**
     * Shows the failure popup with no message and stops DfuService. With no context only the popup
     * step is tried, and showFailureDialog itself returns when the fragment is detached.
     */
    private void stopUpgradeWithFailure() {
        showFailureDialog(null);

        Context context = getContext();
        if (context == null) return;
        context.stopService(new Intent(context, DfuService.class));
    }

    /**
     * Tells the user no firmware is available. After 300 ms it restores the connect view and
     * re-enables the button, so the user can retry.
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
        LogUtils.logInfo("DfuManual showNoDfuFile");
    }

    /**
     * Maps the requested device model and one advertised name to a firmware type and name. The
     * first deviceModel substring found in the chain decides which names are accepted, so order
     * matters: a model containing both "G1" and "G2" is treated as G1. For example, a model
     * containing "H2" accepts either H2 OTA name form and yields type "h2". A name that does not
     * match returns false and leaves both fields unchanged.
     */
    private boolean matchDeviceFirmware(String model) {
        if (deviceModel.contains("W1")) {
            // The low-power W1 name is tested first and maps to "lowpowerw1"; the plain W1 OTA
            // name maps to "w1".
            if (model.contains("BETOP W1 LE OTA")) {
                firmwareType = "lowpowerw1";
                firmwareName = "BETOP W1 BFM LOW";
                return true;
            } else if (model.contains("BETOP W1 OTA")) {
                firmwareType = "w1";
                firmwareName = "BETOP W1 BFM";
                return true;
            }

        } else if (deviceModel.contains("2585N2S")) {
            if (model.contains("BETOP 2585N2 OTA") || model.contains("BETOP 2585N2S OTA")) {
                firmwareType = "2585N2S";
                firmwareName = "BETOP 2585N2S BFM";
                return true;
            }

        } else if (deviceModel.contains("BD3S")) {
            // Either of the first two names maps to "newbdn3", which startDfuService handles
            // specially (forced packet receipts and its own readVersionErr); the BD3S name maps to
            // "bd3s".
            if (model.contains("BETOP BD3IN OTA") || model.contains("BD3 OTA")) {
                firmwareType = "newbdn3";
                firmwareName = "BETOP NEWBD3IN";
                return true;
            } else if (model.contains("BETOP BD3S OTA")) {
                firmwareType = "bd3s";
                firmwareName = "BETOP BD3S";
                return true;
            }

        } else if (deviceModel.contains("BAT3S")) {
            if (model.contains("BETOP BAT3S OTA")) {
                firmwareType = "bat3s";
                firmwareName = "BETOP BAT3S";
                return true;
            }

        } else if (deviceModel.contains("G1")) {
            if (model.contains("BETOP G1 OTA")) {
                firmwareType = "g1";
                firmwareName = "BETOP G1";
                return true;
            }

        } else if (deviceModel.contains("G2")) {
            if (model.contains("BETOP G2 OTA")) {
                firmwareType = "g2";
                firmwareName = "BETOP G2";
                return true;
            }

        } else if (deviceModel.contains("G3")) {
            if (model.contains("BETOP G3 OTA")) {
                firmwareType = "g3";
                firmwareName = "BETOP G3";
                return true;
            }

        } else if (deviceModel.contains("H1")) {
            if (model.contains("BETOP H1 OTA")) {
                firmwareType = "h1";
                firmwareName = "BETOP H1";
                return true;
            }

        } else if (deviceModel.contains("H2")) {
            if (model.contains("BETOP H2 OTA") || model.contains("BETOP H2 L OTA")) {
                firmwareType = "h2";
                firmwareName = "BETOP H2";
                return true;
            }

        } else if (deviceModel.contains("T1")) {
            if (model.contains("BETOP T1 OTA")) {
                firmwareType = "t1";
                firmwareName = "BETOP T1";
                return true;
            }

        } else if (deviceModel.contains("K1")) {
            if (model.contains("BTP-GKS OTA")) {
                firmwareType = "k1";
                firmwareName = "BETOP K1";
                return true;
            }

        } else if (deviceModel.contains("E1")) {
            if (model.contains("BETOP E1 OTA")) {
                firmwareType = "e1";
                firmwareName = "BETOP E1";
                return true;
            }

        } else if (deviceModel.contains("EA")) {
            if (model.contains("BETOP EA OTA")) {
                firmwareType = "ea";
                firmwareName = "BETOP EA";
                return true;
            }

        } else if (deviceModel.contains("E2")) {
            if (model.contains("BETOP E2 OTA")) {
                firmwareType = "e2";
                firmwareName = "BETOP E2";
                return true;
            }

        } else if (deviceModel.contains("C2")) {
            if (model.contains("BETOP C2 OTA")) {
                firmwareType = "c2";
                firmwareName = "BETOP C2";
                return true;
            }

        }

        return false;
    }

    /**
     * Stops scanning and keeps the device. For e2/c2 types it marks the device connected without
     * opening GATT, because E2OtaUpgrader later receives only the device address; other types open
     * a GATT connection.
     */
    public void connectDevice(BluetoothDevice btDevice) {
        device = btDevice;
        if (scanning) {
            stopScan();
        }
        if ("e2".contains(firmwareType) || "c2".contains(firmwareType)) {
            connected = true;
            showConnectReady();

        } else {
            // autoConnect is true, so the stack connects whenever the device becomes available;
            // gattCallback reports the state change.
            gatt = device.connectGatt(getContext(), true, gattCallback);

        }
        LogUtils.logInfo("DfuManual connectGatt...");
    }

    /**
     * Stops any scan, then disconnects, closes and clears the GATT client. It returns early when
     * not connected and no gatt exists; any exception is printed and swallowed.
     */
    public void disconnectGatt() {
        try {

            stopScan();

            if (!connected && gatt == null) {
                LogUtils.logInfo("DfuManual", "no connected");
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

    private void stopScan() {
        // bluetoothAdapter is assigned only in scanOtaDevice, which also sets scanning. The flag
        // therefore guards against a null adapter as well as against a second stopLeScan.
        if (scanning) {
            bluetoothAdapter.stopLeScan(leScanCallback);
            scanning = false;
        }
    }

    /**
     * Shows the full-screen success popup once; a popup that is already visible or a detached
     * fragment ends the call. Passing -1 for both sizes means MATCH_PARENT.
     */
    private void showSuccessDialog() {
        if ((successPopup != null && successPopup.isShowing())||getActivity()==null) return;

        final View layout = LayoutInflater.from(getContext()).inflate(R.layout.dfu_succeed_dialog, null);

        final Activity topActivity = ZApplication.getTopActivity();
        if (topActivity != null) {
            ViewTreeObserver observer = layout.getViewTreeObserver();
            // The global-layout listener removes itself on its first call, so the layout is
            // positioned against the top activity's decor view only once, after the first layout
            // pass.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver observer = layout.getViewTreeObserver();
                    observer.removeOnGlobalLayoutListener(this);
                    PopupPositioner.adjustToWindow(getContext(), topActivity.getWindow().getDecorView(), layout);
                }
            });
        }

        successPopup = new PopupWindow(layout, -1, -1);

        setLayoutInScreenCompat(successPopup);
        successPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        ViewFinder.setOnClickListener(layout, R.id.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back dismisses the popup and finishes the hosting activity.
                successPopup.dismiss();
                getActivity().finish();
            }
        });
    }

    /**
     * Uses the same popup handling as showSuccessDialog, with back and retry buttons. A non-empty
     * msg replaces the default content text with a failure prefix plus the message.
     */
    private void showFailureDialog(String msg) {
        if ((failurePopup != null && failurePopup.isShowing())||getActivity()==null) return;

        final View layout = LayoutInflater.from(getContext()).inflate(R.layout.dfu_failed_dialog, null);

        final Activity topActivity = ZApplication.getTopActivity();
        if (topActivity != null) {
            ViewTreeObserver observer = layout.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver observer = layout.getViewTreeObserver();
                    observer.removeOnGlobalLayoutListener(this);
                    PopupPositioner.adjustToWindow(getContext(), topActivity.getWindow().getDecorView(), layout);
                }
            });
        }

        failurePopup = new PopupWindow(layout, -1, -1);

        setLayoutInScreenCompat(failurePopup);
        failurePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_back:
                        failurePopup.dismiss();

                        getActivity().finish();
                        break;
                    // Retry restores the connect view and reruns startUpgradeFlow, which scans
                    // again unless connected is still true.
                    case R.id.btn_retry_again:
                        progressLayout.setVisibility(View.GONE);
                        rootLayout.setVisibility(View.VISIBLE);

                        failurePopup.dismiss();
                        startUpgradeFlow();
                        break;
                }
            }
        };

        ViewFinder.setOnClickListener(layout, R.id.btn_back, listener);
        ViewFinder.setOnClickListener(layout, R.id.btn_retry_again, listener);
        TextView contentText = (TextView) ViewFinder.findView(layout, R.id.dialog_content_text);
        if (!TextUtils.isEmpty(msg)) {
            contentText.setText("升级失败：" + msg);
        }
    }

    /**
     * On API 21 and above, sets PopupWindow's private mLayoutInScreen field to true through
     * reflection so the popup lays out against the whole screen. If the field is missing or
     * inaccessible, the exception is printed and the window keeps its default layout.
     */
    public void setLayoutInScreenCompat(PopupWindow window) {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Field field = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                field.setAccessible(true);
                field.set(window, true);

            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the flow after the user returns from location settings, but only when location
        // is now on and the prompt is still showing.
        if (SystemUtils.isLocationEnabled(ZApplication.getAppContext()) && locationLayout.getVisibility() == View.VISIBLE) {
            locationLayout.setVisibility(View.GONE);
            startUpgradeFlow();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending handler tasks are removed first so delayed popups never run on a destroyed
        // fragment. The service is then stopped, GATT dropped and the progress listener
        // unregistered.
        handler.removeCallbacksAndMessages(null);

        stopDfuService();
        disconnectGatt();

        DfuServiceListenerHelper.unregisterProgressListener(ZApplication.getAppContext(), dfuProgressListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the Bluetooth-enable request from startUpgradeFlow. On RESULT_OK the
        // flow restarts, and this time it passes the Bluetooth check.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    startUpgradeFlow();
                }
        }
    }

    /**
     * Asks for a reload only while DfuService is running.
     */
    @Override
    public boolean shouldReload() {
        if (isDfuServiceRunning()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every start and retry passes through here. If Bluetooth is off it asks the system to enable
     * it; if location is off it shows the prompt. Otherwise it upgrades a connected device or
     * scans for one. The Bluetooth and location branches come back here through onActivityResult
     * and onResume.
     */
    private void startUpgradeFlow() {
        if (!BluetoothScanner.getInstance().isBluetoothEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 0);
        } else if (getContext() != null && !SystemUtils.isLocationEnabled(getContext())) {
            showLocationPrompt();
        } else {

            if (connected) {
                startOtaUpgrade();
            } else {
                scanOtaDevice();
            }
        }
    }

    /**
     * Switches to the progress view and requests firmware. On the DfuService path it returns while
     * DfuService is still running, so no second session is started; the isTelinkOta path skips
     * that check.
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

        LogUtils.logInfo("DfuManual otaUpgrade");

        if (isTelinkOta) {
            fetchFirmware();
        } else {
            if (isDfuServiceRunning()) {
                return;
            }
            fetchFirmware();
        }
    }

    /**
     * Asks FirmwareManager for firmware of firmwareType, passing an empty first argument and the
     * isTelinkOta flag. A fresh download and a file already on hand are handled the same way: the
     * count is reported, then onFirmwareReady runs. "No firmware" and errors both end in
     * showNoDfuFile.
     */
    public void fetchFirmware() {

        FirmwareManager.getInstance().checkFirmware("", firmwareType, new FirmwareManager.DownloadCallback() {
            @Override
            public void onPrepare() {

            }

            @Override
            public void onDownloadStart() {

            }

            @Override
            public void onDownloadComplete(File file) {
                reportGradeCount();
                onFirmwareReady(file);
            }

            @Override
            public void onFileReady(File file) {
                reportGradeCount();
                onFirmwareReady(file);
            }

            @Override
            public void onNoFirmware() {
                showNoDfuFile();
            }

            @Override
            public void onError() {
                showNoDfuFile();
            }

        }, isTelinkOta);
    }

    /**
     * Configures and starts DfuService for the device with firmwareUri, using settings from the
     * default shared preferences. Keep-bond and forced DFU default to false, packet receipt
     * notifications default to on only below API 23, and the packet count defaults to 12. A
     * non-numeric count such as "abc" falls back to 12. For newbdn3, notifications are forced on
     * with a value of 6, whatever the settings say.
     */
    private void startDfuService() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ZApplication.getAppContext());
        final boolean keepBond = preferences.getBoolean("settings_keep_bond", false);
        final boolean forceDfu = preferences.getBoolean("settings_assume_dfu_mode", false);
        final boolean enablePRNs = preferences.getBoolean("settings_packet_receipt_notification_enabled", Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
        String numberOfPacketsString = preferences.getString("settings_number_of_packets", String.valueOf(12));
        int numberOfPackets;
        try {
            numberOfPackets = Integer.parseInt(numberOfPacketsString);
        } catch (final NumberFormatException e) {
            numberOfPackets = 12;
        }

        final DfuServiceInitiator starter = new DfuServiceInitiator(device.getAddress())
                .setDeviceName(device.getName())
                .setKeepBond(keepBond)
                .setForceDfu(forceDfu)
                .setPacketsReceiptNotificationsEnabled("newbdn3".equals(firmwareType) ? true : enablePRNs)
                .setPacketsReceiptNotificationsValue("newbdn3".equals(firmwareType) ? 6 : numberOfPackets)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);


        if ("newbdn3".equals(firmwareType)) {
            // readVersionErr is a static field on DfuForkSettings, so it is set on every start. The
            // else branch resets it to 0 so a value left by an earlier BD3 run does not carry
            // over. Only the exact advertised name "BETOP BD3IN OTA" gets 3; other newbdn3 names
            // get 2.
            if ("BETOP BD3IN OTA".equals(device.getName())) {
                DfuForkSettings.readVersionErr = 3;
            } else {
                DfuForkSettings.readVersionErr = 2;
            }

        } else if ("bd3s".equals(firmwareType)) {
            DfuForkSettings.readVersionErr = 2;
        } else {
            DfuForkSettings.readVersionErr = 0;
        }

        // firmwareUri must already be set by validateFirmware; the zip is passed by URI with a
        // null path.
        starter.setZip(firmwareUri, null);
        starter.start(ZApplication.getAppContext(), DfuService.class);

        LogUtils.logInfo("DfuManual startDfuService...");
    }

    /**
     * Looks through the running services for DfuService by class name.
     */
    private boolean isDfuServiceRunning() {
        ActivityManager manager = (ActivityManager) ZApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(runningServiceInfo.service.getClassName())) return true;
        }
        return false;
    }

    /**
     * Stops DfuService only while the fragment is attached to an activity.
     */
    private void stopDfuService() {
        final Activity activity = getActivity();
        if (activity != null)
            getActivity().stopService(new Intent(activity, DfuService.class));
    }

    /**
     * Sends a ready firmware file to an engine. The isTelinkOta path needs only an existing file.
     * The other paths need validateFirmware to pass, which sets firmwareFile and firmwareUri:
     * e2/c2 then go to E2OtaUpgrader with firmwareFile, and all other types go to startDfuService.
     */
    public void onFirmwareReady(File file) {
        if (isTelinkOta) {
            if (file.exists()) {
                startG2tlUpgrade(file);
            } else {
                stopUpgradeWithFailure();
            }

        } else {
            if (validateFirmware(file)) {
                if ("e2".contains(firmwareType) || "c2".contains(firmwareType)) {
                    startE2Upgrade(device.getAddress(), firmwareFile);
                } else {
                    startDfuService();
                }
            } else {
                stopUpgradeWithFailure();
            }
        }
    }

    /**
     * Drives OtaManager in order: listener first, then target device and model, then firmware
     * bytes, and connect last, so callbacks and data are in place when the session starts. Success
     * and error mirror the DFU listener, except that success does not stop DfuService.
     */
    private void startG2tlUpgrade(File file) {
        Log.d("G2TL-log", "isG2tl-startG2TLDfu2");
        OtaManager.getInstance(getContext()).setListener(new OtaCallback() {
            @Override
            public void onStage(int stage) {

            }

            @Override
            public void onSuccess() {
                progressBar.setProgress(100);
                reportUpgradeStat("1");

                DefaultPrefs.getInstance().putInt("dfu", 0);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSuccessDialog();
                    }
                }, 5600);
            }

            @Override
            public void onError(StatusCode code) {
                DefaultPrefs.getInstance().putInt("dfu", 1);
                reportUpgradeStat("2");

                stopUpgradeWithFailure();
                disconnectGatt();

            }

            @Override
            public void onProgress(int progress) {
                // As in the DFU listener, progress stops at 99 until onSuccess sets 100.
                if (progress >= 100) {
                    progressBar.setProgress(99);
                } else {
                    progressBar.setProgress(progress);
                }
            }

            @Override
            public void onStatus(StatusCode bytes) {

            }
        });
        OtaManager.getInstance(getContext()).setTarget(device, deviceModel);
        byte[] providedBytes = FileUtils.readBytes(getContext(), file);

        OtaManager.getInstance(getContext()).setFirmware(providedBytes);
        OtaManager.getInstance(getContext()).connect();
    }

    /**
     * Accepts an existing file and records it in firmwareFile and firmwareUri. The extension check
     * ignores case, so "fw.ZIP" passes. A file that is not a zip is deleted and rejected unless
     * the type is e2 or c2; for example, "fw.bin" for type g1 returns false. A null or missing
     * file shows a network hint and returns false.
     */
    public boolean validateFirmware(File zipFile) {
        if (zipFile != null && zipFile.exists()) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(zipFile.getName());
            if (!extension.matches("(?i)ZIP") && !("e2".contains(firmwareType) || "c2".contains(firmwareType))) {
                FileUtils.deleteFile(zipFile.getPath());

                ToastUtils.showReplacingToastRes(R.string.dfu_fomat_error);
                return false;
            }

            firmwareFile = zipFile;
            firmwareUri = Uri.fromFile(zipFile);
            return true;

        } else {
            ToastUtils.showReplacingToastRes(R.string.no_dfu_check_net);

            return false;
        }
    }

    private void reportUpgradeStat(String stat) {
        // Sends the upgrade result ("1" for success, "2" for failure) only when GattManager holds
        // both a serial number and a firmware version. The version is parsed as hexadecimal, so
        // "0103" is sent as 259. The request is hashed over its URL and not cached, and every
        // response is ignored.
        if (!TextUtils.isEmpty(GattManager.serialNumber) && !TextUtils.isEmpty(GattManager.lastFirmwareVersion)) {
            ParamBuilder paramBuilder = new ParamBuilder().begin()
                    .add(GattManager.serialNumber).nextSection()
                    .add(DeviceInfo2.getOsVersion())
                    .add(DeviceInfo2.getAppVersionName(ZApplication.getAppContext()))
                    .add(DeviceInfo2.getPhoneModel())
                    .add(Integer.parseInt(GattManager.lastFirmwareVersion, 16))
                    .add(AppState.batteryLevel)
                    .add(stat)
                    .add("")
                    .add(firmwareName)
                    .add(DeviceInfo2.getPhoneBrand());
            String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "handleUpgradeStat", paramBuilder);
            new RequestBuilder().setUrl(url)
                    .setHash(ApiUrlBuilder.hashParams("handleUpgradeStat", url))
                    .setUseCache(false)
                    .setUrl(url)
                    .build().execute(new ResponseCallback<ResultItem>() {
                @Override
                public void onSuccess(ResultItem result, boolean fromCache) {

                }

                @Override
                public void onFailed(ResultItem errorItem) {
                }

                @Override
                public void onErrorCode(int errorCode) {
                    super.onErrorCode(errorCode);
                }

                @Override
                public void onEmptyData() {
                    super.onEmptyData();
                }
            });

        } else {
            return;
        }

    }

    /**
     * Posts the id stored under "handlegradid" (default 0) together with 2. The request is tagged
     * "updateGradNum" and its hash is built from the method name and an empty parameter string.
     * fetchFirmware calls this each time a firmware file becomes ready.
     */
    public void reportGradeCount() {
        int gradId = DefaultPrefs.getInstance().getInt("handlegradid", 0);
        final ParamBuilder builder = new ParamBuilder().begin()
                .add(gradId).add(2);

        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "updateGradNum", builder);

        new RequestBuilder()
                .setPost(true)
                .setHash(ApiUrlBuilder.hashParams("updateGradNum", ""))
                .setUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<ResultItem>() {
                    @Override
                    public void onSuccess(ResultItem result, boolean fromCache) {

                    }

                    @Override
                    public void onFailed(ResultItem errorItem) {
                    }
                }, "updateGradNum");
    }

    /**
     * Creates and initialises E2OtaUpgrader once, with the application and the "e2_upgrade_state"
     * name, then upgrades the given address with the file. Progress shows allSendNum as the bar
     * value.
     */
    private void startE2Upgrade(String macAddress, File file) {
        if (e2OtaUpgrader == null) {
            e2OtaUpgrader = new E2OtaUpgrader();
            e2OtaUpgrader.init(getActivity().getApplication(), "e2_upgrade_state");
        }

        e2OtaUpgrader.upgrade(macAddress, file, new E2OtaUpgrader.UpgradeCallback() {

            @Override
            public void onProgress(int allSendNum, int currSendNum) {
                progressBar.setProgress(allSendNum);
            }

            @Override
            public void onSuccess() {
                // On success, AppState's user id and token are cleared when an id is set. Then
                // "dfu" becomes 0, "1" is reported, and the success popup appears after 500 ms.
                if (!TextUtils.isEmpty(AppState.userIdText)) {
                    AppState.userIdText = "";
                    AppState.userToken = "";
                }
                reportUpgradeStat("1");

                DefaultPrefs.getInstance().putInt("dfu", 0);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showReplacingToast("E2 OTA 升级成功");
                        showSuccessDialog();
                    }
                }, 500);
            }

            // On failure, "dfu" becomes 1 and "2" is reported. After 500 ms the failure popup
            // shows the reason, along with a toast carrying the same text.
            @Override
            public void onFailure(final String reason, int code) {

                DefaultPrefs.getInstance().putInt("dfu", 1);

                reportUpgradeStat("2");

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFailureDialog(reason);
                        ToastUtils.showReplacingToast("升级失败：" + reason);
                    }
                }, 500);
            }

            @Override
            public void onCancel() {

            }
        });
    }

}
