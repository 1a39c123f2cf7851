/*
 * Guides the user through tutorial pages fetched from the server, then runs an over-the-air
 * firmware update of a Bluetooth LE device chosen by the updateType extra of the launching intent.
 * Pressing the update button on the last page checks Bluetooth, gets a firmware zip through
 * FirmwareManager and checks its extension. It then scans for a matching device for up to 10 s
 * and, after a 2 s pause, hands the device and zip to DfuService through DfuServiceInitiator. DFU
 * progress comes back through a registered listener that updates the status text and the progress
 * dialog. Outcomes that arrive while the activity is paused are parked in flags that onResume
 * replays, and each outcome is reported to the server.
 */
package com.dortabex.center.ui.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dortabex.center.ui.fragment.DfuCancelDialog;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.service.DfuService;
import com.dortabex.center.ui.widget.CircleIndicator;
import com.dortabex.center.ui.widget.TipsImgView;
import com.dortabex.center.ui.widget.dialog.BluetoothUnpairDialog;
import com.dortabex.center.ui.widget.dialog.FirmwareTipsDialog;
import com.dortabex.center.ui.widget.dialog.GuideDialog;
import com.dortabex.center.ui.widget.dialog.ProgressDialogFragment;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils2;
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
 * Drives the whole update screen; as a DfuCancelListener it receives onCancel when the user
 * confirms the dialog that cancelDfu shows.
 */
public class W1DFUActivity extends BaseFragmentActivity implements View.OnClickListener, DfuCancelDialog.DfuCancelListener {

    /**
     * True between startScan and stopScan; it keeps stopScan from stopping an idle scanner and
     * lets the 10 s timeout know whether the scan is still running.
     */
    private boolean isScanning = false;
    /**
     * Shared by the scan timeout, the 2 s device-found delay and the post-completion runnables, so
     * clearing its callbacks cancels all of them at once.
     */
    private final Handler mainHandler = new Handler();

    private ParcelUuid serviceUuid;

    private String zipFileName;
    private TextView titleText;
    private File downloadedFile;
    /**
     * True when the intent's dfuMode is 0 or missing; when true, onBatchScanResults skips the
     * per-type name switch and accepts the first device that passes the base name check.
     */
    private boolean useNameFilter;
    private ProgressDialogFragment progressDialog;
    /**
     * First row of the tutorial response; it stays null until loadTutorial succeeds, and
     * FirmwareTipsDialog receives whatever value it holds at click time.
     */
    private FirmwareBean firmware;
    private ViewPager viewPager;
    private List<View> pageViews = new ArrayList<>();
    private CircleIndicator indicator;
    private LinearLayout nextLayout;
    private LinearLayout backLayout;
    private LinearLayout topLayout;
    private ImageView tipsIcon;
    private Button locationOkButton;
    private LinearLayout locationLayout;
    private ImageView locationIcon;

    private TextView statusText;
    private Button updateButton;
    /**
     * Device chosen by onDeviceFound and passed to DfuServiceInitiator; it is cleared after
     * completion, abort or error so that a retry scans again.
     */
    private BluetoothDevice targetDevice;
    private String targetDeviceName;
    private String zipFilePath;
    /**
     * Set by isValidZipFile from the downloaded file and passed to DfuServiceInitiator.setZip.
     */
    private Uri zipFileUri;
    private String initFilePath;
    private Uri initFileUri;
    private int fileType;
    private int fileTypeTmp;
    private TutorialPagerAdapter pagerAdapter;
    private TextView firmwareVersionText;
    /**
     * Latch that lets only the first matching scan result start an update; it is reset on
     * completion, abort and error.
     */
    private boolean deviceFound;
    private String updateType;
    private GuideDialog updateSuccessDialog;
    /**
     * True between onResume and onPause; callbacks use it to decide whether to change dialogs now
     * or to defer the change to onResume.
     */
    private boolean isResumed;
    /**
     * Set when the DFU finishes while paused; onResume then dismisses the progress dialog and
     * shows the success flow.
     */
    private boolean dfuCompleted;
    /**
     * Set when a device is found while paused, so the pairing tips dialog is shown on the next
     * resume instead.
     */
    private boolean pendingTipsOnResume;

