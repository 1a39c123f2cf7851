/*
 * Runs a firmware update screen for a Bluetooth-connected device, picked by a handler type taken
 * from the starting intent. On create it chooses a title and local zip name, fetches tutorial and
 * version rows from the server, and draws numbered tips in a USB panel or a Bluetooth panel.
 * Pressing update sends a switch command over GATT and waits; then FirmwareManager supplies a zip,
 * its extension is checked, and a filtered BLE scan starts. The first batched result whose name
 * contains BOOT or OTA is kept, and two seconds later it goes to DfuService through
 * DfuServiceInitiator. A registered progress listener reports back: it updates the status text and
 * progress dialog and sends the outcome to the server. The resumed, pendingCompleted, dfuCompleted
 * and dfuError flags hold events that arrive while the activity is paused until onResume, and most
 * DFU state is saved across recreation.
 */
package com.dortabex.center.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.input.InputManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.FirmwareTipsBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.business.manager.FirmwareManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.FirNumChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.fragment.DfuCancelDialog;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.service.DfuService;
import com.dortabex.center.ui.widget.TipsImgView;
import com.dortabex.center.ui.widget.TipsImgView2;
import com.dortabex.center.ui.widget.dialog.CommonDialogFragment;
import com.dortabex.center.ui.widget.dialog.FirmwareTipsDialog;
import com.dortabex.center.ui.widget.dialog.ProgressDialog2;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.PermissionRequester;
import com.dortabex.center.utils.StorageUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Acts as its own input-device listener, which refreshes server info and redraws the Bluetooth
 * tips when input devices come, go or change. It is also the click handler for the buttons wired
 * in bindViews2, and the DfuCancelDialog listener whose onCancel resets the update button.
 */
public class KeyBoradDFUActivity extends BaseFragmentActivity implements InputManager.InputDeviceListener, View.OnClickListener, DfuCancelDialog.DfuCancelListener {
    private TextView firmwareText;
    private TextView localDfuText;
    private ImageView tipsIcon;
    private ImageView usbIcon;
    private ImageView blueIcon;
    private View usbLine;
    private View blueLine;
    private RelativeLayout progressLayout;
    private ScrollView usbScroll;
    private ScrollView blueScroll;
    private Button usbNextButton;

    private LinearLayout usbTipsContainer;
    private LinearLayout blueTipsContainer;
    private TextView usbTitleText;
    private TextView currentVersionText;
    private TextView newVersionText;
    private RelativeLayout blueLayout;
    private TextView updateBackText;
    /**
     * Set from AppState.minuteCode each time beginUpdate runs, and passed to
     * FirmwareManager.prepareFirmware in lookForDfu.
     */
    public String updateKey;
    private TextView titleText;
    private Button updateButton;
    private Button updateUsbButton;
    private TextView statusText;
    /**
     * True from the moment startScan starts the scanner until stopScan runs. handleDfuFile uses it
     * to skip a second scan, and the 10 second timeout uses it to tell whether the scan is still
     * open.
     */
    private boolean scanning = false;
    private boolean deviceFound;//是否已经发现了目标DFU设备，防止反复链接
    /**
     * Advertised name of the matched device, set in onDeviceFound. The scan timeout treats an
     * empty value (with a null bluetoothDevice) as nothing found, and the completion, abort and
     * error paths clear it.
     */
    private String deviceName;
    /**
     * Main-thread handler for the scan timeout, the delayed DFU start and the completion tasks.
     * onDeviceFound's task and onDestroy both call removeCallbacksAndMessages(null) on it, which
     * drops every pending post at once.
     */
    private final Handler handler = new Handler();
    /**
     * Service UUID placed in the single ScanFilter that startScan builds.
     */
    private ParcelUuid serviceUuid;

    /**
     * Bundle keys written in onSaveInstanceState and read back in setupDfuState when the activity
     * is recreated.
     */
    private static final String FILE_TYPE = "file_type";
    private static final String FILE_TYPE_TMP = "file_type_tmp"; // this is used only to store the state
    private static final String FILE_PATH = "file_path";
    private static final String FILE_STREAM = "file_stream";
    private static final String FILE_INIT_PATH = "init_file_path";
    private static final String FILE_INIT_STREAM = "init_file_stream";
    private static final String DEVICE = "device";
    private static final String DFU_COMPLETED = "dfu_completed";
    private static final String DFU_ERROR = "dfu_error";
    private static final String DEVICE_NAME = "device_name";
    private static final String START_UPDATA = "start_updata";
    private static final String PENDING_COMPLETED = "pending_completed";

    /**
     * Extra from the starting intent, looked up under the R.string.handler_type string. "k1", "ea"
     * and "e2" each pick their own zip name, and any other value, null included, falls to the e1
     * zip and hub title. It is also sent to the server and steers the version display and the
     * extra tip step.
     */
    private String handlerType;
    /**
     * Intent extra that defaults to 0. With 0, beginUpdate needs a connected device and the
     * version numbers come straight from GattManager. With 1, the connection check is skipped and
     * the version numbers are read only when BluetoothDeviceUtils.isK1Dir() is true; otherwise
     * they are sent as 0.
     */
    private int dfuMode;