    /**
     * Non-null when a download or DFU failed while paused; onResume only checks it for null to
     * dismiss the progress dialog, then clears it.
     */
    private String dfuError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the intent is read, so a device without BLE support is rejected and a
        // disabled adapter triggers the enable prompt first.
        initBluetooth();
        initViews();
        Intent intent = getIntent();
        // The extra key itself is a string resource; an empty or missing value finishes the
        // activity on the next lines.
        updateType = intent.getStringExtra(getString(R.string.handler_type));
        // A missing dfuMode extra defaults to 0, which turns useNameFilter on.
        useNameFilter = intent.getIntExtra("dfuMode", 0) == 0;
        if (TextUtils.isEmpty(updateType)) {
            finish();
            return;
        }
        // Maps each update type to a bundled zip name and a title; 2585N2 sets only the title, and
        // a type with no branch keeps the layout's default title.
        if ("w1".equals(updateType)) {
            zipFileName = "local_dfu_w1.zip";
            titleText.setText(R.string.w1_dfu_update);
        } else if ("newbdn3".equals(updateType)) {
            zipFileName = "local_dfu_new_bn3.zip";
            titleText.setText(R.string.new_bn3_dfu_update);
        } else if ("2585N2".equals(updateType)) {
            titleText.setText(R.string.axl2_dfu_update);
        } else if ("2585N2S".equals(updateType)) {
            zipFileName = "local_dfu_axl2S.zip";
            titleText.setText(R.string.axl2S_dfu_update);
        } else if ("lowpowerw1".equals(updateType)) {
            zipFileName = "local_dfu_w1_le.zip";
            titleText.setText(R.string.low_power_w1_dfu_update);
        } else if ("g1".equals(updateType)) {
            zipFileName = "local_dfu_g1.zip";
            titleText.setText("G1\u56fa\u4ef6\u5347\u7ea7");
        } else if ("h1".equals(updateType)) {
            zipFileName = "local_dfu_h1.zip";
            titleText.setText("H1\u56fa\u4ef6\u5347\u7ea7");
        } else if ("t1".equals(updateType)) {
            zipFileName = "local_dfu_t1.zip";
            titleText.setText("T1\u56fa\u4ef6\u5347\u7ea7");
        } else if ("bd3s".equals(updateType)) {
            zipFileName = "local_dfu_bd3s.zip";
            titleText.setText("\u8759\u87603S\u56fa\u4ef6\u5347\u7ea7");
        } else if ("bd3s".equals(updateType)) {
            zipFileName = "local_dfu_bat3s.zip";
            titleText.setText("\u8759\u87603S\u56fa\u4ef6\u5347\u7ea7");
        }
        // Must run after useNameFilter is set, because loadTutorial uses it to decide whether to
        // send the current firmware version.
        loadTutorial(updateType);
        // Also registers the DFU progress listener, so this call must precede any DFU start.
        restoreDfuState(savedInstanceState);
    }

    /**
     * The enable request only shows the system prompt; startUpdate checks the adapter again before
     * each attempt.
     */
    private void initBluetooth() {
        // 检查是否支持BLE
        checkBleFeature();
        if (!isBluetoothEnabled()) {
            this.requestBluetoothEnable();
        }
    }

    /**
     * Request code 103 is matched in onRequestPermissionsResult, which only shows a toast on
     * denial; startScan has to be triggered again after the grant.
     */
    private void requestLocationPermission() {
        PermissionRequester.PermissionRequest[] permissions = {
                new PermissionRequester.PermissionRequest(StringHelper.getStringRes(R.string.location_permission), Manifest.permission.ACCESS_COARSE_LOCATION,
                        StringHelper.getStringRes(R.string.location_permission_explain2), 103, false, true, true)
        };
        PermissionRequester requester = new PermissionRequester(this, permissions);
        requester.request();
    }

    /**
     * Besides restoring the fields saved by onSaveInstanceState, this initialises FirmwareManager,
     * asks for storage access when it is needed, and registers the progress listener that
     * onDestroy unregisters.
     */
    private void restoreDfuState(Bundle savedInstanceState) {
        FirmwareManager.getInstance().init(this);


        // 需要储存空间权限时: 已授权就创建文件管理目录, 否则申请权限
        if (StorageUtils.isPermissionNeeded(this)) {
            // Directories are created right away when storage access is already granted; otherwise
            // they are created on a grant under request code 25.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                StorageUtils.initDirectories(this);
            } else {
                PermissionRequester.PermissionRequest[] extStroagePermission = {
                        new PermissionRequester.PermissionRequest(StringHelper.getStringRes(R.string.storage_space), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                StringHelper.getStringRes(R.string.read_storage_space), 25, false, true, true)
                };
                PermissionRequester requester = new PermissionRequester(this, extStroagePermission);
                requester.request();
            }
        }

        // TYPE_AUTO is the default, and a saved bundle overrides it on the next lines.
        fileType = DfuService.TYPE_AUTO;

        // restore saved state
        if (savedInstanceState != null) {
            // Each key here matches one written in onSaveInstanceState; keys that are absent fall
            // back to TYPE_AUTO, null or false.
            fileType = savedInstanceState.getInt("file_type", DfuService.TYPE_AUTO);
            fileTypeTmp = savedInstanceState.getInt("file_type_tmp", DfuService.TYPE_AUTO);
            zipFilePath = savedInstanceState.getString("file_path");
            zipFileUri = savedInstanceState.getParcelable("file_stream");
            initFilePath = savedInstanceState.getString("init_file_path");
            initFileUri = savedInstanceState.getParcelable("init_file_stream");
            targetDevice = savedInstanceState.getParcelable("device");
            dfuCompleted = savedInstanceState.getBoolean("dfu_completed");
            pendingTipsOnResume = savedInstanceState.getBoolean("pending_tips", false);
            dfuError = savedInstanceState.getString("dfu_error");
        }

        // Register a broadcast receiver that will receive DFU progress states
        DfuServiceListenerHelper.registerProgressListener(this, progressListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 清除屏幕常亮标志
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Remove all delayed not yet started runnables
        mainHandler.removeCallbacksAndMessages(null);
        // stop scanning
        this.stopScan();
        // remove the progress listener
        DfuServiceListenerHelper.unregisterProgressListener(this, progressListener);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // save state
        outState.putInt("file_type", fileType);
        // Saves the same keys that restoreDfuState reads, so a recreated activity keeps the chosen
        // device, the zip and any deferred result.
        outState.putInt("file_type_tmp", fileTypeTmp);
        outState.putString("file_path", zipFilePath);
        outState.putParcelable("file_stream", zipFileUri);
        outState.putString("init_file_path", initFilePath);
        outState.putParcelable("init_file_stream", initFileUri);
        outState.putParcelable("device", targetDevice);
        outState.putBoolean("dfu_completed", dfuCompleted);
        outState.putBoolean("pending_tips", pendingTipsOnResume);
        outState.putString("dfu_error", dfuError);
    }

    /**
     * Only binds the fixed chrome; the update button, status text and version text live inside
     * tutorial pages and are bound later in setupTutorialPages.
     */
    private void initViews() {

        indicator = (CircleIndicator) findView(R.id.indicator);
        viewPager = (ViewPager) findView(R.id.view_pager);
        // findViewAttachOnclick routes the back and next layouts to onClick, where they move the
        // pager by one page.
        backLayout = (LinearLayout) findViewAttachOnclick(R.id.back_layout);
        nextLayout = (LinearLayout) findViewAttachOnclick(R.id.next_layout);
        titleText = (TextView) findViewById(R.id.title);
        locationIcon = (ImageView) findViewById(R.id.ivlocation);

        locationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocationSettings();
            }
        });

        ViewFinder.findViewAttachOnclick(this, R.id.ivBack, this);
        topLayout = (LinearLayout) ViewFinder.findView(this, R.id.rl_top);
        tipsIcon = (ImageView) ViewFinder.findViewAttachOnclick(this, R.id.ivTips, this);

    }

    /**
     * Shows the connected device's firmware version, read as hex and printed in decimal; for
     * example "0A" becomes 10 and is shown as "10.0.0". It hides the text when either the version
     * or the user id is empty, and returns early while the last tutorial page is not yet built.
     */
    private void updateCurrentVersionText() {
        if (firmwareVersionText == null) return;

        if (TextUtils.isEmpty(GattManager.firmwareVersion) || TextUtils.isEmpty(AppState.userIdText)) {
            firmwareVersionText.setVisibility(View.INVISIBLE);
            return;
        }

        if (TextUtils.isEmpty(GattManager.firmwareVersion)) return;

        firmwareVersionText.setVisibility(View.VISIBLE);
        firmwareVersionText.setText(getString(R.string.current_dfu_version) + Integer.valueOf(GattManager.firmwareVersion, 16) + ".0.0");
        // Asks FirmwareManager whether a newer build exists; only the no-update case changes the
        // text, replacing the ".0.0" suffix with the already-latest label.
        FirmwareManager.checkFirmwareVersion(updateType, false, new FirmwareManager.FirmwareCallback() {
            @Override
            public void onNoUpdate() {
                if (!TextUtils.isEmpty(GattManager.firmwareVersion)) {
                    firmwareVersionText.setText(getString(R.string.current_dfu_version) + Integer.valueOf(GattManager.firmwareVersion, 16) + getString(R.string.already_latest));
                }
            }

            @Override
            public void onUpdateAvailable(FirmwareBean bean) {

            }
        });
    }

    /**
     * Otto subscriber; a firmware-number change event re-renders the version text and re-runs the
     * update check.
     */
    @Subscribe
    public void RefushFirNum(FirNumChangeEvent event) {
        if (event != null) {
            updateCurrentVersionText();
        }
    }

    /**
     * Request code 109 is not handled in this activity; refreshLocationUi in onResume picks up any
     * change made in settings.
     */
    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 109);
    }


    /**
     * Scans the names of bonded devices for a marker per type (0 for W1, 1 for BD3NH, 2 for
     * BD3IN); a null or empty list gives false. onClick only passes 0.
     */
    private boolean hasDeviceOfType(int deviceType) {

        List<String> bondDevices = BluetoothDeviceUtils.getBondedDeviceNames();
        if (bondDevices != null && bondDevices.size() > 0) {
            for (String deviceName : bondDevices) {
                if (!TextUtils.isEmpty(deviceName)) {
                    if (deviceName.contains("W1") && deviceType == 0) {
                        return true;
                    } else if (deviceName.contains("BD3NH") && deviceType == 1) {
                        return true;
                    } else if (deviceName.contains("BD3IN") && deviceType == 2) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows the unpair hint; its go-settings listener does nothing here.
     */
    private void showHintDialog(int deviceType) {
        BluetoothUnpairDialog dialog = new BluetoothUnpairDialog(this, deviceType);
        dialog.setOnGoSettingsListener(new BluetoothUnpairDialog.OnGoSettingsListener() {
            @Override
            public void onGoSettings() {
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // click_ok arrives here only from the update button on the last tutorial page, because the
        // first page's click_ok button has its listener replaced to open location settings.
        switch (v.getId()) {
            case R.id.next_layout:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
            case R.id.back_layout:
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
            case R.id.click_ok:
                // Types are tried in order: a special subclass or h1, then w1 with a firmware
                // version above 1 or low-power w1, then newbdn3 and 2585N2S all go through the
                // delayed start. Other cases start immediately unless a bonded W1 is found. For
                // example, w1 with version "2" parses to 2 and is delayed, while "1" falls through
                // to the bonded-device check.
                if (BluetoothDeviceUtils.isSpecialSubClass() || "h1".equals(updateType)) {
                    prepareAndStartUpdate();
                    break;
                }

                if (("w1".equals(updateType) && !TextUtils.isEmpty(GattManager.firmwareVersion) && Integer.valueOf(GattManager.firmwareVersion, 16) > 1) || "lowpowerw1".equals(updateType)) {
                    prepareAndStartUpdate();
                    break;
                }

                if ("newbdn3".equals(updateType) || "2585N2S".equals(updateType)) {
                    prepareAndStartUpdate();
                    break;
                }

                // A bonded W1 stops the update and shows the unpair hint instead.
                if (hasDeviceOfType(0)) {
                    showHintDialog(0);
                    break;
                }

                startUpdate();
                break;
            case R.id.ivBack:
                // While the DFU service runs, back pauses and asks for confirmation instead of
                // leaving.
                if (isDfuServiceRunning()) {
                    cancelDfu();
                } else {
                    finish();
                }

                break;
            case R.id.ivTips:
                FirmwareTipsDialog dialog = new FirmwareTipsDialog(this, firmware);
                dialog.show();
                break;
            default:
                break;
        }
    }


    /**
     * When useNameFilter is on, a keyboard command is sent to the connected device first;
     * startUpdate then runs 1000 ms later on the application's delayed runner.
     */
    private void prepareAndStartUpdate() {
        if (useNameFilter) {
            GattManager.getInstance().sendKeyboardDirect();
        }
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                startUpdate();
            }
        }, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it cancels a running DFU or finishes the activity, the same as
        // the on-screen back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDfuServiceRunning()) {
                cancelDfu();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void onUpdateFinished() {
        showUpdateSuccessDialog();
    }

    /**
     * The first call for a type other than g1 builds a GuideDialog whose finish sets result 102
     * and closes the activity. g1 sets result 102 and closes immediately, and h1 reaches that
     * branch only on a later call, once the dialog already exists. Exceptions from dialog handling
     * are printed and swallowed.
     */
    private void showUpdateSuccessDialog() {

        try {
            ToastUtils.showReplacingToast(getString(R.string.update_success));
            if (updateSuccessDialog == null && !"g1".equals(updateType)) {
                updateSuccessDialog = new GuideDialog(this, updateType, 1);
                updateSuccessDialog.setOnGuideFinishListener(new GuideDialog.OnGuideFinishListener() {
                    @Override
                    public void onFinish(String type) {
                        setResult(102);
                        finish();
                    }
                });
            } else if ("g1".equals(updateType) || "h1".equals(updateType)) {
                setResult(102);
                finish();
            }
            // The dialog is built once and reused, so a repeated success only shows it again.
            if (updateSuccessDialog != null) {
                updateSuccessDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays what happened while paused, in order: pending pairing tips first, then success
     * handling, then dismissal after an error. Both deferred flags are then cleared so they fire
     * only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (updateButton != null)
            updateButton.setVisibility(View.VISIBLE);
        isResumed = true;
        if (pendingTipsOnResume) {
            pendingTipsOnResume = false;
            showPairingTipsDialog();
        }
        if (dfuCompleted) {
            dismissProgressDialog();
            onUpdateFinished();
        }
        if (dfuError != null) dismissProgressDialog();
        if (dfuCompleted || dfuError != null) {
            dfuCompleted = false;
            dfuError = null;
        }

        // Re-checks the location providers, since the user may come back from the location
        // settings screen.
        refreshLocationUi();
    }

    /**
     * Returns early until the first tutorial page has bound the location views. With location on,
     * the go-locate button is hidden and the ready layout shown; otherwise the reverse.
     */
    private void refreshLocationUi() {
        if (locationOkButton == null || locationLayout == null) return;
        Context context = ZApplication.getAppContext();
        boolean isEnabled = isLocationEnabled(context);
        if (isEnabled) {
            locationOkButton.setVisibility(View.GONE);
            locationLayout.setVisibility(View.VISIBLE);
        } else {
            locationOkButton.setVisibility(View.VISIBLE);
            locationLayout.setVisibility(View.GONE);
        }
    }


    /**
     * True when either the network or the GPS provider is enabled.
     */
    public static final boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (networkProvider || gpsProvider) return true;
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Refreshes the location UI first, since a location grant can change what the first page
        // shows.
        refreshLocationUi();
        switch (requestCode) {
            // Storage request code 25 from restoreDfuState; on a grant the directories are
            // created.
            case 25:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission has been granted. Setup directories structure for the External Storage
                    StorageUtils.initDirectories(this);
                } else {
                    // Permission has been denied, we cannot store files on the external storage
                    Toast.makeText(this, R.string.no_access_to_update, Toast.LENGTH_SHORT).show();
                }
                break;
            // Location request code 103 from requestLocationPermission; a grant does nothing here,
            // so the user presses update again to scan.
            case 103:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {//用户同意
                } else {//用户不同意
                    Toast.makeText(this, R.string.no_access_to_update, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Finishes the activity if the device does not support BLE
     */
    private void checkBleFeature() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Not a BLE device.
            ToastUtils.showReplacingToastRes(R.string.ble_not_supported);
            this.finish();
        }
    }

    @SuppressWarnings("deprecation")
    private boolean isBluetoothEnabled() {
        // A missing adapter counts as disabled.
        final BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }


    private void requestBluetoothEnable() {
        final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The result of this request (code 0) is not handled here; startUpdate re-checks the
        // adapter state on each press.
        this.startActivityForResult(enableIntent, 0);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_w1_dfu;
    }

    /**
     * 扫描蓝牙设备
     */
    private void startScan() {
        // Without coarse location the scan is not started and only the permission request is made.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        } else {
            final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            // Low-latency mode with a 1000 ms report delay makes results arrive in batches through
            // onBatchScanResults, which is why onScanResult is empty.
            final ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(1000)
                    .setUseHardwareBatchingIfSupported(false)
                    .build();
            final List<ScanFilter> filters = new ArrayList<>();
            // Filters on serviceUuid; the scanned names are then narrowed again in the callback.
            filters.add(new ScanFilter.Builder().setServiceUuid(serviceUuid).build());
            scanner.startScan(filters, settings, scanCallback);
            statusText.setText(R.string.begin_scan);
            updateButton.setText(R.string.wait_plz);
            // A new scan clears any stale completion flag.
            dfuCompleted = false;
            isScanning = true;
            // After 10000 ms the scan is stopped if it is still running; when no device was chosen
            // the not-found text is shown with each whitespace turned into a line break, and the
            // button is re-enabled. onDeviceFound cancels this runnable by clearing the handler.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isScanning) {
                        stopScan();
                        if (targetDevice == null && TextUtils.isEmpty(targetDeviceName)) {
                            String str = getString(R.string.device_not_found);
                            String newText = str.replaceAll("\\s", "\n");
                            statusText.setText(newText);
                            updateButton.setText(R.string.begin_update);
                            updateButton.setEnabled(true);
                            dismissProgressDialog();
                        }
                    }
                }
            }, 10000);
        }
    }

    /**
     * 停止扫描
     */
    private void stopScan() {
        // Guarded by isScanning, so stopping twice or without a scan does nothing.
        if (isScanning) {
            final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            scanner.stopScan(scanCallback);
            isScanning = false;
        }
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Do nothing
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Records without a scan record or a name are skipped.
            for (ScanResult res : results) {
                final ScanRecord record = res.getScanRecord();
                if (record == null) continue;
                final String deviceName = record.getDeviceName();
                LogUtils2.logDebug("W1DFUActivity", "onBatchScanResults: " + deviceName);
                if (TextUtils.isEmpty(deviceName)) continue;
                // A name passes only if it contains "OT" and either passes isBetopName or contains
                // "BD3"; for example "BD3NH OT" passes, while a name without "OT" is skipped.
                if ((!BluetoothDeviceUtils.isBetopName(deviceName) && !deviceName.contains("BD3")) || !deviceName.contains("OT"))
                    continue;
                final BluetoothDevice device = res.getDevice();
                if (device == null) continue;

                // 按升级类型过滤设备名
                if (!useNameFilter) {
                    switch (updateType) {
                        case "w1":
                            if (deviceName.contains("W1") && !deviceName.contains("LE")) {
                                onDeviceFound(device, deviceName);
                            }
                            break;
                        case "lowpowerw1":
                            if (deviceName.contains("W1") && deviceName.contains("LE")) {
                                onDeviceFound(device, deviceName);
                            }
                            break;
                        case "newbdn3":
                            if (deviceName.contains("BD3")) {
                                onDeviceFound(device, deviceName);
                            }
                            break;
                        case "2585N2S":
                            if (deviceName.contains("BETOP 2585N2")) {
                                onDeviceFound(device, deviceName);
                            }
                            break;
                        case "t1":
                            if (deviceName.contains("BETOP T1")) {
                                onDeviceFound(device, deviceName);
                            }
                            break;

                        case "g1":
                            if (deviceName.contains("G1")) {
                                onDeviceFound(device, deviceName);
                            }
                            break;
                        default:
                            break;
                    }
                    continue;
                }
                // With useNameFilter on, the first name passing the base check is accepted
                // whatever the update type.
                onDeviceFound(device, deviceName);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
        }
    };

    /**
     * Disables the button and asks FirmwareManager for the firmware of this update type; both the
     * downloaded and the already-present paths end in onFirmwareFileReady.
     */
    public void startFirmwareDownload() {
        updateButton.setEnabled(false);
        FirmwareManager.getInstance().prepareFirmware("", updateType, new FirmwareManager.DownloadCallback() {
            @Override
            public void onPrepare() {
                statusText.setText(R.string.looking_for_duf);
            }

            @Override
            public void onDownloadStart() {
                statusText.setText(R.string.begin_down_dfu);
            }

            @Override
            public void onDownloadComplete(File file) {

                // Reports the download count to the server before scanning continues.
                updateGradeNum();

                statusText.setText(R.string.dfu_down_finish);
                downloadedFile = file;
                onFirmwareFileReady(file);
            }

            @Override
            public void onFileReady(File file) {

                updateGradeNum();

                statusText.setText(R.string.found_latest_dfu);
                downloadedFile = file;
                onFirmwareFileReady(file);
            }

            @Override
            public void onError() {
                // While paused, the error is parked in dfuError so onResume dismisses the dialog
                // later.
                if (isResumed) {
                    dismissProgressDialog();
                } else {
                    dfuError = getString(R.string.fail);
                }
                statusText.setText(R.string.fail_dfu_check_net);
                updateButton.setEnabled(true);
            }

            @Override
            public void onNoFirmware() {
                if (isResumed) {
                    dismissProgressDialog();
                } else {
                    dfuError = getString(R.string.fail);
                }
                statusText.setText(R.string.no_dfu);
                updateButton.setEnabled(true);
            }
        });
    }

    /**
     * A valid zip starts the device scan unless one is already running; an invalid or missing file
     * resets the button to its start state.
     */
    public void onFirmwareFileReady(File file) {
        if (isValidZipFile(file)) {
            if (!isScanning) {
                startScan();
            }
        } else {
            dismissProgressDialog();
            statusText.setText(R.string.error);
            updateButton.setEnabled(true);
            updateButton.setText(R.string.begin_update);
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * getFileExtensionFromUrl returns the extension, not a MIME type; for example "fw.zip" gives
     * "zip", which matches case-insensitively and stores the file's Uri as the side effect. Any
     * other extension, such as "bin", deletes the file and returns false. A missing file returns
     * false without deleting anything.
     */
    public boolean isValidZipFile(File file) {
        if (file == null || !file.exists()) {
            ToastUtils.showReplacingToastRes(R.string.no_dfu_check_net);
            return false;
        }
        String mimeType = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        if (mimeType.matches("(?i)ZIP")) {
            zipFileUri = Uri.fromFile(file);
            return true;
        }

        FileUtils.deleteFile(file.getPath());
        ToastUtils.showReplacingToastRes(R.string.dfu_fomat_error);
        return false;
    }

    /**
     * Called when Start button is pressed.
     */
    public void startUpdate() {
        // Re-checks Bluetooth on each press; when it is off, only the enable prompt is shown.
        if (!isBluetoothEnabled()) {
            requestBluetoothEnable();
            return;
        }

        // Pressing during a running DFU pauses it and asks to cancel instead of starting a second
        // one.
        if (isDfuServiceRunning()) {
            cancelDfu();
        } else {
            startFirmwareDownload();
        }
    }

    /**
     * The dialog fragment is created once and reused, so progress calls and dismissals act on the
     * same instance.
     */
    private void showPairingTipsDialog() {
        if (this.progressDialog == null) {
            this.progressDialog = ProgressDialogFragment.newInstance(false);
        }

        progressDialog.show(getSupportFragmentManager(), "DfuTipsDialog");
    }


    /**
     * Looks for DfuService's class name among the running services reported by ActivityManager.
     */
    private boolean isDfuServiceRunning() {
        final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if (DfuService.class.getName().equals(service.service.getClassName()))
                return true;
        return false;
    }

    /**
     * The transfer is paused first so it halts while DfuCancelDialog asks the user. A confirmed
     * cancel returns through onCancel.
     */
    private void cancelDfu() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        Intent abortAction = new Intent(DfuService.BROADCAST_ACTION);
        abortAction.putExtra(DfuService.EXTRA_ACTION, DfuService.ACTION_PAUSE);
        manager.sendBroadcast(abortAction);

        final DfuCancelDialog fragment = DfuCancelDialog.newInstance();
        fragment.show(getSupportFragmentManager(), "W1DFUActivity");
    }

    /**
     * Only the first call after a reset takes effect. After 2000 ms it shows the tips dialog, or
     * defers it when paused, then clears every pending handler callback, including the 10 s scan
     * timeout, stops the scan and starts the DFU service.
     */
    public void onDeviceFound(BluetoothDevice device, String deviceName) {

        if (deviceFound) return;
        deviceFound = true;
        targetDeviceName = deviceName;
        targetDevice = device;

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isResumed) {
                    showPairingTipsDialog();
                } else {
                    pendingTipsOnResume = true;
                }
                mainHandler.removeCallbacksAndMessages(null);
                statusText.setText(getString(R.string.find_connect_dfu) + targetDeviceName);
                if (isScanning) {
                    stopScan();
                }
                startDfuService();
            }
        }, 2000);
    }


    /**
     * Reads the DFU options from default preferences. Packet receipt notifications default to on
     * only below Android M, and a non-numeric packet count falls back to DEFAULT_PRN_VALUE. The
     * library then runs the transfer in DfuService with the zip chosen earlier.
     */
    private void startDfuService() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean keepBond = preferences.getBoolean("settings_keep_bond", false);
        final boolean forceDfu = preferences.getBoolean("settings_assume_dfu_mode", false);
        final boolean enablePRN = preferences.getBoolean("settings_packet_receipt_notification_enabled", Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
        final String numberOfPacketsString = preferences.getString("settings_number_of_packets", String.valueOf(DfuServiceInitiator.DEFAULT_PRN_VALUE));
        int numberOfPackets = DfuServiceInitiator.DEFAULT_PRN_VALUE;
        try {
            numberOfPackets = Integer.parseInt(numberOfPacketsString);
        } catch (final NumberFormatException e) {
            // do nothing
        }

        final DfuServiceInitiator starter = new DfuServiceInitiator(targetDevice.getAddress())
                .setDeviceName(targetDevice.getName())
                .setKeepBond(keepBond)
                .setForceDfu(forceDfu)
                .setPacketsReceiptNotificationsEnabled(enablePRN)
                .setPacketsReceiptNotificationsValue(numberOfPackets).setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        starter.setZip(zipFileUri, zipFilePath);
        starter.start(this, DfuService.class);
    }

    /**
     * Registered in restoreDfuState; each callback maps a DFU stage to a status text.
     */
    private final DfuProgressListener progressListener = new DfuProgressListenerAdapter() {

        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            statusText.setText(R.string.connecting);
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            statusText.setText(R.string.preparing);
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            statusText.setText(R.string.introduce_load);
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
            // Stores 0 under "dfu"; loadTutorial sends this value with the next tutorial request.
            DefaultPrefs.getInstance().putInt("dfu", 0);
            // The success UI, the report with result "1" and the field reset run 20 s after
            // completion; while paused, only dfuCompleted is set for onResume.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadUpgradeStat("1");
                    statusText.setText(R.string.dfu_update_success);
                    updateButton.setText(R.string.update_finish);
                    if (isResumed) {
                        if (progressDialog != null) {
                            progressDialog.setProgressText(100);
                        }
                        dismissProgressDialog();
                        onUpdateFinished();
                    } else {
                        dfuCompleted = true;
                    }
                    deviceFound = false;
                    targetDevice = null;
                    targetDeviceName = null;
                }
            }, 20 * 1000L);

            // The service is stopped at 20.6 s, 600 ms after the success runnable.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopService(new Intent(W1DFUActivity.this, DfuService.class));
                }
            }, 20600L);
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            // Stores 1 under "dfu", the same value used by errors and cancels.
            DefaultPrefs.getInstance().putInt("dfu", 1);
            // Uses a fresh Handler, so clearing mainHandler does not cancel this reset; it runs
            // 200 ms later and reports result "2".
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadUpgradeStat("2");
                    statusText.setText(R.string.duf_update_error);
                    updateButton.setText(R.string.begin_update);
                    updateButton.setEnabled(true);
                    deviceFound = false;
                    targetDevice = null;
                    targetDeviceName = null;
                }
            }, 200);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent,
                                      final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            // The dialog shows the percentage; a multi-part upload shows its part, such as part 1
            // of 2, when partsTotal is above 1.
            if (progressDialog != null)
                progressDialog.setProgress(percent);
            if (partsTotal > 1) {
                statusText.setText(getString(R.string.dfu_status_uploading_part, currentPart, partsTotal));
            } else {
                statusText.setText(getString(R.string.dfu_status_uploading));
            }
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            // On any error the downloaded zip is deleted, so a retry downloads it again; the
            // failure is reported with "2" and the service is stopped at once.
            DefaultPrefs.getInstance().putInt("dfu", 1);
            if (downloadedFile != null) {

                FileUtils.deleteFile(downloadedFile.getPath());
            }
            uploadUpgradeStat("2");
            deviceFound = false;

            String str = getString(R.string.redo_from_3);
            String newText = str.replaceAll("\\s", "\n");
            statusText.setText(newText);
            updateButton.setEnabled(true);
            updateButton.setText(R.string.redo_update);
            targetDevice = null;
            targetDeviceName = null;

            stopService(new Intent(W1DFUActivity.this, DfuService.class));
            if (isResumed) {
                dismissProgressDialog();
            } else {
                // While paused, the error message is kept so onResume dismisses the dialog.
                dfuError = message;
            }
        }
    };

    @Override
    public void onCancel() {
        DefaultPrefs.getInstance().putInt("dfu", 1);
        updateButton.setEnabled(true);
        updateButton.setText(R.string.begin_update);
        statusText.setText(R.string.update_canceld);
        ToastUtils.showReplacingToastRes(R.string.update_canceld);
    }

    /**
     * Builds the tutorial request from the device id, the type, a fixed 0, the current firmware
     * version in decimal and the stored "dfu" status (default 1). The version is sent only when
     * useNameFilter is on and a version is known; otherwise 0 is sent.
     */
    public void loadTutorial(String type) {

        int dfuStatus = DefaultPrefs.getInstance().getInt("dfu", 1);

        int firvertionnum = 0;
        if (!TextUtils.isEmpty(GattManager.firmwareVersion) && useNameFilter) {
            firvertionnum = Integer.valueOf(GattManager.firmwareVersion, 16);
        }
        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(type)
                .addIntParam(0)
                .addIntParam(firvertionnum)
                .addIntParam(dfuStatus)
                .addVersionCode();


        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "handleTutorial", paramBuilder);
        RequestBuilder requestBuilder = new RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false);

        requestBuilder.build().execute(new ResponseCallback<PageItem<FirmwareBean>>() {
            @Override
            public void onSuccess(PageItem<FirmwareBean> response, boolean fromCache) {
                // Only the first row is used; with no rows no tutorial pages are built. On failure
                // no tutorial pages are built.
                if (response.getData().getRows() != null && !response.getData().getRows().isEmpty()) {
                    firmware = response.getData().getRows().get(0);
                }
                setupTutorialPages();//设置教材
            }

            @Override
            public void onFailed(PageItem<FirmwareBean> response) {

            }
        });
    }

    /**
     * Builds one TipsImgView per tutorial entry and attaches them to the pager. The index branches
     * are else-if, so the first matching index wins: page 0 holds the location controls, page 1
     * the Bluetooth settings button for some types, and the last page the update button, status
     * text and version text. 2585N2 binds none of these views.
     */
    private void setupTutorialPages() {

        List<FirmwareTipsBean> FirmwareTipsBeans = new ArrayList<>();
        if (firmware != null) {
            FirmwareTipsBeans = firmware.getUpgradeTutorial();
        }


        if (FirmwareTipsBeans != null && FirmwareTipsBeans.size() > 0) {
            TipsImgView tipsImgView;
            for (int i = 0; i < FirmwareTipsBeans.size(); i++) {
                tipsImgView = new TipsImgView(ZApplication.getAppContext(), i + 1, FirmwareTipsBeans.get(i));
                if (i == 0 && !"2585N2".equals(updateType)) {
                    locationLayout = (LinearLayout) ViewFinder.findView(tipsImgView, R.id.location_open_layout);
                    // findViewAttachOnclick routes the button to onClick, but the listener set a
                    // few lines below replaces it, so this button opens location settings.
                    locationOkButton = (Button) ViewFinder.findViewAttachOnclick(tipsImgView, R.id.click_ok, W1DFUActivity.this);
                    locationOkButton.setText(R.string.go_locate);
                    locationOkButton.setVisibility(View.VISIBLE);
                    refreshLocationUi();
                    locationOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLocationSettings();
                        }
                    });
                } else if (i == 1 && !"2585N2".equals(updateType) && !"g1".equals(updateType) && !"w1".equals(updateType) && !"newbdn3".equals(updateType) && !"2585N2S".equals(updateType)) {
                    tipsImgView.okButton.setText(R.string.go_cancel_pair);
                    tipsImgView.okButton.setVisibility(View.VISIBLE);
                    tipsImgView.okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(intent);
                        }
                    });

                } else if (i == FirmwareTipsBeans.size() - 1 && !"2585N2".equals(updateType)) {
                    updateButton = (Button) ViewFinder.findViewAttachOnclick(tipsImgView, R.id.click_ok, W1DFUActivity.this);
                    updateButton.setVisibility(View.VISIBLE);
                    statusText = (TextView) ViewFinder.findView(tipsImgView, R.id.tv_status);
                    firmwareVersionText = (TextView) ViewFinder.findView(tipsImgView, R.id.tv_firware);
                    updateButton.setText(R.string.begin_update);
                }
                pageViews.add(tipsImgView);
            }
        }
        if (pageViews != null && pageViews.size() > 0) {
            pagerAdapter = new TutorialPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
            viewPager.setPageMargin(0);
            indicator.setViewPager(viewPager);
            // A single page hides the next control.
            if (pageViews.size() == 1) {
                nextLayout.setVisibility(View.GONE);
                nextLayout.setVisibility(View.GONE);
            }


            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // For 3 pages, position 0 shows next and hides back, position 1 shows both,
                    // and position 2 hides next and shows back.
                    if (position == pageViews.size() - 1) {
                        nextLayout.setVisibility(View.GONE);
                        backLayout.setVisibility(View.VISIBLE);
                    } else {
                        nextLayout.setVisibility(View.VISIBLE);
                        backLayout.setVisibility(View.VISIBLE);
                    }
                    if (position == 0) {
                        backLayout.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            if (viewPager.getCurrentItem() == 0) {
                backLayout.setVisibility(View.GONE);
            }
        }

        // Runs after the last page has bound firmwareVersionText, so the version can now be shown.
        updateCurrentVersionText();
    }


    /**
     * Sends an upgrade report with result "1" for success or "2" for failure. Nothing is sent when
     * the serial number or the previous firmware version is unknown.
     */
    private void uploadUpgradeStat(String result) {

        if (TextUtils.isEmpty(GattManager.serialNumber) || TextUtils.isEmpty(GattManager.lastFirmwareVersion))
            return;

        // Picks a device-type label per update type, with a fallback label for any other type.
        String deviceType = null;
        if ("w1".equals(updateType)) {
            deviceType = "BETOP W1 BFM";
        } else if ("lowpowerw1".equals(updateType)) {
            deviceType = "BETOP W1 BFM LOW";
        } else if ("2585N2S".equals(updateType)) {
            deviceType = "BETOP 2585N2S BFM";
        } else if ("newbdn3".equals(updateType)) {
            deviceType = "BETOP NEWBD3IN";
        } else if ("g1".equals(updateType)) {
            deviceType = "BETOP G1";
        } else if ("h1".equals(updateType)) {
            deviceType = "BETOP H1";
        } else {
            deviceType = "BETOP BFM";
        }

        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(GattManager.serialNumber)
                .addAppInfo()
                .addParam(DeviceInfo2.getModel())
                .addParam(DeviceInfo2.getVersionCode(ZApplication.getAppContext()))
                .addParam(DeviceInfo2.getReleaseVersion())
                .addIntParam(Integer.parseInt(GattManager.lastFirmwareVersion, 16))
                .addParam(AppState.batteryLevel)
                .addParam(result)
                .addParam("")
                .addParam(deviceType)
                .addParam(DeviceInfo2.getBluetoothName());

        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "handleUpgradeStat", paramBuilder);
        RequestBuilder requestBuilder = new RequestBuilder()
                .setRequestUrl(url)
                .setCacheKey(ApiUrlBuilder.hashParams("handleUpgradeStat", url))
                .setUseCache(false)
                .setRequestUrl(url);

        requestBuilder.build().executeWithTag(new ResponseCallback<ResultItem>() {
                                   @Override
                                   public void onSuccess(ResultItem response, boolean fromCache) {

                                   }

                                   @Override
                                   public void onFailed(ResultItem response) {
                                   }

                                   @Override
                                   public void onErrorCode(int error_code) {
                                       super.onErrorCode(error_code);
                                   }

                                   @Override
                                   public void onEmptyData() {
                                       super.onEmptyData();
                                   }
                               }, "handleUpgradeStat"
        );
    }


    /**
     * Sends the stored "handlegradid" (default 0) and a fixed 2, forcing a network request.
     */
    public void updateGradeNum() {

        int handleGradid = DefaultPrefs.getInstance().getInt("handlegradid", 0);

        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId()
                .addIntParam(handleGradid)
                .addIntParam(2);

        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "updateGradNum", paramBuilder);

        RequestBuilder requestBuilder = new RequestBuilder()
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("updateGradNum", ""))
                .setRequestUrl(url);

        requestBuilder.build().executeWithTag(new ResponseCallback<ResultItem>() {
                                   @Override
                                   public void onSuccess(ResultItem response, boolean fromCache) {

                                   }

                                   @Override
                                   public void onFailed(ResultItem response) {

                                   }
                               }, "updateGradNum"
        );
    }


    /**
     * Serves the prebuilt pageViews directly: instantiateItem adds and returns the view itself, so
     * isViewFromObject is an identity check.
     */
    class TutorialPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            if (pageViews != null) {
                return pageViews.size();
            }
            return 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is added with wrap-content size.
            container.addView(pageViews.get(position), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }


}