    private InputManager inputManager;
    private ImageView locationIcon;
    private String zipName;
    /**
     * Last zip handed over by FirmwareManager. onError deletes it from disk.
     */
    private File dfuFile;
    /**
     * Created lazily by showProgress, or by onProgressChanged when no dialog exists yet. It is
     * reused for the rest of the activity's life.
     */
    private ProgressDialog2 progressDialog;
    /**
     * Set when the update button is pressed. From then on showBlueTutorial returns at once, so
     * input-device events and location results can't rebuild the tips during an update.
     */
    private boolean updateStarted;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The extra's key is a string resource, not a literal, so the caller has to use the same
        // resource.
        handlerType = intent.getStringExtra(getString(R.string.handler_type));
        dfuMode = intent.getIntExtra("dfuMode", 0);
        // Must run before the branch below, because the branch and loadFirmwareTutorial both write
        // to the views bound here.
        bindViews2();
        if ("k1".equals(handlerType)) {
            zipName = "local_dfu_k1.zip";
            titleText.setText(StringHelper.getStringRes(R.string.keyboard_dfu_update));
        } else if ("ea".equals(handlerType)) {
            zipName = "local_dfu_ea.zip";
            titleText.setText(StringHelper.getStringRes(R.string.hub_dfu_update));
        } else if ("e2".equals(handlerType)) {
            zipName = "local_dfu_e2.zip";
            titleText.setText(StringHelper.getStringRes(R.string.hub_dfu_update));
        } else {
            zipName = "local_dfu_e1.zip";
            titleText.setText(StringHelper.getStringRes(R.string.hub_dfu_update));
        }
        // Runs after bindViews2 because both of its branches toggle the panel, line and button
        // views.
        loadFirmwareTutorial(handlerType);
        // Storage permission, restoring saved DFU state and registering the progress listener all
        // happen here.
        setupDfuState(savedInstanceState);
        inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
        // A null handler means callbacks run on the calling thread's looper, so they may touch
        // views directly. onDestroy unregisters the listener.
        inputManager.registerInputDeviceListener(this, null);
    }

    private void requestLocationPermission() {
        // Request code 103 is matched in onRequestPermissionsResult: a grant calls startScan
        // again, and a denial puts the update button back to its start text.
        PermissionRequester.PermissionRequest[] permissionRequests = new PermissionRequester.PermissionRequest[]{
                new PermissionRequester.PermissionRequest(StringHelper.getStringRes(R.string.location_permission), Manifest.permission.ACCESS_COARSE_LOCATION, StringHelper.getStringRes(R.string.location_permission_explain2), 103, false, true, true),
        };
        PermissionRequester permissionRequester = new PermissionRequester(KeyBoradDFUActivity.this, permissionRequests);
        permissionRequester.request();
    }

    private void setupDfuState(final Bundle savedInstanceState) {
        // FirmwareManager is a singleton and gets this activity before lookForDfu can use it.
        FirmwareManager.getInstance().init(this);
        final boolean externalStorage = StorageUtils.hasExternalStorage(this);
        if (externalStorage) {
            // Storage is set up now if permission is already held. Otherwise request code 25 asks
            // for it, and onRequestPermissionsResult calls initStorage on a grant or shows a toast
            // on denial.
            final int permission = ActivityCompat.checkSelfPermission(KeyBoradDFUActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                StorageUtils.initStorage(this);
            } else {
                PermissionRequester.PermissionRequest[] permissionRequests = new PermissionRequester.PermissionRequest[]{
                        new PermissionRequester.PermissionRequest(StringHelper.getStringRes(R.string.storage_space), Manifest.permission.WRITE_EXTERNAL_STORAGE, StringHelper.getStringRes(R.string.read_storage_space), 25, false, true, true),
                };
                PermissionRequester permissionRequester = new PermissionRequester(KeyBoradDFUActivity.this, permissionRequests);
                permissionRequester.request();
            }
        }
        // With no saved state, the file type starts at 0 and all other restored fields keep their
        // defaults.
        fileType = 0;
        // Restores what onSaveInstanceState wrote, so the chosen device, the zip Uri and deferred
        // completion or error events survive recreation.
        if (savedInstanceState != null) {
            fileType = savedInstanceState.getInt(FILE_TYPE, 0);
            fileTypeTmp = savedInstanceState.getInt(FILE_TYPE_TMP, 0);
            filePath = savedInstanceState.getString(FILE_PATH);
            fileUri = savedInstanceState.getParcelable(FILE_STREAM);
            initFilePath = savedInstanceState.getString(FILE_INIT_PATH);
            initFileUri = savedInstanceState.getParcelable(FILE_INIT_STREAM);
            bluetoothDevice = savedInstanceState.getParcelable(DEVICE);
            dfuCompleted = savedInstanceState.getBoolean(DFU_COMPLETED);
            pendingCompleted = savedInstanceState.getBoolean(PENDING_COMPLETED);
            dfuError = savedInstanceState.getString(DFU_ERROR);
        }
        // Paired with the unregister call in onDestroy. Without it, none of the DFU status,
        // progress, completion or error callbacks reach this screen.
        DfuServiceListenerHelper.registerProgressListener(this, dfuProgressListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (inputManager != null) {
            inputManager.unregisterInputDeviceListener(this);
        }
        // Also clears keep-screen-on for the window so the screen can turn off again once this
        // screen is gone.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Drops every pending post on the field handler, including the scan timeout, the delayed
        // DFU start, the 20 second completion task and the service stop task. If the screen is
        // destroyed inside that window, the success report is never sent.
        handler.removeCallbacksAndMessages(null);
        // A no-op unless a scan is still open.
        stopScan();
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuProgressListener);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the fields that setupDfuState restores, plus the device name and the
        // update-started flag.
        outState.putInt(FILE_TYPE, fileType);
        outState.putInt(FILE_TYPE_TMP, fileTypeTmp);
        outState.putString(FILE_PATH, filePath);
        outState.putParcelable(FILE_STREAM, fileUri);
        outState.putString(FILE_INIT_PATH, initFilePath);
        outState.putParcelable(FILE_INIT_STREAM, initFileUri);
        outState.putParcelable(DEVICE, bluetoothDevice);
        outState.putBoolean(DFU_COMPLETED, dfuCompleted);
        outState.putBoolean(PENDING_COMPLETED, pendingCompleted);
        outState.putString(DFU_ERROR, dfuError);
        outState.putString(DEVICE_NAME, deviceName);
        outState.putBoolean(START_UPDATA, updateStarted);
    }

    private void bindViews2() {
        titleText = (TextView) findViewById(R.id.title);
        progressLayout = (RelativeLayout) findViewById(R.id.progass_rl);
        blueLayout = (RelativeLayout) findViewById(R.id.blue_rl);
        usbTitleText = (TextView) findViewById(R.id.usb_title);
        currentVersionText = (TextView) findViewById(R.id.current_tv);
        newVersionText = (TextView) findViewById(R.id.new_tv);
        usbLine = findViewById(R.id.usb_line);
        usbIcon = (ImageView) findViewById(R.id.usb_potion);
        blueLine = findViewById(R.id.blue_line);
        blueIcon = (ImageView) findViewById(R.id.blue_potion);
        // Views whose ids appear in onClick are looked up through ViewFinder.findWithClick with
        // this activity as the listener.
        usbNextButton = (Button) ViewFinder.findWithClick(this, R.id.btn_usb_next, this);
        usbScroll = (ScrollView) findViewById(R.id.usb_scroll);
        blueScroll = (ScrollView) findViewById(R.id.blue_scroll);
        locationIcon = (ImageView) findViewById(R.id.ivlocation);
        // The location icon and the first tip's button both open location settings with request
        // code 109. onActivityResult then redraws the tips so the location status shows the new
        // state.
        locationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLocationSettings();
            }
        });
        ViewFinder.findWithClick(this, R.id.ivBack, this);
        updateButton = (Button) ViewFinder.findWithClick(this, R.id.btn_update, this);
        updateBackText = (TextView) ViewFinder.findWithClick(this, R.id.btn_update_back, this);
        updateUsbButton = (Button) ViewFinder.findWithClick(this, R.id.btn_update_usb, this);
        statusText = (TextView) ViewFinder.find(this, R.id.tv_status);
        blueTipsContainer = (LinearLayout) ViewFinder.find(this, R.id.rl_top);
        usbTipsContainer = (LinearLayout) ViewFinder.find(this, R.id.rl__usb_top);
        tipsIcon = (ImageView) ViewFinder.findWithClick(this, R.id.ivTips, this);
        firmwareText = (TextView) ViewFinder.find(this, R.id.tv_firware);
        // Called here because it writes currentVersionText and newVersionText, which were bound
        // just above.
        refreshVersionInfo();
        localDfuText = (TextView) findView(R.id.tv_local_dfu);
    }

    /**
     * Shows the version only when GattManager has a firmware version and BluetoothDeviceUtils
     * reports the device as connected. Both parts are parsed as hex: firmware "0B" with board "06"
     * gives "11.6". With no board number the suffix is a fixed ".6". Both labels get the same
     * text; refreshFirmwareInfo then asks the server and may overwrite newVersionText. A non-hex
     * string throws NumberFormatException.
     */
    private void refreshVersionInfo() {
        if (!TextUtils.isEmpty(GattManager.firmwareVersion) && BluetoothDeviceUtils.isSpecialDeviceConnected()) {
            if (TextUtils.isEmpty(GattManager.boardNumber)) {
                currentVersionText.setText(Integer.valueOf(GattManager.firmwareVersion, 16) + ".6");
                newVersionText.setText(Integer.valueOf(GattManager.firmwareVersion, 16) + ".6");
            } else {
                currentVersionText.setText(Integer.valueOf(GattManager.firmwareVersion, 16) + "." + Integer.valueOf(GattManager.boardNumber, 16));
                newVersionText.setText(Integer.valueOf(GattManager.firmwareVersion, 16) + "." + Integer.valueOf(GattManager.boardNumber, 16));
            }
            refreshFirmwareInfo(handlerType);
        }
    }

    /**
     * Otto subscriber. Any non-null FirNumChangeEvent re-reads the version from GattManager and
     * refreshes the server info.
     */
    @Subscribe
    public void RefushFirNum(FirNumChangeEvent firNumChangeEvent) {
        if (firNumChangeEvent != null) {
            refreshVersionInfo();
        }
    }

    private void openLocationSettings() {
        Intent locate = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 109 is the only case onActivityResult handles.
        startActivityForResult(locate, 109);
    }

    private void beginUpdate() {
        // Taken again on every press, so a later retry uses the current value.
        updateKey = AppState.minuteCode;
        //未连接设备
        if (!BluetoothDeviceUtils.isSpecialDeviceConnected() && dfuMode == 0) {
            ToastUtils.showReplacingToast(getString(R.string.ensure_conn));
            return;
        }

        // Stays true for about five seconds, until the second delayed task below clears it.
        AppState.isAutoStart = true;//自动更新
        statusText.setText(getString(R.string.switching_root));
        updateButton.setText(getString(R.string.updating));
        //发送一键切换根模式
        GattManager.getInstance().sendKeyboardDirect();

        // After a delay of 3000, the status is changed and lookForDfu starts the file search. That
        // leads to handleDfuFile and the scan.
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.root_mode_success));
                lookForDfu();//首先检查是否有升级文件
            }
        }, 3000);

        //5s后取消
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                AppState.isAutoStart = false;
            }
        }, 5000);
    }

    /**
     * true shows the USB panel, with its next button and the optional USB-mode button. false shows
     * the Bluetooth panel. The line colors and icons mark which step is current: both lines turn
     * red in the Bluetooth state.
     */
    private void switchPanel(boolean left) {
        if (left) {
            // setUsbButtonVisible returns at once unless the device is in E1 dir mode, so the
            // USB-mode button may stay hidden even when the USB panel is shown.
            setUsbButtonVisible(true);
            usbNextButton.setVisibility(View.VISIBLE);
            usbLine.setBackgroundColor(getResources().getColor(R.color.main_primary_red));
            usbIcon.setImageResource(R.mipmap.red_chosens);
            blueLine.setBackgroundColor(getResources().getColor(R.color.un_connect));
            blueIcon.setImageResource(R.mipmap.grays);
            usbScroll.setVisibility(View.VISIBLE);
            blueScroll.setVisibility(View.GONE);
        } else {
            setUsbButtonVisible(false);
            usbNextButton.setVisibility(View.GONE);
            usbLine.setBackgroundColor(getResources().getColor(R.color.main_primary_red));
            usbIcon.setImageResource(R.mipmap.reds);
            blueLine.setBackgroundColor(getResources().getColor(R.color.main_primary_red));
            blueIcon.setImageResource(R.mipmap.red_chosens);
            usbScroll.setVisibility(View.GONE);
            blueScroll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // If DfuService is running, the transfer is paused and the cancel dialog is shown
            // instead of leaving the screen.
            case R.id.ivBack:
                //用户点击返回按钮
                if (isDfuServiceRunning()) {
                    showCancelDialog();
                } else {
                    finish();
                }
                break;
            case R.id.ivTips:
                // currentFirmware may still be null here if the tutorial request has not answered
                // yet.
                FirmwareTipsDialog firmwareTipsDialog = new FirmwareTipsDialog(this, currentFirmware);
                firmwareTipsDialog.show();
                break;
            // Moves from the USB steps to the Bluetooth steps, refreshing the server info first
            // and rebuilding the Bluetooth tips from scratch.
            case R.id.btn_usb_next://USB升级模式
                refreshFirmwareInfo(handlerType);
                switchPanel(false);
                showBlueTutorial(true);
                break;

            case R.id.btn_update_usb:
                // Sends the USB-mode command over GATT. This screen does nothing more on that
                // path.
                GattManager.getInstance().sendKeyboardUsb();
                break;
            case R.id.btn_update_back:
                switchPanel(true);
                break;
            case R.id.btn_update://开始更新
                // Set before beginUpdate so that later tip redraws are skipped even if beginUpdate
                // returns early because no device is connected.
                updateStarted = true;
                beginUpdate();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDfuServiceRunning()) {
                showCancelDialog();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_keyboard_dfu;
    }

    /**
     * Built on first use and reused. Confirming it returns result code 102 to the caller and
     * closes this screen.
     */
    private CommonDialogFragment successDialog;

    private void showSuccessDialog() {
        if (successDialog == null) {
            successDialog = CommonDialogFragment.newInstance(false, getString(R.string.update_success_1),
                    getString(R.string.keyboard_update_success), getString(R.string.I_know));
            successDialog.setListener(new CommonDialogFragment.ConfirmClickListener() {
                @Override
                public void onClick(View dialogView) {
                    setResult(102);
                    finish();
                }
            });
        }
        successDialog.show(getSupportFragmentManager(), "CommonDialog3");
    }


    /**
     * True between onResume and onPause. Callbacks that arrive while it is false store their
     * outcome in the flags below instead of touching dialogs.
     */
    private boolean resumed;
    private boolean dfuCompleted;
    private boolean pendingCompleted;
    private String dfuError;


    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        // if there was pending event, show it
        if (pendingCompleted) {
            pendingCompleted = false;
            showProgress();
        }
        // if there was a pending dfu completion event, show the dialog
        if (dfuCompleted) {
            dismissProgress();
            //升级完成
            showSuccessDialog();
        }
        // if there was a pending error...
        if (dfuError != null) {
            dismissProgress();

        }
        // Completion and error are cleared after being shown once, so a later resume doesn't
        // replay them. pendingCompleted is cleared when it is handled above.
        if (dfuCompleted || dfuError != null) {
            dfuCompleted = false;
            dfuError = null;
        }
    }


    @Override
    public void onPause() {
        // Marks the activity paused, so DFU callbacks defer their dialog work until onResume.
        super.onPause();
        resumed = false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Answer to the storage request made in setupDfuState.
            case 25:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    StorageUtils.initStorage(this);
                } else {
                    Toast.makeText(this, R.string.no_access_to_update, Toast.LENGTH_SHORT).show();
                }
                break;
            // Answer to the location request from startScan. A grant retries the scan, which now
            // passes its permission check. A denial puts the update button back to its start
            // state.
            case 103:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                } else {
                    updateButton.setEnabled(true);
                    updateButton.setText(R.string.begin_update);
                }
                break;
            default:

                break;
        }


    }

    /**
     * Results come in batches because startScan sets a report delay, so onScanResult stays empty
     * and all matching happens in onBatchScanResults.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            // Each batch may repeat devices already seen. onDeviceFound ignores every match after
            // the first.
            for (final ScanResult result : results) {
                ScanRecord record = result.getScanRecord();
                if (record != null) {
                    String name = record.getDeviceName();
                    boolean isDfuName = false;
                    Log.e("KeyBoradDFUActivity", "onBatchScanResults: " + name);
                    // A null or empty name leaves isDfuName false. Otherwise the name must contain
                    // "BOOT" or "OTA", case-sensitive: a name ending in "OTA" passes, one ending
                    // in "ota" does not.
                    if (!TextUtils.isEmpty(name)) {
                        if (name.contains("BOOT") || name.contains("OTA")) {
                            isDfuName = true;
                        } else {
                            isDfuName = false;
                        }
                    }

                    // Both the supported-name check and the DFU-name check must pass. Only then is
                    // the device taken.
                    if (BluetoothDeviceUtils.isSupportedDeviceName(name) && isDfuName) {
                        BluetoothDevice device = result.getDevice();
                        if (device != null) {
                            onDeviceFound(device, name);
                        }
                    }
                }
            }
        }

        // A failed scan does nothing here. The 10 second timeout posted in startScan still stops
        // it and resets the button.
        @Override
        public void onScanFailed(final int errorCode) {
        }
    };


    /**
     * 开始寻找要升级的设备
     */

    private void startScan() {
        // 0 is PackageManager.PERMISSION_GRANTED. Without coarse location, the permission is
        // requested and the scan runs again from onRequestPermissionsResult once it is granted.
        final int checkSelfPermission = ContextCompat.checkSelfPermission(KeyBoradDFUActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (checkSelfPermission != 0) {
            requestLocationPermission();
            return;
        }
        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();


        // Low-latency mode with a 1000 ms report delay delivers matches about once a second
        // through onBatchScanResults. Hardware batching is turned off, so batching is done in
        // software.
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(1000)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        final List<ScanFilter> filters = new ArrayList<>();
        filters.add(new ScanFilter.Builder().setServiceUuid(serviceUuid).build());
        scanner.startScan(filters, settings, scanCallback);
        statusText.setText(R.string.begin_scan);
        updateButton.setText(R.string.wait_plz);
        // Clears any earlier completion, so an onResume during this new attempt won't show the
        // success dialog.
        dfuCompleted = false;
        scanning = true;
        final Handler handler2 = handler;
        // Timeout for the scan. After 10000 ms, if the scan is still open it is stopped. When no
        // device was recorded either, the button is re-enabled and the not-found text is shown.
        // The delayed task in onDeviceFound clears the handler and so cancels this timeout; until
        // then the device check keeps it from resetting the UI.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                if (scanning) {//当前的扫描没有结束，那么调用代码停止扫描设备  还可以结合扫描到的设备，来停止
                    stopScan();
                    if (bluetoothDevice == null && TextUtils.isEmpty(deviceName)) {
                        // Every whitespace character in the message becomes a line break, so each
                        // word of the not-found text sits on its own line.
                        String text = getString(R.string.device_not_found).replaceAll("\\s", "\n");

                        statusText.setText(text);
                        updateButton.setText(R.string.begin_update);
                        updateButton.setEnabled(true);
                        dismissProgress();
                    }
                }
            }
        };
        handler2.postDelayed(r, 10000);
    }

    private void stopScan() {
        // Guarded so that a call before any scan, or a second call, does not call the scanner's
        // stopScan.
        if (scanning) {
            final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            scanner.stopScan(scanCallback);
            scanning = false;
        }
    }


    public void lookForDfu() {
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.looking_for_duf);
        // Stays disabled until an error or missing-firmware callback, a file check failure, a
        // denied location request or the scan timeout enables it again.
        updateButton.setEnabled(false);
        // Exactly one outcome is expected: onFileReady for a file already present,
        // onDownloadComplete after a download, or onError / onNoFirmware. The two file outcomes
        // both count the fetch with reportGradNum and go on to handleDfuFile.
        FirmwareManager.getInstance().prepareFirmware(updateKey, handlerType, new FirmwareManager.DownloadCallback() {
            @Override
            public void onPrepare() {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.looking_for_duf);
            }

            @Override
            public void onDownloadStart() {
                statusText.setText(R.string.begin_down_dfu);
            }

            @Override
            public void onDownloadComplete(File file) {
                reportGradNum();
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.dfu_down_finish);
                dfuFile = file;
                handleDfuFile(file);
            }

            @Override
            public void onFileReady(File file) {
                reportGradNum();
                statusText.setText(R.string.found_latest_dfu);
                dfuFile = file;
                updateButton.setText(R.string.updating);
                handleDfuFile(file);
            }

            @Override
            public void onError() {
                // When paused, the failure is stored in dfuError so that onResume dismisses the
                // progress dialog later.
                if (resumed) {
                    dismissProgress();
                } else {
                    dfuError = getString(R.string.fail);
                }
                statusText.setText(R.string.fail_dfu_check_net);
                updateButton.setEnabled(true);
            }

            @Override
            public void onNoFirmware() {
                if (resumed) {
                    dismissProgress();
                } else {
                    dfuError = getString(R.string.fail);
                }
                statusText.setText(R.string.no_dfu);
                updateButton.setEnabled(true);
            }
        });
    }

    /**
     * A zip that passes checkDfuFile leads to a scan, unless a scan is already open: a second
     * start would register the callback twice and post a second timeout. A file that fails the
     * check resets the button and status.
     */
    public void handleDfuFile(File file) {
        if (checkDfuFile(file)) {
            //只有不处于扫描设备的时候才开始升级
            if (!scanning) {
                updateButton.setText(R.string.wait_plz);
                startScan();
            }
        } else {
            dismissProgress();

            statusText.setText(R.string.error);
            updateButton.setEnabled(true);
            updateButton.setText(R.string.begin_update);
        }
    }


    /**
     * Safe to call before any dialog has been created.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * fileUri is set by checkDfuFile and passed to setZip in startDfuService. These fields are
     * also written to and restored from the saved state.
     */
    private int fileType;
    private String filePath;
    private Uri fileUri;
    private int fileTypeTmp;

    /**
     * Returns true only for a file that exists and whose extension matches ZIP, ignoring case:
     * "local_dfu_k1.zip" gives "zip" and passes, and the Uri is stored. A file with another
     * extension is deleted and a format toast is shown. A null or missing file only shows the
     * no-file toast.
     */
    public boolean checkDfuFile(File file) {
        if (file != null && file.exists()) {
            final String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            final boolean statusOk = extension.matches("(?i)ZIP");
            if (statusOk) {
                fileUri = Uri.fromFile(file);
                return true;
            } else {
                FileUtils.deleteFile(file.getPath());
                ToastUtils.showReplacingToastRes(R.string.dfu_fomat_error);
                return false;
            }
        } else {
            ToastUtils.showReplacingToastRes(R.string.no_dfu_check_net);
            return false;
        }
    }


    /**
     * Created once and reused. The isShowing check keeps repeated calls from onResume,
     * onDeviceFound and onProgressChanged from showing it twice.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog2(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    private Uri initFileUri;
    private String initFilePath;
    /**
     * Set by onDeviceFound and read by startDfuService for the address and name. The completion,
     * abort and error paths reset it to null.
     */
    private BluetoothDevice bluetoothDevice;

    /**
     * Looks for DfuService by class name among the running services the system reports. Back
     * navigation uses this to choose between pausing with a cancel dialog and finishing.
     */
    private boolean isDfuServiceRunning() {
        final ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void showCancelDialog() {
        // Pause the DFU service, then show the cancel dialog
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // Goes through LocalBroadcastManager, so only receivers in this process see the pause
        // action. The DFU stays paused while the dialog is open.
        final Intent cancelBroadcast = new Intent(DfuService.BROADCAST_ACTION);
        cancelBroadcast.putExtra(DfuService.EXTRA_ACTION, DfuService.ACTION_PAUSE);
        manager.sendBroadcast(cancelBroadcast);

        DfuCancelDialog.newInstance().show(getSupportFragmentManager(), "KeyBoradDFUActivity");
    }

    /**
     * Remembers the found DFU device and starts the update after a short delay.
     *
     * @param device - new device to connect to
     */

    public void onDeviceFound(BluetoothDevice device, String name) {
        // Batch scans report the same device again every second. The flag lets only the first
        // match start a DFU. It is cleared again in the completion task, in onDfuAborted and in onError.
        if (deviceFound) return;
        deviceFound = true;
        deviceName = name;
        bluetoothDevice = device;
        // The DFU starts 2000 ms after the match. If the screen is paused then, pendingCompleted
        // makes onResume show the progress dialog later.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (resumed) {
                    showProgress();
                } else {
                    pendingCompleted = true;
                }

                // Clears every pending post on the field handler. This includes the 10 second scan
                // timeout, which would otherwise show "not found" after the DFU has begun.
                handler.removeCallbacksAndMessages(null);
                statusText.setText(getString(R.string.found_device) + deviceName);
                // The scan is stopped so the DFU connection does not compete with an open scan.
                // stopScan also clears the scanning flag.
                if (scanning) {
                    stopScan();
                }
                // Relies on bluetoothDevice from above and on fileUri set earlier by checkDfuFile.
                startDfuService();
            }
        }, 2000);
    }

    private void startDfuService() {
        // Tuning comes from default shared preferences. Keep-bond and forced DFU default to false.
        // Packet receipt notifications are on by default only below Android M. The packet count
        // defaults to 12.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean keepBond = preferences.getBoolean("settings_keep_bond", false);
        final boolean forceDfu = preferences.getBoolean("settings_assume_dfu_mode", false);
        final boolean enablePRNs = preferences.getBoolean("settings_packet_receipt_notification_enabled", Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
        final String number = preferences.getString("settings_number_of_packets", String.valueOf(12));

        int numberOfPackets = 12;
        try {
            // A stored "20" gives 20 packets between receipts. A value that is not a number, such
            // as "abc", keeps 12.
            numberOfPackets = Integer.parseInt(number);
        } catch (final NumberFormatException e) {
            // keep the default value
        }
        // Targets the device by the address from the scan result and passes the same initiator
        // options each time. Buttonless secure DFU is turned on.
        final DfuServiceInitiator starter = new DfuServiceInitiator(bluetoothDevice.getAddress())
                .setDeviceName(bluetoothDevice.getName())
                .setKeepBond(keepBond)
                .setForceDfu(forceDfu)
                .setPacketsReceiptNotificationsEnabled(enablePRNs)
                .setPacketsReceiptNotificationsValue(numberOfPackets)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);

        // The zip goes in as the Uri from checkDfuFile along with the filePath field.
        starter.setZip(fileUri, filePath);
        // The DFU library runs the transfer in DfuService. Progress returns through
        // dfuProgressListener, which setupDfuState registered.
        starter.start(this, DfuService.class);
    }


    @Override
    public void onCancel() {
        DefaultPrefs.getInstance().putInt("dfu", 1);
        updateButton.setEnabled(true);
        updateButton.setText(R.string.begin_update);
        statusText.setText(R.string.update_canceld);
        ToastUtils.showReplacingToastRes(R.string.update_canceld);

    }


    private void loadFirmwareTutorial(String handlerType) {
        //特殊处理
        if (!TextUtils.isEmpty(GattManager.firmwareVersion) && (GattManager.firmwareVersion.equals("05") || GattManager.firmwareVersion.equals("5"))) {
            currentFirmware = new FirmwareBean();
            currentFirmware.setUpgradeContent("11.6-更新内容&&\r\n① 优化鼠标操作体验&&\r\n② 优化电源管理模块&&\r\n③ 修复了多个Bug");
            currentFirmware.setUpgradeLog("11.6-更新内容&&\r\n① 优化鼠标操作体验&&\r\n② 优化电源管理模块&&\r\n③ 修复了多个Bug");
            currentFirmware.setFirmwareNum("11");
            currentFirmware.setGradId(0);


            ArrayList<FirmwareTipsBean> upgradeTutorial = new ArrayList<>();
            FirmwareTipsBean f = new FirmwareTipsBean();
            f.setContent("升级前保持网络、蓝牙、定位服务正常开启");
            f.setImage("");
            upgradeTutorial.add(f);

            FirmwareTipsBean f1 = new FirmwareTipsBean();
            f1.setContent("通过蓝牙连接键盘和Android设备");
            f1.setImage("");
            upgradeTutorial.add(f1);

            FirmwareTipsBean f2 = new FirmwareTipsBean();
            f2.setContent("点击【开始升级】，耐心等待更新完成&&（期间不要操作键盘和Android设备。若出现多次升级失败，建议换另一个品牌的Android设备再试）");
            f2.setImage("");
            upgradeTutorial.add(f2);

            currentFirmware.setUpgradeTutorial(upgradeTutorial);
            if (currentFirmware != null) {
                // Bluetooth-only layout: the progress strip, the USB line and icon, the USB panel,
                // its next button and the back text are hidden, and the Bluetooth step is drawn as
                // current.
                showBlueTutorial(true);
                switchPanel(true);
                progressLayout.setVisibility(View.GONE);
                usbLine.setVisibility(View.GONE);
                usbIcon.setVisibility(View.GONE);
                blueLine.setBackgroundColor(getResources().getColor(R.color.main_primary_red));
                blueIcon.setBackground(getResources().getDrawable(R.drawable.bg_circle_reds_30));
                usbScroll.setVisibility(View.GONE);
                blueScroll.setVisibility(View.VISIBLE);
                usbNextButton.setVisibility(View.GONE);
                updateBackText.setVisibility(View.GONE);
            }
        } else {
            //一般情况下
            int dfuStatus = DefaultPrefs.getInstance().getInt("dfu", 1);
            int mBoardNumber = 0;
            int mFirmwareVersion = 0;

            //  边蓝模式
            if (!TextUtils.isEmpty(GattManager.boardNumber) && dfuMode == 0) {
                mBoardNumber = Integer.valueOf(GattManager.boardNumber, 16);
            }
            if (!TextUtils.isEmpty(GattManager.firmwareVersion) && dfuMode == 0) {
                mFirmwareVersion = Integer.valueOf(GattManager.firmwareVersion, 16);
            }

            //  root 模式
            if (dfuMode == 1 && BluetoothDeviceUtils.isK1Dir()) {
                if (!TextUtils.isEmpty(GattManager.firmwareVersion)) {
                    mFirmwareVersion = Integer.valueOf(GattManager.firmwareVersion, 16);
                }
                if (!TextUtils.isEmpty(GattManager.boardNumber)) {
                    mBoardNumber = Integer.valueOf(GattManager.boardNumber, 16);
                }
            }

            // The server gets the device id, handler type, board number, firmware version, update
            // status and app version code, in this order.
            ParamBuilder paramBuilder = new ParamBuilder()
                    .addDeviceId()
                    .addParam(handlerType)
                    .addIntParam(mBoardNumber)
                    .addIntParam(mFirmwareVersion)
                    .addIntParam(dfuStatus)
                    .addVersionCode();
            String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "handleTutorial", paramBuilder);
            RequestBuilder requestBuilder = new RequestBuilder();
            // Cache is off for this request, so every screen open asks the server again.
            requestBuilder
                    .setRequestUrl(url)
                    .setUseCache(false)
                    .build()
                    .execute(new ResponseCallback<PageItem<FirmwareBean>>() {

                @Override
                public void onSuccess(PageItem<FirmwareBean> result, boolean fromCache) {
                    // Row 0 is used as the Bluetooth tutorial. A second row, when present, is the
                    // USB tutorial, and the screen starts on the USB panel. Exactly one row gives
                    // the Bluetooth-only layout. No rows change nothing.
                    List<FirmwareBean> rows = result.getData().getRows();
                    if (rows != null && rows.size() > 0) {
                        currentFirmware = result.getData().getRows().get(0);
                        showBlueTutorial(true);
                        if (rows.size() > 1) {
                            progressLayout.setVisibility(View.VISIBLE);
                            usbFirmware = result.getData().getRows().get(1);
                            showUsbTutorial();
                            updateBackText.setVisibility(View.VISIBLE);
                            switchPanel(true);
                        }
                        if (rows.size() == 1) {
                            switchPanel(true);
                            progressLayout.setVisibility(View.GONE);
                            usbLine.setVisibility(View.GONE);
                            usbIcon.setVisibility(View.GONE);
                            blueLine.setBackgroundColor(getResources().getColor(R.color.main_primary_red));
                            blueIcon.setBackground(getResources().getDrawable(R.drawable.bg_circle_reds_30));
                            usbScroll.setVisibility(View.GONE);
                            blueScroll.setVisibility(View.VISIBLE);
                            usbNextButton.setVisibility(View.GONE);
                            updateBackText.setVisibility(View.GONE);
                        }
                    }
                }

                // On failure the layout stays as inflated and no tips are drawn.
                @Override
                public void onFailed(PageItem<FirmwareBean> errResult) {
                }
            });
        }

    }

    /**
     * currentFirmware feeds the Bluetooth tips and the tips dialog. usbFirmware feeds the USB
     * tips. Both are set from the tutorial rows, or locally for firmware 5.
     */
    private FirmwareBean currentFirmware;
    private FirmwareBean usbFirmware;

    @SuppressLint("SetTextI18n")
    private void showBlueTutorial(boolean showTop) {
        //升级开始，则需要屏蔽另一个方式的和
        if (updateStarted) {
            return;
        }
        // When there is no firmware entry or its tutorial is empty, nothing is drawn.
        List<FirmwareTipsBean> tips = new ArrayList<>();
        if (currentFirmware != null) {
            tips = currentFirmware.getUpgradeTutorial();
        }
        if (tips != null && tips.size() > 0) {
            // true clears the container first so the tips are rebuilt from scratch. With false the
            // new tip views are added after those already there.
            if (showTop) {
                blueTipsContainer.removeAllViews();
                blueTipsContainer.setVisibility(View.VISIBLE);
            }
            // Tip views are numbered from 1. Step 1 gets a location status with a settings button,
            // step 2 a connection status with a Bluetooth pairing button. A step 3 may get an
            // extra step inserted before it.
            for (int i = 0; i < tips.size(); i++) {
                TipsImgView2 tipsImgView2 = new TipsImgView2(ZApplication.getAppContext(), i + 1, tips.get(i));
                // This block only decorates step 2. The view is added below in the else branch,
                // with the same top margin as the other later steps.
                if (i == 1) {
                    tipsImgView2.connectImage.setVisibility(View.VISIBLE);
                    tipsImgView2.connectText.setVisibility(View.VISIBLE);
                    if (BluetoothDeviceUtils.isSpecialDeviceConnected()) {
                        tipsImgView2.connectImage.setImageResource(R.mipmap.tips_ok);
                        tipsImgView2.connectText.setText(R.string.device_conned);
                    } else {
                        tipsImgView2.connectImage.setImageResource(R.mipmap.tips_error);
                        tipsImgView2.connectText.setText(R.string.handle_not_connect);
                    }
                    tipsImgView2.okButton.setText(R.string.bluetooth_pair);
                    tipsImgView2.okButton.setVisibility(View.VISIBLE);
                    tipsImgView2.okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(intent);
                        }
                    });
                }
                // Step 1 is added with no margin so it sits at the top of the container. Every
                // later step gets a px42 top margin.
                if (i == 0) {
                    tipsImgView2.connectImage.setVisibility(View.VISIBLE);
                    tipsImgView2.connectText.setVisibility(View.VISIBLE);
                    if (isLocationEnabled(ZApplication.getAppContext())) {
                        tipsImgView2.connectImage.setImageResource(R.mipmap.tips_ok);
                        tipsImgView2.connectText.setText(R.string.located);
                    } else {
                        tipsImgView2.connectImage.setImageResource(R.mipmap.tips_error);
                        tipsImgView2.connectText.setText(R.string.not_locate);
                    }
                    tipsImgView2.okButton.setVisibility(View.VISIBLE);
                    tipsImgView2.okButton.setText(R.string.go_locate);
                    tipsImgView2.okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openLocationSettings();
                        }
                    });
                    blueTipsContainer.addView(tipsImgView2);
                } else {


                    // 特殊处理，在第三步前插入一个额外的提示步骤
                    if (i == 2 && currentVersionText.getText().toString().contains("5.") && !"e1".equals(handlerType) && !"ea".equals(handlerType) && !"e2".equals(handlerType)) {
                        TipsImgView2 extraTips = new TipsImgView2(ZApplication.getAppContext(), 3, tips.get(i));
                        extraTips.contentText.setText(R.string.type_c);
                        extraTips.imageView.setVisibility(View.VISIBLE);
                        extraTips.imageView.setImageResource(R.mipmap.keyboard_battry);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.px42), 0, 0);
                        blueTipsContainer.addView(extraTips, lp);
                        tipsImgView2.numText.setText("4");
                    }


                    // 步骤之间留出间距
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.px42), 0, 0);
                    blueTipsContainer.addView(tipsImgView2, lp);
                }
            }
        }
    }

    /**
     * Always clears the container, then adds each USB tip with a px42 top margin and numbers from
     * 1.
     */
    private void showUsbTutorial() {
        List<FirmwareTipsBean> tips = new ArrayList<>();
        if (usbFirmware != null) {
            tips = usbFirmware.getUpgradeTutorial();
        }
        if (tips != null && tips.size() > 0) {
            usbTipsContainer.removeAllViews();
            usbTipsContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < tips.size(); i++) {
                TipsImgView tipsImgView = new TipsImgView(ZApplication.getAppContext(), i + 1, tips.get(i));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.px42), 0, 0);
                usbTipsContainer.addView(tipsImgView, lp);
            }
        }
    }

    /**
     * 是否显示USB模式的按钮
     */
    private void setUsbButtonVisible(boolean showTop) {
        // Has an effect only in E1 dir mode. In every other mode the USB-mode button keeps its
        // current visibility.
        if (!BluetoothDeviceUtils.isE1DirMode()) {
            return;
        }
        //非根模式下，显示跟模式固件 版本比当前实际固件版本需要大
        int match = !TextUtils.isEmpty(GattManager.boardNumber) ? Integer.parseInt(GattManager.boardNumber, 16) : 0;
        int next = !TextUtils.isEmpty(AppState.userNickname) ? Integer.parseInt(AppState.userNickname, 16) : 0;
        if (next > match) {
            updateUsbButton.setVisibility(showTop ? View.VISIBLE : View.GONE);
            if (showTop) {
                // With the USB button shown, the next button is placed below it and restyled as
                // plain red text without a background, so the USB button becomes the main action.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) usbNextButton.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.addRule(RelativeLayout.BELOW, updateUsbButton.getId());
                lp.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.px20), 0, 0);
                usbNextButton.setLayoutParams(lp);
                usbNextButton.setBackground(null);
                usbNextButton.setTextColor(getResources().getColor(R.color.main_primary_red));
                usbNextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px39));
            }
        } else {
            updateUsbButton.setVisibility(View.GONE);
        }
    }


    private void reportUpgradeStatus(String status) {
        // Nothing is sent unless both the serial number and the last firmware version are known.
        if (!TextUtils.isEmpty(GattManager.serialNumber) && !TextUtils.isEmpty(GattManager.lastFirmwareVersion)) {
            //5=11  版本
            String sn = GattManager.serialNumber;
            // For last firmware version "05" or "5", AppState.batteryLevel is overwritten with
            // "11" before it is sent.
            if (GattManager.lastFirmwareVersion.equals("05") || GattManager.lastFirmwareVersion.equals("5")) {
                AppState.batteryLevel = "11";
            }
            // Local label chosen from handlerType. An unknown type sends an empty label. It hides
            // the deviceName field inside this method.
            String deviceName = "";
            if ("k1".equals(handlerType)) {
                deviceName = "ACME K1";
            } else if ("e1".equals(handlerType)) {
                deviceName = "ACME E1";
            } else if ("ea".equals(handlerType)) {
                deviceName = "ACME EA";
            } else if ("e2".equals(handlerType)) {
                deviceName = "ACME E2";
            }

            // The last firmware version is sent as a hex-parsed number, "0B" as 11. status is "1"
            // from the completion task and "2" from the abort and error paths.
            ParamBuilder paramBuilder = new ParamBuilder()
                    .addDeviceId()
                    .addParam(sn)
                    .addAppInfo()
                    .addParam(DeviceInfo2.getModel())
                    .addParam(DeviceInfo2.getVersionCode(ZApplication.getAppContext()))
                    .addParam(DeviceInfo2.getReleaseVersion())
                    .addIntParam(Integer.parseInt(GattManager.lastFirmwareVersion, 16))
                    .addParam(AppState.batteryLevel)
                    .addParam(status)
                    .addParam("")
                    .addParam(deviceName)
                    .addParam(DeviceInfo2.getBluetoothName());
            String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "handleUpgradeStat", paramBuilder);
            RequestBuilder requestBuilder = new RequestBuilder();
            // The result is ignored, since all callbacks are empty. The request runs under the tag
            // "handleUpgradeStat".
            requestBuilder
                    .setRequestUrl(url)
                    .setCacheKey(ApiUrlBuilder.buildCacheKey("handleUpgradeStat", url))
                    .setUseCache(false)
                    .setRequestUrl(url)
                    .build()
                    .executeWithTag(new ResponseCallback<ResultItem>() {
                @Override
                public void onErrorCode(int errCode) {
                    super.onErrorCode(errCode);
                }

                @Override
                public void onEmptyData() {
                    super.onEmptyData();
                }

                @Override
                public void onSuccess(ResultItem result, boolean fromCache) {

                }

                @Override
                public void onFailed(ResultItem errResult) {

                }
            }, "handleUpgradeStat");
        }
    }

    public void reportGradNum() {
        // Sends the stored "handlegradid", 0 when missing, with the constant 2. Called each time a
        // firmware file is ready or downloaded, and the network is always used.
        int mGradId = DefaultPrefs.getInstance().getInt("handlegradid", 0);
        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId()
                .addIntParam(mGradId)
                .addIntParam(2);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "updateGradNum", paramBuilder);
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.buildCacheKey("updateGradNum", ""))
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<ResultItem>() {
            @Override
            public void onSuccess(ResultItem result, boolean fromCache) {
            }

            @Override
            public void onFailed(ResultItem errResult) {
            }
        }, "updateGradNum");
    }

    //获取当前定位服务是否开启
    public static final boolean isLocationEnabled(Context context) {
        // True when either the network or the GPS provider is enabled. The first tip shows this
        // status.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        final boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return network || gps;
    }

    @Override
    public void onInputDeviceAdded(int i) {
        // A newly added input device may be the target device, so the version info is fetched
        // again before the tips are redrawn.
        refreshFirmwareInfo(handlerType);
        // When the Bluetooth panel is visible the tips are rebuilt from scratch. Otherwise they
        // are added without clearing.
        if (blueScroll != null && blueScroll.getVisibility() == View.VISIBLE) {
            showBlueTutorial(true);
        } else {
            showBlueTutorial(false);
        }
    }

    @Override
    public void onInputDeviceRemoved(int i) {
        if (blueScroll != null && blueScroll.getVisibility() == View.VISIBLE) {
            showBlueTutorial(true);
        } else {
            showBlueTutorial(false);
        }
    }

    @Override
    public void onInputDeviceChanged(int i) {
        if (blueScroll != null && blueScroll.getVisibility() == View.VISIBLE) {
            showBlueTutorial(true);
        } else {
            showBlueTutorial(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            // Back from location settings, the tips are redrawn so step 1 shows the new location
            // status.
            case 109:
                showBlueTutorial(true);
                break;
            default:
                break;
        }
    }

    public void refreshFirmwareInfo(String handlerType) {
        // Sends the same parameters as loadFirmwareTutorial, but only to update the version text
        // and USB title.
        int dfuStatus = DefaultPrefs.getInstance().getInt("dfu", 1);
        int mFirmwareVersion = 0;
        int mBoardNumber = 0;
        if (!TextUtils.isEmpty(GattManager.firmwareVersion) && dfuMode == 0) {
            mFirmwareVersion = Integer.valueOf(GattManager.firmwareVersion, 16);
        }
        if (!TextUtils.isEmpty(GattManager.boardNumber) && dfuMode == 0) {
            mBoardNumber = Integer.valueOf(GattManager.boardNumber, 16);
        }

        if (dfuMode == 1 && BluetoothDeviceUtils.isK1Dir()) {
            //版本 从根模式读取
            if (!TextUtils.isEmpty(GattManager.firmwareVersion)) {
                mFirmwareVersion = Integer.valueOf(GattManager.firmwareVersion, 16);
            }
            if (!TextUtils.isEmpty(GattManager.boardNumber)) {
                mBoardNumber = Integer.valueOf(GattManager.boardNumber, 16);
            }
        }


        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(handlerType)
                .addIntParam(mBoardNumber)
                .addIntParam(mFirmwareVersion)
                .addIntParam(dfuStatus)
                .addVersionCode();
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "handleTutorial", paramBuilder);
        RequestBuilder requestBuilder = new RequestBuilder();
        // Uses the cache with a fixed "handleTutorial" key but forces a network call.
        requestBuilder
                .setRequestUrl(url)
                .setUseCache(true)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.buildCacheKey("handleTutorial", ""))
                .build()
                .execute(new ResponseCallback<PageItem<FirmwareBean>>() {

            @Override
            public void onSuccess(PageItem<FirmwareBean> result, boolean fromCache) {
                // Any exception thrown while reading the rows, such as a null list or a non-hex
                // board number, is printed and the labels stay as they were.
                try {
                    List<FirmwareBean> rows = result.getData().getRows();
                    if ("k1".equals(handlerType)) {
                        // For k1 a missing board number is set to "06" in GattManager itself, so
                        // later reads of it see that value too.
                        if (TextUtils.isEmpty(GattManager.boardNumber)) {
                            GattManager.boardNumber = "06";
                        }
                        if (rows != null) {
                            // One row: the new version is the row's firmware number, a dot, and
                            // the board number read as hex. "12" with board "06" gives "12.6".
                            // Firmware 5 always shows "11.6". Row counts other than one or two
                            // leave the labels unchanged.
                            if (rows.size() == 1) {
                                if (!TextUtils.isEmpty(rows.get(0).getFirmwareNum())) {
                                    usbTitleText.setText(R.string.usb_latest);
                                    if ("5".equals(GattManager.firmwareVersion) || "05".equals(GattManager.firmwareVersion)) {
                                        newVersionText.setText("11." + "6");
                                    } else {
                                        newVersionText.setText(rows.get(0).getFirmwareNum() + "." + Integer.valueOf(GattManager.boardNumber, 16));
                                    }
                                }
                            } else if (rows.size() == 2) {
                                if (!TextUtils.isEmpty(rows.get(0).getFirmwareNum()) && !TextUtils.isEmpty(rows.get(1).getUsbFirmwareNum())) {
                                    usbTitleText.setText(R.string.usb_dfu);
                                    if ("5".equals(GattManager.firmwareVersion) || "05".equals(GattManager.firmwareVersion)) {
                                        newVersionText.setText("11" + "." + "6");
                                    } else {
                                        newVersionText.setText(rows.get(0).getFirmwareNum() + "." + rows.get(1).getUsbFirmwareNum());
                                    }
                                }
                            }
                        }
                    } else if ("e1".equals(handlerType) || "ea".equals(handlerType) || "e2".equals(handlerType)) {
                        // For e1, ea and e2 the same one-row and two-row rules apply, without the
                        // firmware 5 special case or the board number default.
                        if (rows.size() == 1) {
                            if (!TextUtils.isEmpty(rows.get(0).getFirmwareNum())) {
                                usbTitleText.setText(R.string.usb_latest);
                                newVersionText.setText(rows.get(0).getFirmwareNum() + "." + Integer.valueOf(GattManager.boardNumber, 16));
                            }
                        } else if (rows.size() == 2) {
                            if (!TextUtils.isEmpty(rows.get(0).getFirmwareNum()) && !TextUtils.isEmpty(rows.get(1).getUsbFirmwareNum())) {
                                usbTitleText.setText(R.string.usb_dfu);
                                newVersionText.setText(rows.get(0).getFirmwareNum() + "." + rows.get(1).getUsbFirmwareNum());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(PageItem<FirmwareBean> errResult) {


            }
        });
    }

    /**
     * Registered in setupDfuState and unregistered in onDestroy. Each stage of the transfer
     * updates the status text in turn.
     */
    private final DfuProgressListener dfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            statusText.setText(getString(R.string.connecting));
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            statusText.setText(getString(R.string.preparing));
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            statusText.setText(R.string.introduce_load);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            // The dialog is created on the first progress event if none exists yet, so progress is
            // shown even when the delayed start found the screen paused.
            if (progressDialog != null) {
                progressDialog.setProgress(percent);
            } else {
                //升级一开始就应该显示这个，
                showProgress();
                progressDialog.setProgress(percent);
            }


            // Multi-part zips show which part is sending, for example part 1 of 2. A single part
            // shows the plain uploading text.
            if (partsTotal > 1) {
                statusText.setText(getString(R.string.dfu_status_uploading_part, currentPart, partsTotal));
            } else {
                statusText.setText(getString(R.string.dfu_status_uploading));
            }

        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            statusText.setText(R.string.check_valid);
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            statusText.setText(R.string.disconn_ing);
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            // Writes dfu = 0 at once, so the next tutorial or firmware request tells the server
            // the update finished.
            DefaultPrefs.getInstance().putInt("dfu", 0);//成功
            // Runs 20000 ms after completion. It reports status "1", shows the finished text and,
            // when resumed, fills the dialog to 100 before closing it and showing the success
            // dialog. When paused it sets dfuCompleted for onResume.
            final Runnable errorTask = new Runnable() {
                @Override
                public void run() {
                    reportUpgradeStatus("1");
                    statusText.setText(R.string.dfu_update_success);
                    updateButton.setText(R.string.update_finish);
                    if (resumed) {
                        if (progressDialog != null) {
                            progressDialog.setProgressText(100);
                        }
                        dismissProgress();
                        showSuccessDialog();
                    } else {
                        dfuCompleted = true;
                    }
                    // Clearing the device fields lets the next scan accept a new match.
                    deviceFound = false;
                    bluetoothDevice = null;
                    deviceName = null;
                }
            };

            // The service is stopped at 20600 ms, 600 ms after the completion task. onDestroy
            // removes both tasks if the screen closes before then.
            handler.postDelayed(errorTask, 20000);
            // stop the DFU service shortly after the completion task has run
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopService(new Intent(KeyBoradDFUActivity.this, DfuService.class));
                }
            }, 20600);
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            // Resets the stored status and device fields at once so a new attempt can scan. The
            // report and button reset follow 200 ms later on a new Handler, which onDestroy does
            // not clear.
            DefaultPrefs.getInstance().putInt("dfu", 1);
            deviceFound = false;
            bluetoothDevice = null;
            deviceName = null;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportUpgradeStatus("2");
                    statusText.setText(R.string.duf_update_error);
                    updateButton.setText(R.string.begin_update);
                    updateButton.setEnabled(true);
                }
            }, 200);
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            // Marks the update as not done and deletes the zip that was used. It reports status
            // "2", resets the button to the retry text and clears the device fields so the next
            // scan can match again.
            DefaultPrefs.getInstance().putInt("dfu", 1);
            if (dfuFile != null) {
                FileUtils.deleteFile(dfuFile.getPath());
            }
            reportUpgradeStatus("2");
            deviceFound = false;
            final String text = getString(R.string.redo_from_3).replaceAll("\\s", "\n");
            statusText.setText(text);
            updateButton.setEnabled(true);
            updateButton.setText(R.string.redo_update);
            bluetoothDevice = null;
            deviceName = null;
            // The service is stopped at once here, unlike the delayed stop after completion.
            stopService(new Intent(KeyBoradDFUActivity.this, DfuService.class));
            // When paused, the library's message is kept in dfuError so that onResume dismisses
            // the progress dialog later.
            if (resumed) {
                dismissProgress();
            } else {
                // save the error here, in onResume it will be shown
                dfuError = message;
            }
        }
    };
}
