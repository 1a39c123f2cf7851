/*
 * Runs an over-the-air firmware update of a Bluetooth LE device. It shows tutorial pages fetched
 * from a server, obtains a .cyacd image through FirmwareManager, scans for a device whose name
 * matches the selected handler type, connects through BluetoothLeService and then streams the
 * image to the device row by row. Control runs from the upload button through downFirmwareInfo,
 * startDfu, requestBleOpen, the scan callback and connectDevice; the connection and
 * service-discovery broadcasts then lead to prepareData, getGattData and prepareFileWriting. Once
 * the parser has reported every line read, onFileReadProgressUpdate sends the first command. From
 * then on mGattOTAStatusReceiver advances a state machine whose current state, row cursor and byte
 * offset are kept in GattPrefs, and outcomes are reported to the server through sendUpdataData.
 */
package com.dortabex.center.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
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
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BtStateChangedEvent;
import com.dortabex.center.business.otto.FirNumChangeEvent;
import com.dortabex.center.business.otto.ThemeChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.business.manager.UsbActivatorManager;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.gatt.FileReadProgressListener;
import com.dortabex.center.ui.gatt.CommandSender;
import com.dortabex.center.ui.gatt.Crc;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.gatt.GattPrefs;
import com.dortabex.center.ui.gatt.GattUuids2;
import com.dortabex.center.ui.gatt.Packet;
import com.dortabex.center.ui.gatt.PacketLogParser;
import com.dortabex.center.ui.service.BluetoothLeService;
import com.dortabex.center.ui.widget.CircleIndicator;
import com.dortabex.center.ui.widget.TipsImgView;
import com.dortabex.center.ui.widget.dialog.BluetoothUnpairDialog;
import com.dortabex.center.ui.widget.dialog.CommonDialogFragment;
import com.dortabex.center.ui.widget.dialog.DownloadProgressDialog;
import com.dortabex.center.ui.widget.dialog.FirmwareTipsDialog;
import com.dortabex.center.ui.widget.dialog.GuideDialog;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PermissionRequester;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.business.bluetooth.BluetoothScanner;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements FileReadProgressListener so the image parser can report how far it has read. It also
 * implements DownloadProgressDialog.StopListener, so the progress dialog's stop action reaches
 * onStop(View).
 */
@SuppressLint("NewApi")
public class FirmwareUpdateActivity extends BaseFragmentActivity implements FileReadProgressListener,
        DownloadProgressDialog.StopListener {

    private static final String TAG = "FirmwareUpdateActivity";
    /**
     * Image names passed to FirmwareManager.getFirmwareFile by useLocalFileDFU. P1 maps to the
     * first name; every other handler type, NewP1 included, maps to the second.
     */
    public static final String LocalFileNameP1 = "BLE_DX.cyacd";
    public static final String LocalFileNameBDN3 = "BLE_GamePad_D2.cyacd"; //d3 dfu

    private static final boolean isLocalDfu = false;
    /**
     * Static so that the scan callback, the delayed connect runnables and the second connect
     * attempt all read the same values. connectDevice overwrites both before any connection is
     * made.
     */
    public static String mDeviceName = "name";
    public static String mDeviceAddress = "address";
    /**
     * Handler type values read from the launching intent. P1 and NewP1 select one device family,
     * which decides the name match, the report message and the success dialog; BDN3 and BDN3TWO
     * select the other.
     */
    public static final String P1 = "p1";
    public static final String NewP1 = "newp1";
    public static final String BDN3 = "bdn3";
    public static final String BDN3TWO = "oldtwobdn3";
    /**
     * Set from the intent in bindViews. An empty extra finishes the activity before anything reads
     * this field.
     */
    public String HandlerType;

    /**
     * Value of the dfuMode extra. getTipsInfo sends the device firmware version only when this is
     * 0.
     */
    private int code;
    private static CommandSender mOtaFirmwareWrite;
    private static BluetoothAdapter mBluetoothAdapter;
    /**
     * Static OTA session objects shared by the receiver callbacks. onStop, onDestroy and
     * onFileReadProgressUpdate treat a non-null mOTACharacteristic as proof that a session exists.
     */
    private static BluetoothGattCharacteristic mOTACharacteristic;
    private static BluetoothGattService mBluetoothGattService;
    private static UUID mUUID;
    /**
     * Header values parsed from the image. The silicon ID and revision are compared with the
     * values the device returns in its first status broadcast, and mCheckSumType is passed to
     * every command that is sent.
     */
    private static String mSiliconID;
    private static String mSiliconRev;
    private static String mCheckSumType;

    /**
     * Path of the accepted image. It is set by checkFile or taken from the stored second-file
     * path, and prepareData checks it before writing starts.
     */
    private String mCurrentFilePath;

    private Button mUploadButton;
    private TextView mTvStatus;
    private BluetoothScanner bluetoothManager;
    /**
     * Keeps scanLeDevice from starting a second scan, and lets the 10-second timeout tell whether
     * a scan is still running.
     */
    private boolean mScanning;
    private BluetoothDevice mSelectedDevice;
    public static final int mApplicationUpgrade = 101;
    private static final long DELAY_PERIOD = 500;
    /**
     * 1 for a normal upgrade, set by updateGUI; 2 for the second-file path. showProgress moves the
     * dialog only when this is 1.
     */
    private int mProgressBarPosition = 0;
    /**
     * Line count reported by the parser. onFileReadProgressUpdate treats a progress value equal to
     * this count as the end of reading.
     */
    private int mTotalLines = 0;
    private final ArrayList<Object> mArrayListFiles = new ArrayList<Object>();
    /**
     * Posts the 10 s scan timeout.
     */
    private Handler mHandler = new Handler();
    /**
     * Parsed image rows, indexed by the PREF_PROGRAM_ROW_NO cursor. The list is filled 1 s after
     * the header has been parsed.
     */
    private ArrayList<Packet> mFlashRowList;
    /**
     * Inclusive range of row numbers reported by the device in state 50. writeProgrammableData
     * writes only rows whose number falls inside this range.
     */
    private int mStartRow;
    private int mEndRow;
    private DownloadProgressDialog dialog;
    /**
     * Public static flag. It is set when the first command is sent and cleared when the update
     * finishes or is stopped.
     */
    public static boolean mFileupgradeStarted;
    /**
     * Cleared in onDestroy so that the delayed record parsing in prepareFileWriting does nothing
     * once the activity is gone.
     */
    private boolean mHandlerFlag = true;
    private Intent gattServiceIntent;
    private LinearLayout rl_top;
    private ImageView ivTips;
    private FirmwareBean firmwareBean;
    private CircleIndicator circleIndicator;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private LinearLayout backLayout;
    private LinearLayout nextLayout;

    /**
     * Tutorial pages built by initData and served by ViewPagerAdapter.
     */
    private List<View> views = new ArrayList<>();
    private LinearLayout locationOpenLayout;
    private Button openLocation;
    private TextView tv_firware;
    private FirmwareManager firmwareManager;
    private CommonDialogFragment commonDialog3;
    private ImageView ivlocation;
    private GuideDialog succeedDialog;
    private String deviceName;
    IntentFilter[] nfcIntentFiltersArr;
    PendingIntent nfcPendingIntent;
    /**
     * Follows the last connect or disconnect broadcast. Bonding is toggled only while this is
     * true.
     */
    private boolean isConnect;
    /**
     * Makes sure mGattOTAStatusReceiver is registered only once across resumes. The receiver is
     * unregistered only in onDestroy.
     */
    private boolean mOtaReceiverRegistered;

    /**
     * Reads the launch extras, binds the header views and starts the flow: the tutorial fetch, the
     * location permission request, the Bluetooth LE service and the adapter lookup. The mTvStatus
     * bound here is later replaced by the status view on the last tutorial page in initData.
     */
    @Override
    public void bindViews() {
        Intent intent = getIntent();
        String handlerType = intent.getStringExtra(getString(R.string.handler_type));
        code = intent.getIntExtra("dfuMode", 0);
        // Without a handler type there is no device family to match and no firmware to request, so
        // the screen closes.
        if (TextUtils.isEmpty(handlerType)) {
            finish();
            return;
        }

        HandlerType = handlerType;
        circleIndicator = findView(R.id.indicator);
        viewPager = findView(R.id.view_pager);
        backLayout = (LinearLayout) findViewAttachOnclick(R.id.back_layout);
        nextLayout = (LinearLayout) findViewAttachOnclick(R.id.next_layout);


        TextView tvTitle = (TextView) findView(R.id.tvTitle);
        rl_top = (LinearLayout) ViewFinder.find(this, R.id.rl_top);
        ivTips = (ImageView) ViewFinder.findClickable(this, R.id.ivTips, this);
        tv_firware = (TextView) ViewFinder.find(this, R.id.tv_firware);
        // P1 gets the first title and every other type gets the second. The check that follows
        // gives NewP1 the first title as well.
        tvTitle.setText(P1.equals(HandlerType) ? getString(R.string.p1_dfu_update) : getString(R.string.d3_dfu_update));
        if (NewP1.equals(handlerType)){
            tvTitle.setText(getString(R.string.p1_dfu_update));
        }

        // Started before the API check. Its response builds the pages, including the upload button
        // that the rest of the flow relies on.
        getTipsInfo(HandlerType);

        ViewFinder.findClickable(this, R.id.ivBack, this);
        mTvStatus = (TextView) ViewFinder.find(this, R.id.tv_status);
        // The Bluetooth LE scanning API used here (startLeScan) exists only from API 18 on.
        if (!checkApiVersion()) {
            ToastUtils.showReplacingToast(getString(R.string.low_version));
            finish();
            return;
        }
        applyLocationPermission();
        startBleService();
        checkBleSupportAndInitialize();
        clearCache();
        ivlocation = findViewById(R.id.ivlocation);
        ivlocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocationService();
            }
        });

    }

    /**
     * Event-bus handler that refreshes the firmware label whenever the version changes.
     */
    @Subscribe
    public void RefushFirNum(FirNumChangeEvent event) {
        if (event != null) {
            setDfuFirNum();
        }
    }

    /**
     * Shows the device firmware version, which is stored as a hex string, as a decimal major
     * number followed by ".0.0"; for example "1A" becomes 26.0.0. The label is hidden while either
     * the version or the user id is empty. It then asks FirmwareManager whether a newer image
     * exists; only the no-update callback changes the label, to the version followed by the latest
     * marker.
     */
    private void setDfuFirNum() {
        // tv_firware may still be unbound when an event arrives early.
        if (null == tv_firware) {
            return;
        }

        if (TextUtils.isEmpty(GattManager.firmwareVersion) || TextUtils.isEmpty(AppState.userIdText)) {
            tv_firware.setVisibility(View.INVISIBLE);
            return;
        }
        tv_firware.setVisibility(View.VISIBLE);
        String currentFir = getString(R.string.current_dfu_version)
                + Integer.valueOf(GattManager.firmwareVersion, 16) + ".0.0";
        tv_firware.setText(currentFir);
        FirmwareManager.checkFirmwareVersion(HandlerType, false, new FirmwareManager.FirmwareCallback() {
            @Override
            public void onUpdateAvailable(FirmwareBean bean) {

            }

            @Override
            public void onNoUpdate() {
                if (!TextUtils.isEmpty(GattManager.firmwareVersion)) {
                    tv_firware.setText(getString(R.string.current_dfu_version) + Integer.valueOf(GattManager.firmwareVersion, 16) + getString(R.string.latest));
                }
            }
        });
    }

    /**
     * Coarse location is requested because, from Android 6 on, Bluetooth LE scans return no
     * results without a location permission.
     */
    private void applyLocationPermission() {
        new PermissionRequester(this).request(
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Registers the USB-detach receiver. When an NFC adapter exists, it also builds a SINGLE_TOP
     * pending intent back to this activity and filters for NDEF and tag discovery. The NDEF filter
     * accepts any MIME type, and a malformed type is rethrown as a RuntimeException.
     */
    private void initNfc() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        registerReceiver(mUsbReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        if (nfcAdapter != null) {
            nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            IntentFilter filter1 = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            nfcIntentFiltersArr = new IntentFilter[]{
                    filter1,
                    new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
            };
            try {
                filter1.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new RuntimeException("fail", e);
            }
        }
    }

    /**
     * From Android 8, a service started while the app may be in the background has to be started
     * as a foreground service, and that service must then call startForeground itself.
     */
    private void startBleService() {
        gattServiceIntent = new Intent(getApplicationContext(), BluetoothLeService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(gattServiceIntent);
        } else {
            startService(gattServiceIntent);
        }
    }

    private boolean checkApiVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    private void clearCache() {
        //清除BSP蓝牙缓存
        if (GattPrefs.getBoolean(FirmwareUpdateActivity.this, "PREF_PAIR_CACHE_STATUS")) {
            GattPrefs.putBoolean(FirmwareUpdateActivity.this, "PREF_PAIR_CACHE_STATUS", true);
        }
    }

    /**
     * When Bluetooth is already on, the scan starts at once. Otherwise this only asks the adapter
     * to turn on, and scanning starts later from checkBleStatus when the STATE_ON event arrives.
     */
    private void requestBleOpen() {
        bluetoothManager = BluetoothScanner.getInstance();
        if (bluetoothManager.isBluetoothEnabled()) {
            mTvStatus.setText(R.string.begin_scan);
            mUploadButton.setText(R.string.wait_plz);
            scanLeDevice(true);
        } else {
            bluetoothManager.setEnabled(true);
        }
    }

    /**
     * Records the chosen device in the static fields, refreshes the service's GATT cache and
     * connects after a 1 s delay. If the service does not report connection state 0, it
     * disconnects first and connects 500 ms later, so the previous link is dropped before the new
     * one is opened.
     */
    private void connectDevice(BluetoothDevice device, boolean isWrite) {
        mDeviceAddress = device.getAddress();
        mDeviceName = device.getName();
        mSelectedDevice = device;
        deviceName = mDeviceName;
        BluetoothLeService.refreshDeviceCache(BluetoothLeService.bluetoothGatt);
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (BluetoothLeService.getConnectionState() == 0) {
                    BluetoothLeService.connect(mDeviceAddress, mDeviceName);
                } else {
                    BluetoothLeService.disconnect();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BluetoothLeService.connect(mDeviceAddress, mDeviceName);
                        }
                    }, 500);

                }
            }
        }, 1000);


    }

    /**
     * Starts or stops the LeScanCallback scan. A started scan stops itself after 10 s. If by then
     * no device has been selected and deviceName is empty, the status shows the location prompt
     * with each whitespace character replaced by a newline, and the upload button is enabled again
     * for a retry. Stopping clears mScanning, so any pending timeout does nothing.
     */
    private void scanLeDevice(boolean enable) {
        if (enable) {
            if (!mScanning) {
                mScanning = true;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                LogUtils2.logError("scanLeDevice scan true");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mScanning) {
                            mScanning = false;
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                            if (mSelectedDevice == null && TextUtils.isEmpty(deviceName)) {
                                String string = getString(R.string.confirm_loc);
                                String string2 = string.replaceAll("\\s", "\n");
                                mTvStatus.setText(string2);
                                mUploadButton.setText(getString(R.string.begin_update));
                                mUploadButton.setEnabled(true);
                            }
                        }
                    }
                }, 10000);
            }
        } else {
            mScanning = false;
            LogUtils2.logDebugMessage("scanLeDevice scan false");
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                byte[] scanRecord) {
            FirmwareUpdateActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String address = device.getAddress();
                    String name = device.getName();
                    if (TextUtils.isEmpty(address)
                            || TextUtils.isEmpty(name)) {
                        return;
                    }
                    if (P1.equals(HandlerType) || NewP1.equals(HandlerType)) {
                        if (name.contains(getString(R.string.bd3nh)) ||
                                name.contains(getString(R.string.bd3nh2))) {
                            mTvStatus.setText(getString(R.string.found_device) + name);
                            scanLeDevice(false);
                            connectDevice(device, true);
                        }
                    } else if (BDN3.equals(HandlerType) || BDN3TWO.equals(HandlerType)) {
                        if (name.contains(getString(R.string.bd3in))) {
                            mTvStatus.setText(getString(R.string.found_device) + name);
                            scanLeDevice(false);
                            connectDevice(device, true);
                        }
                    }
                }
            });
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void checkBleSupportAndInitialize() {
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            return;

        }
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Returns true when any discovered service has the sensor-hub UUID. Every service is checked,
     * even after a match has been found.
     */
    boolean isSensorHubPresent(List<BluetoothGattService> gattTree) {
        boolean presenceResult = false;
        for (BluetoothGattService mBluetoothGattService : gattTree) {
            if (mBluetoothGattService.getUuid()
                    .equals(GattUuids2.SENSOR_HUB_SERVICE)) {
                presenceResult = true;
            }
        }
        return presenceResult;
    }

    /**
     * Only devices without the sensor-hub service go on to OTA preparation.
     */
    private void prepareGattServices(List<BluetoothGattService> gattServices) {
        if (!isSensorHubPresent(gattServices)) {
            prepareData(gattServices);
        }
    }

    /**
     * Picks the first service with the OTA UUID and stores it statically. After 500 ms, if such a
     * service is known and the current image path names an existing file, it enables notifications
     * on the OTA characteristic, starts parsing the image and shows the progress dialog, in that
     * order. The order matters because parsing needs the characteristic to build its
     * CommandSender.
     */
    private void prepareData(List<BluetoothGattService> gattServices) {
        if (gattServices == null)
            return;
        for (BluetoothGattService gattService : gattServices) {
            UUID aBServiceUUID = gattService.getUuid();
            if (aBServiceUUID.equals(GattUuids2.OTA_SERVICE)) {
                mBluetoothGattService = gattService;
                mUUID = aBServiceUUID;
                break;
            }
        }
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothGattService != null) {
                    if (checkFileExists(mCurrentFilePath)) {
                        getGattData();
                        updateGUI(mApplicationUpgrade);
                        showUpdateProgress();
                    }
                }
            }
        }, 500);
    }

    /**
     * Handles the upload button, the back button and the tips icon.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.click_ok: //下载升级文件 ，开启扫描
            {
                int type = 2; // 0 w1 1 nh 2 d3
                if (P1.equals(HandlerType) || NewP1.equals(HandlerType)) {
                    type = 1;
                }
                // For example, handler type NewP1 gives type 1. If any bonded device name contains
                // the type-1 marker, the unpair dialog opens instead and no download starts.
                if (isDfuDialog(type)) {
                    showDfuBlueDialog(type);
                } else {
                    downFirmwareInfo();
                }
            }
            break;
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivTips:
                new FirmwareTipsDialog(this, firmwareBean).show();
                break;
        }
    }

    /**
     * Looks through the bonded device names for the marker that matches type 0, 1 or 2, and
     * returns true on the first match. Returns false when there are no bonded names or no name
     * matches.
     */
    private boolean isDfuDialog(int type) {
        List<String> bondedDeviceNames = BluetoothDeviceUtils.getBondedDeviceNames();
        if (null == bondedDeviceNames || bondedDeviceNames.size() <= 0) {
            return false;
        }
        for (String name : bondedDeviceNames) {
            if (!TextUtils.isEmpty(name)) {
                if (name.contains("W1") && type == 0) {
                    return true;
                }
                if (name.contains("BD3NH") && type == 1) {
                    return true;
                }
                if (name.contains("BD3IN") && type == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showDfuBlueDialog(int type) {
        new BluetoothUnpairDialog(this, type).show();
    }

    private void oneKeyUpdataHandle() {
        GattManager.getInstance().sendKeyboardDirect();
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                downFirmwareInfo();
            }
        }, 1000);
    }

    /**
     * Request code 109 has no result handling in this class. When the user comes back, onResume
     * refreshes the page state through setOpenLocationState.
     */
    private void openLocationService() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 109);
    }

    /**
     * Uses a bundled image chosen by handler type instead of a download.
     */
    private void useLocalFileDFU() {
        String localFileName = (P1.equals(HandlerType)) ? LocalFileNameP1 : LocalFileNameBDN3;
        startDfu(FirmwareManager.getInstance().getFirmwareFile(localFileName));
    }

    /**
     * Disables the button, then lets FirmwareManager find or download the image for this handler
     * type. A fresh download and a file that is already present are handled the same way: the
     * update count is reported and startDfu runs. A network failure or a missing firmware enables
     * the button again and shows a status message.
     */
    public void downFirmwareInfo() {
        mUploadButton.setEnabled(false);
        FirmwareManager
                .getInstance()
                .prepareFirmware("", HandlerType,
                        new FirmwareManager.DownloadCallback() {
                            @Override
                            public void onPrepare() {
                                mTvStatus.setText(R.string.looking_for_duf);
                            }

                            @Override
                            public void onDownloadStart() {
                                mTvStatus.setText(R.string.begin_down_dfu);
                            }

                            @Override
                            public void onDownloadComplete(File file) {
                                sendUpdateHandleNum();
                                mTvStatus.setText(R.string.dfu_down_finish);
                                startDfu(file);
                            }

                            @Override
                            public void onFileReady(File file) {
                                sendUpdateHandleNum();
                                mTvStatus.setText(R.string.found_latest_dfu);
                                startDfu(file);

                            }

                            @Override
                            public void onError() {
                                mTvStatus.setText(R.string.fail_dfu_check_net);
                                mUploadButton.setEnabled(true);
                            }

                            @Override
                            public void onNoFirmware() {
                                mTvStatus.setText(R.string.no_dfu);
                                mUploadButton.setEnabled(true);
                            }
                        });
    }

    /**
     * A valid image first goes through onStop(null), which ends any earlier OTA session and acts
     * only when an OTA characteristic exists; then Bluetooth is opened and scanning begins. An
     * invalid image reports result 2 to the server and resets the button.
     */
    private void startDfu(File file) {
        if (checkFile(file)) {
            onStop(null);
            requestBleOpen();
        } else {
            sendErrorData();
            mTvStatus.setText(R.string.error);
            mUploadButton.setEnabled(true);
            mUploadButton.setText(getString(R.string.begin_update));
        }
    }

    private void sendErrorData(){
        if (P1.equals(HandlerType) || NewP1.equals(HandlerType)) {
            sendUpdataData("2", getString(R.string.bd3nh_bfm));
        } else {
            sendUpdataData("2", getString(R.string.bd3in_bfm));
        }
    }

    /**
     * Accepts an existing file whose extension is cyacd in any letter case, such as fw.CYACD, and
     * records its path as mCurrentFilePath. A file with any other extension, or none, is deleted
     * and a format toast is shown; a missing file shows a network toast. Only the accepting case
     * sets the path.
     */
    public boolean checkFile(File file) {
        if (file != null && file.exists()) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            if (extension.matches("(?i)cyacd")) {
                mCurrentFilePath = file.getPath();
                Log.e(TAG, "checkFile: " + mCurrentFilePath);
                return true;
            } else {

                FileUtils.deleteFile(file.getPath());
                ToastUtils.showReplacingToast(getString(R.string.dfu_fomat_error));
            }
        } else {
            ToastUtils.showReplacingToast(getString(R.string.no_dfu_check_net));
        }
        return false;
    }

    /**
     * Rejects empty paths and directories. Called right before writing begins.
     */
    private boolean checkFileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File checkFile = new File(filePath);
        return !checkFile.isDirectory() && checkFile.exists();
    }

    /**
     * The stop listener sends the dialog's stop action to onStop(View).
     */
    private void showUpdateProgress() {

        dialog = DownloadProgressDialog.newInstance(false);
        dialog.setStopListener(this);
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Passes the percentage to the dialog. At 100, the finishing steps wait 10 s. They then reset
     * the dfu preference to 0 (getTipsInfo reads it with a default of 1), report result 1, reset
     * the button and clear the selected device and name so a later scan timeout can show its
     * prompt again, and show the success dialog.
     */
    private void updateProgress(int progress) {
        if (dialog != null) {
            dialog.setProgress(progress);
            if (progress == 100) {

                ZApplication.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DefaultPrefs.getInstance().putInt("dfu", 0);
                        dialog.dismiss();
                        //升级成功回报后台

                        if (P1.equals(HandlerType) || NewP1.equals(HandlerType)) {
                            sendUpdataData("1", getString(R.string.bd3nh_bfm));
                        } else {
                            sendUpdataData("1", getString(R.string.bd3in_bfm));
                        }
                        mTvStatus.setText(getString(R.string.dfu_update_success));
                        mUploadButton.setText(getString(R.string.now_update));
                        mUploadButton.setEnabled(true);
                        mSelectedDevice = null;
                        deviceName = null;
                        showSucceedDialog();
                    }
                }, 10000);
            }
        }
    }

    /**
     * P1 and NewP1 get a toast plus a guide dialog that is created only once. Finishing the guide
     * opens MainActivity in a new task with extra index 3 and closes this screen. Other types use
     * showSucceedDialog2.
     */
    private void showSucceedDialog() {
        if (P1.equals(HandlerType) || NewP1.equals(HandlerType)) {
            ToastUtils.showReplacingToast(getString(R.string.update_success));
            if (succeedDialog == null) {
                succeedDialog = new GuideDialog(this, HandlerType, 1);
                succeedDialog.setOnGuideFinishListener(new GuideDialog.OnGuideFinishListener() {
                    @Override
                    public void onFinish(String type) {
                        Intent intent = new Intent(FirmwareUpdateActivity.this, MainActivity.class);
                        intent.putExtra("index", 3);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
            }
            succeedDialog.show();
        } else {
            showSucceedDialog2();
        }
    }

    /**
     * Handles Bluetooth adapter state events from the event bus. Turning on starts the scan that
     * requestBleOpen could not start while Bluetooth was off; turning off stops it.
     */
    @Subscribe
    public void checkBleStatus(BtStateChangedEvent event) {
        int state = event.getState();
        Log.e(TAG, "checkBleStatus: " + state);
        switch (state) {
            case BluetoothAdapter.STATE_ON:
                scanLeDevice(true);
                break;
            case BluetoothAdapter.STATE_OFF:
                scanLeDevice(false);
                break;
        }
    }

    /**
     * Built once and reused. Confirming sets result code 102 for the caller and finishes the
     * activity.
     */
    private void showSucceedDialog2() {
        if (commonDialog3 == null) {
            commonDialog3 = CommonDialogFragment.newInstance(false,
                    getString(R.string.update_success_1),
                    getString(R.string.re_blue),
                    getString(R.string.I_know));
            commonDialog3
                    .setListener(new CommonDialogFragment.ConfirmClickListener() {
                        @Override
                        public void onClick(View view) {
                            setResult(102);
                            FirmwareUpdateActivity.this.finish();
                        }
                    });
        }
        commonDialog3.show(getSupportFragmentManager(), "CommonDialog3");
    }

    /**
     * Sends the next piece of row mNumberOfLines, starting from the byte offset stored in
     * PREF_PROGRAM_ROW_START_POS, and stores the state in which the next status broadcast should
     * be handled. If the row's array ID differs from the stored one, the array-ID payload command
     * is sent first with state 50; the state-50 handler then calls back here for the same row,
     * which now matches. Rows outside mStartRow..mEndRow send nothing and report result 2.
     */
    private void writeProgrammableData(int mNumberOfLines) {
        LogUtils2.logDebug(TAG, "writeProgrammableData: " + mNumberOfLines);
        byte[] bytesToWrite;
        Packet data;
        int mImagePartitionPosition = GattPrefs.getInt(this, "PREF_PROGRAM_ROW_START_POS");
        int mPayloadLength = 132;
        data = mFlashRowList.get(mNumberOfLines);
        String dataRow = (data).text;
        // The first four hex characters of the row text give the value that Crc.getRowNumber turns
        // into the row number checked against the device's range.
        int currRowNumber = Crc.getRowNumber(Integer.parseInt(dataRow.substring(0, 4), 16));
        int mArrayID = data.code;
        if (mArrayID != GattPrefs.getInt(this, "PREF_EXTRA_ARRAY_ID")) {
            // send the SEND_DATA command
            mArrayID = data.code;
            GattPrefs.putInt(this, "PREF_EXTRA_ARRAY_ID", mArrayID);
            byte[] databytes = {(byte) mArrayID};
            int dataLength = databytes.length;
            mOtaFirmwareWrite.sendPayloadCommand(databytes, mCheckSumType, dataLength);
            GattPrefs.putString(this, "PREF_BOOTLOADER_STATE", "50");
        } else if (currRowNumber >= mStartRow && currRowNumber <= mEndRow) {
            // Bytes of the row not yet sent. Example with a 300-byte row: offset 0 leaves 300, so
            // 133 bytes go out and the offset becomes 133. The next call leaves 167, sends 133
            // more and reaches offset 266. The third call leaves 34, which fits, so the last 34
            // bytes go out with the address in the final command.
            int preparePacketLength = data.length - mImagePartitionPosition;
            if (checkProgramRowCommandToSend(preparePacketLength)) {
                // The address low and high bytes are parsed as hex from text characters 0–2 and
                // 2–4.
                long mAddresslow = Long.parseLong(data.text.substring(0, 2),
                        16);
                long mAddresshigh = Long.parseLong(data.text.substring(2, 4),
                        16);
                int mPayloadLength1 = data.length - mImagePartitionPosition;
                bytesToWrite = new byte[mPayloadLength1];
                // Copying also stops at the end of data.data, so if that array is shorter, the
                // rest of bytesToWrite stays zero.
                for (int index = 0; index < mPayloadLength1
                        && mImagePartitionPosition < data.data.length; ) {
                    bytesToWrite[index] = data.data[mImagePartitionPosition];
                    index++;
                    mImagePartitionPosition++;
                }
                mOtaFirmwareWrite.sendLongDataCommand(mAddresslow,
                        mAddresshigh, data.code, bytesToWrite, mCheckSumType);
                // State 57 waits for the program-row status. The offset resets because the whole
                // row has now been sent.
                GattPrefs.putString(this, "PREF_BOOTLOADER_STATE", "57");
                GattPrefs.putInt(this, "PREF_PROGRAM_ROW_START_POS", 0);
            } else {
                // A chunk of 133 bytes (mPayloadLength + 1), which matches the limit used by
                // checkProgramRowCommandToSend.
                int mPayloadLength1 = mPayloadLength + 1;
                bytesToWrite = new byte[mPayloadLength1];
                for (int index = 0; index < mPayloadLength1
                        && mImagePartitionPosition < data.data.length; ) {
                    bytesToWrite[index] = data.data[mImagePartitionPosition];
                    index++;
                    mImagePartitionPosition++;
                }
                mOtaFirmwareWrite.sendDataCommand(bytesToWrite, mCheckSumType);
                // State 55 waits for the send-data status. The advanced offset is saved so the
                // next call resumes from there.
                GattPrefs.putString(this, "PREF_BOOTLOADER_STATE", "55");
                GattPrefs.putInt(this, "PREF_PROGRAM_ROW_START_POS",
                        mImagePartitionPosition);
                LogUtils2.logDebug(TAG, "writeProgrammableData:  固件升级进行中");
            }
        } else {
            //输出错误行数
            sendErrorData();
            LogUtils2.logDebug(TAG, "writeProgrammableData: 错误：行数超过了界限");

        }
    }

    /**
     * True when the rest of a row fits in one final command, that is, 133 bytes or fewer; 134
     * bytes or more are split.
     */
    private boolean checkProgramRowCommandToSend(int prepareSize) {
        boolean decision = false;
        if (prepareSize <= 133) {
            decision = true;
        }
        return decision;
    }

    /**
     * Turns the rows done into a percentage, using float division truncated to int: 50 of 200
     * gives 25, 199 of 200 gives 99, and 200 of 200 gives 100. Only fileStatus 1, the normal
     * upgrade, moves the dialog; fileStatus 2, the second file, only logs.
     */
    private void showProgress(final int fileStatus, float mTotalLines,
            float p_totalCount) {

        int progress = (int) ((mTotalLines / p_totalCount) * 100);
        if (fileStatus == 1) {
            LogUtils2.logDebug(TAG, " showProgress: " + progress + "%");
            updateProgress(progress);
        }
        if (fileStatus == 2) {
            LogUtils2.logDebug(TAG, "fileStatus == 2  showProgress: " + progress + "%");

        }
    }

    /**
     * True when the connected device's address equals the stored PREF_DEV_ADDRESS, ignoring case,
     * and a second-file path is stored that is neither "Default" nor empty. clearDataNPreferences
     * resets that path to "Default", which makes this false.
     */
    private boolean secondFileUpdatedNeeded() {
        String mOtaFileTwoPath = GattPrefs.getString(FirmwareUpdateActivity.this,
                "PREF_OTA_FILE_TWO_PATH");
        boolean deviceadress = BluetoothLeService.getDeviceAddress().equalsIgnoreCase(
                GattPrefs.getString(FirmwareUpdateActivity.this, "PREF_DEV_ADDRESS"));
        if ((deviceadress && !mOtaFileTwoPath.equalsIgnoreCase("Default") && !mOtaFileTwoPath.equalsIgnoreCase(""))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the current device address so that secondFileUpdatedNeeded can recognise a later
     * connection to the same device. Returns the value read back.
     */
    private String saveDeviceAddress() {
        GattPrefs.putString(FirmwareUpdateActivity.this, "PREF_DEV_ADDRESS",
                BluetoothLeService.getDeviceAddress());
        String mDeviceAddress = GattPrefs.getString(FirmwareUpdateActivity.this,
                "PREF_DEV_ADDRESS");
        return mDeviceAddress;
    }

    /**
     * Calls BluetoothDevice.removeBond through reflection. Any failure is only printed.
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while connected. It creates a bond if the service reports none; otherwise it
     * removes the existing bond.
     */
    private void initializeBondingIFnotBonded() {
        if (isConnect) {
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(BluetoothLeService.getDeviceAddress());
            if (!BluetoothLeService.isBonded()) {
                pairDevice(device);
            } else {
                unpairDevice(device);
            }
        }

    }

    /**
     * Calls createBond through reflection, the same way removeBond is called. Exceptions are
     * printed and the flow continues.
     */
    private void pairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("createBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the connection lifecycle broadcast by BluetoothLeService. On connect, it stops any
     * scan, toggles bonding and offers to resume a pending second file for a known device. On
     * service discovery, it starts OTA preparation. Registered only between onResume and onPause.
     */
    private final BroadcastReceiver mServiceDiscoveryListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {

                isConnect = true;
                if (mScanning) {
                    scanLeDevice(false);
                    mScanning = false;
                }
                //绑定设备
                initializeBondingIFnotBonded();

                if (secondFileUpdatedNeeded()) {
                    secondFileUpgradation();
                }

            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                isConnect = false;

            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                prepareGattServices(BluetoothLeService.getSupportedGattServices());
                //设置MTU
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // requestMtu exists only from API 21, hence the version check.
                    BluetoothLeService.requestMtu(512);
                }

            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL".equals(action)) {
            }
        }
    };

    private IntentFilter findServiceFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        return intentFilter;
    }

    // OTA Update Status Broadcast receiver
    private BroadcastReceiver mGattOTAStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (this) {
                String mBootLoaderState = GattPrefs.getString(
                        FirmwareUpdateActivity.this, "PREF_BOOTLOADER_STATE");
                final String action = intent.getAction();
                String valueReceived = null;

                Bundle mBundle = intent.getExtras();

                if ("com.example.bluetooth.le.ACTION_OTA_STATUS".equals(action)) {

                    // The silicon ID and revision from the device must both match the image
                    // header, ignoring case, before the first row's array ID is sent and stored.
                    if (mBootLoaderState.equalsIgnoreCase("56")) {
                        if (mBundle
                                .containsKey("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_ID")
                                && mBundle
                                .containsKey("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_REV")) {

                            String mPrepareSiliconID = mBundle
                                    .getString("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_ID");
                            String mPrepareSiliconRev = mBundle
                                    .getString("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_REV");
                            if (mPrepareSiliconID
                                    .equalsIgnoreCase(mSiliconID)
                                    && mPrepareSiliconRev
                                    .equalsIgnoreCase(mSiliconRev)) {
                                //发送软件的ID.第一步
                                byte[] databytes = {(byte) mFlashRowList.get(0).code};
                                // The stored array ID lets writeProgrammableData tell when a later
                                // row needs a new array-ID command.
                                GattPrefs.putInt(FirmwareUpdateActivity.this, "PREF_EXTRA_ARRAY_ID", Byte.valueOf(databytes[0]));
                                int dataLength = databytes.length;
                                mOtaFirmwareWrite.sendPayloadCommand(databytes, mCheckSumType, dataLength);
                                GattPrefs.putString(FirmwareUpdateActivity.this, "PREF_BOOTLOADER_STATE", "50");

                            }
                        }
                    } else if (mBootLoaderState.equalsIgnoreCase("50")) {
                        // The start and end rows are stored only when both extras are present;
                        // otherwise the earlier range stays. Writing resumes at the stored row
                        // cursor.
                        if (mBundle
                                .containsKey("com.cypress.cysmart.backgroundservices.EXTRA_START_ROW")
                                && mBundle
                                .containsKey("com.cypress.cysmart.backgroundservices.EXTRA_END_ROW")) {
                            String startRow = mBundle
                                    .getString("com.cypress.cysmart.backgroundservices.EXTRA_START_ROW");
                            String endRow = mBundle
                                    .getString("com.cypress.cysmart.backgroundservices.EXTRA_END_ROW");
                            mStartRow = Integer.parseInt(startRow);
                            mEndRow = Integer.parseInt(endRow);
                        }
                        int mNumberOfLines = GattPrefs.getInt(
                                FirmwareUpdateActivity.this,
                                "PREF_PROGRAM_ROW_NO");
                        Log.e(TAG, "onReceive: 开始更新");
                        //发送包，第一个包，第二步
                        writeProgrammableData(mNumberOfLines);
                    } else if (mBootLoaderState.equalsIgnoreCase("55")) {
                        if (mBundle
                                .containsKey("com.cypress.cysmart.backgroundservices.EXTRA_SEND_DATA_ROW_STATUS")) {
                            valueReceived = mBundle
                                    .getString("com.cypress.cysmart.backgroundservices.EXTRA_SEND_DATA_ROW_STATUS");
                            // Only status 00 continues. The same row is written again from the
                            // saved offset, which sends its next chunk.
                            if (valueReceived.equalsIgnoreCase("00")) {
                                int mNumberOfLines = GattPrefs.getInt(
                                        FirmwareUpdateActivity.this,
                                        "PREF_PROGRAM_ROW_NO");
                                Log.e(TAG, "onReceive: qualsIgnoreCase(00)");
                                writeProgrammableData(mNumberOfLines);
                            }
                        }
                    } else if (mBootLoaderState.equalsIgnoreCase("57")) {
                        if (mBundle
                                .containsKey("com.cypress.cysmart.backgroundservices.EXTRA_PROGRAM_ROW_STATUS")) {
                            valueReceived = mBundle
                                    .getString("com.cypress.cysmart.backgroundservices.EXTRA_PROGRAM_ROW_STATUS");
                            // Only status 00 continues. The verify command for the current row is
                            // sent with its address bytes, and the state moves to 58.
                            if (valueReceived.equalsIgnoreCase("00")) {
                                // send the VERIFY ROW COMMAND
                                int mNumberOfLines = GattPrefs.getInt(
                                        FirmwareUpdateActivity.this,
                                        "PREF_PROGRAM_ROW_NO");
                                Packet data = mFlashRowList
                                        .get(mNumberOfLines);
                                long mAddresslow = Long.parseLong(
                                        data.text.substring(0, 2), 16);
                                long mAddresshigh = Long.parseLong(
                                        data.text.substring(2, 4), 16);
                                mOtaFirmwareWrite.sendPacketCommand(
                                        mAddresslow, mAddresshigh, data,
                                        mCheckSumType);
                                GattPrefs.putString(FirmwareUpdateActivity.this,
                                        "PREF_BOOTLOADER_STATE", "58");

                            }

                        }
                    } else if (mBootLoaderState.equalsIgnoreCase("58")) {
                        String checkSum = null;
                        if (mBundle
                                .containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_STATUS")
                                && mBundle
                                .containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_CHECKSUM")) {
                            valueReceived = mBundle
                                    .getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_STATUS");
                            checkSum = mBundle
                                    .getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_CHECKSUM");
                            if (valueReceived.equalsIgnoreCase("00")) {
                                int mNumberOfLines = GattPrefs.getInt(
                                        FirmwareUpdateActivity.this,
                                        "PREF_PROGRAM_ROW_NO");
                                Packet data = mFlashRowList
                                        .get(mNumberOfLines);
                                long mAddresslow = Long.parseLong(
                                        data.text.substring(0, 2), 16);
                                long mAddresshigh = Long.parseLong(
                                        data.text.substring(2, 4), 16);
                                // Local checksum over six bytes: the row index, the array code,
                                // the address low and high bytes, and the row length as its low
                                // byte and then its high byte. Each byte cast keeps only the low 8
                                // bits.
                                byte[] dataRow = {(byte) data.index,
                                        (byte) data.code,
                                        (byte) mAddresslow,
                                        (byte) mAddresshigh,
                                        (byte) data.length,
                                        (byte) (data.length >> 8)};
                                int checksum = Crc.checksum(6, dataRow);
                                // Only the last two hex digits are compared, zero-padded when the
                                // string is shorter: 0x1A3 gives "a3" and 0x5 gives "05". The
                                // comparison with the device's value ignores case.
                                String result1 = Integer.toHexString(checksum);
                                int len = result1.length();
                                if (len >= 2) {
                                    result1 = result1.substring(len - 2, len);
                                } else {
                                    result1 = "0" + result1;
                                }
                                if (result1.equalsIgnoreCase(checkSum)) {
                                    // The row cursor moves on only after a matching checksum.
                                    // Example with 200 rows: after row index 198, currentRowNum is
                                    // 199, so row 199 is written next. After row 199 it becomes
                                    // 200, which equals the list size, so the cursor and offset
                                    // reset and the query command is sent in state 49. Progress
                                    // also reaches 100 at this point.
                                    int currentRowNum = mNumberOfLines + 1;
                                    showProgress(mProgressBarPosition, currentRowNum,
                                            mFlashRowList.size());
                                    if (currentRowNum < mFlashRowList
                                            .size()) {
                                        GattPrefs.putInt(
                                                FirmwareUpdateActivity.this,
                                                "PREF_PROGRAM_ROW_NO",
                                                currentRowNum);
                                        GattPrefs.putInt(
                                                FirmwareUpdateActivity.this,
                                                "PREF_PROGRAM_ROW_START_POS",
                                                0);
                                        writeProgrammableData(currentRowNum);
                                    }
                                    // after programming all rows send the verify checksum command
                                    if (currentRowNum == mFlashRowList
                                            .size()) {
                                        GattPrefs.putInt(
                                                FirmwareUpdateActivity.this,
                                                "PREF_PROGRAM_ROW_NO", 0);
                                        GattPrefs.putInt(
                                                FirmwareUpdateActivity.this,
                                                "PREF_PROGRAM_ROW_START_POS",
                                                0);
                                        GattPrefs.putString(
                                                FirmwareUpdateActivity.this,
                                                "PREF_BOOTLOADER_STATE",
                                                "49");
                                        mOtaFirmwareWrite
                                                .sendQueryCommand(mCheckSumType);
                                    }
                                }
                            }
                        }
                    } else if (mBootLoaderState.equalsIgnoreCase("49")) {
                        // Only status 01 continues to the final command and state 59.
                        if (mBundle
                                .containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_CHECKSUM_STATUS")) {
                            String valueReceivedByte = mBundle
                                    .getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_CHECKSUM_STATUS");
                            if (valueReceivedByte
                                    .equalsIgnoreCase("01")) {
                                mOtaFirmwareWrite
                                        .sendAckedCommand(mCheckSumType);
                                GattPrefs.putString(FirmwareUpdateActivity.this,
                                        "PREF_BOOTLOADER_STATE", "59");
                            }
                        }

                    } else if (mBootLoaderState.equalsIgnoreCase("59")) {
                        // Whatever the exit reply is, the session ends: the address is saved for a
                        // later resume check, the link is dropped and the bond is removed.
                        if (mBundle
                                .containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_EXIT_BOOTLOADER")) {
                            String valueReceivedByte = mBundle
                                    .getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_EXIT_BOOTLOADER");

                        }
                        BluetoothDevice device = BluetoothLeService.bluetoothAdapter
                                .getRemoteDevice(BluetoothLeService.getDeviceAddress());
                        mFileupgradeStarted = false;
                        saveDeviceAddress();
                        BluetoothLeService.disconnect();
                        unpairDevice(device);
                    }
                    // An error extra is shown as a toast for any state once an OTA status
                    // broadcast arrives.
                    if (mBundle
                            .containsKey("com.cypress.cysmart.backgroundservices.EXTRA_ERROR_OTA")) {
                        String valueReceivedByte = mBundle
                                .getString("com.cypress.cysmart.backgroundservices.EXTRA_ERROR_OTA");
                        ToastUtils.showReplacingToast(valueReceivedByte);
                    }
                }
                if (action.equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) {
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
                    if (bondState == BluetoothDevice.BOND_BONDING) {
                    }
                }
            }
        }
    };

    /**
     * Releases the USB activator when a USB device is detached.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbActivatorManager.getInstance(getApplicationContext()).release();
            }
        }
    };

    /**
     * Refreshes the location page and registers the receivers. The discovery receiver is paired
     * with onPause. The OTA status receiver, guarded by mOtaReceiverRegistered, stays registered
     * until onDestroy, so status broadcasts are still handled while the screen is paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        setOpenLocationState();
        registerReceiver(mServiceDiscoveryListener, GattPrefs.getGattUpdateIntentFilter());
        if (!mOtaReceiverRegistered) {
            registerReceiver(mGattOTAStatusReceiver, GattPrefs.getGattUpdateIntentFilter());
            mOtaReceiverRegistered = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mServiceDiscoveryListener);
    }

    /**
     * This is the progress dialog's stop callback, not the lifecycle onStop; startDfu also calls
     * it with null. It acts only when an OTA characteristic exists: it disables notifications,
     * resets the stored OTA state, clears mFileupgradeStarted, disconnects, removes the bond and
     * resets the button and the status text.
     */
    @Override
    public void onStop(View view) {
        if (mOTACharacteristic != null) {
            stopBroadcastDataNotify(mOTACharacteristic);
            clearDataNPreferences();
            mFileupgradeStarted = false;
            BluetoothLeService.disconnect();
            BluetoothDevice device = BluetoothLeService.bluetoothAdapter.getRemoteDevice(BluetoothLeService.getDeviceAddress());
            unpairDevice(device);
            mUploadButton.setEnabled(true);
            mUploadButton.setText(R.string.begin_update);
            mTvStatus.setText("");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    /**
     * All teardown steps share one try block. If a step throws, for example unregisterReceiver on
     * a receiver that is not registered (IllegalArgumentException), the remaining steps are
     * skipped, but super.onDestroy still runs. Clearing mHandlerFlag stops the delayed record
     * parsing.
     */
    @Override
    public void onDestroy() {
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mHandlerFlag = false;
            unregisterReceiver(mGattOTAStatusReceiver);
            if (mOTACharacteristic != null) {
                String bootLoaderState = GattPrefs.getString(FirmwareUpdateActivity.this, "PREF_BOOTLOADER_STATE");
                if (!bootLoaderState.equalsIgnoreCase("59")) {
                }
                stopBroadcastDataNotify(mOTACharacteristic);
            }
            stopService(gattServiceIntent);
            UsbActivatorManager.getInstance(getApplicationContext()).release();
            unregisterReceiver(mUsbReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Turns notifications off for the characteristic through BluetoothLeService. Used when a
     * session is stopped and when the screen is destroyed.
     */
    void stopBroadcastDataNotify(BluetoothGattCharacteristic characteristic) {
        final int charaProp = characteristic.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        if ((charaProp > 0)) {
            BluetoothLeService.setCharacteristicNotification(characteristic, false);
        }
    }

    /**
     * Finds the OTA characteristic by its UUID string in the stored service, keeps it statically
     * and turns on its notifications. Exceptions, such as those from a null service, are printed.
     */
    void getGattData() {
        try {
            List<BluetoothGattCharacteristic> gattCharacteristics = mBluetoothGattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                if (gattCharacteristic.getUuid().toString().equalsIgnoreCase("00060001-f8ce-11e4-abf4-0002a5d5c51b")) {
                    mOTACharacteristic = gattCharacteristic;
                    prepareBroadcastDataNotify(gattCharacteristic);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the row cursor and offset, wraps the OTA characteristic in a CommandSender, and
     * parses the image header into the silicon ID, revision and checksum type. Counting lines and
     * reading the rows happen 1 s later on a Handler for the calling thread, and are skipped once
     * onDestroy has cleared mHandlerFlag. Failures of the two caught kinds report result 2 and
     * log; other exceptions from the header step reach the catch in updateGUI.
     */
    private void prepareFileWriting() {
        LogUtils2.logInfo(TAG, "prepareFileWriting: ");
        GattPrefs.putInt(this, "PREF_PROGRAM_ROW_NO", 0);
        GattPrefs.putInt(this, "PREF_PROGRAM_ROW_START_POS", 0);
        if (mOTACharacteristic != null) {
            mOtaFirmwareWrite = new CommandSender(mOTACharacteristic);
        }

        try {
            final PacketLogParser parser = new PacketLogParser(mCurrentFilePath);
            parser.setProgressListener(this);
            String[] siliconData = parser.parseHeader();
            mSiliconID = siliconData[0];
            mSiliconRev = siliconData[1];
            mCheckSumType = siliconData[2];
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mHandlerFlag) {
                        try {

                            mTotalLines = parser.countLines();

                            mFlashRowList = parser.readRecords();
                        } catch (IndexOutOfBoundsException e) {

                            sendErrorData();
                            Log.e(TAG, "updateGUI: 文件已损坏");
                        } catch (NullPointerException e) {
                            sendErrorData();
                            Log.e(TAG, "updateGUI: 文件已损坏");
                        }
                    }
                }
            }, 1000);

        } catch (IndexOutOfBoundsException e) {

            sendErrorData();
            Log.e(TAG, "updateGUI: 文件已损坏");
        } catch (NullPointerException e) {
            sendErrorData();
            Log.e(TAG, "updateGUI: 文件已损坏");
        }
    }

    /**
     * Turns notifications on for the characteristic through BluetoothLeService.
     */
    void prepareBroadcastDataNotify(BluetoothGattCharacteristic characteristic) {
        final int charaProp = characteristic.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        if ((charaProp > 0)) {
            BluetoothLeService.setCharacteristicNotification(characteristic, true);
        }
    }

    /**
     * Resets every persisted OTA value: the file names, the second-file path and the bootloader
     * state become "Default", and the row cursor, byte offset and array ID become 0. Afterwards
     * the stored state matches no branch of the OTA receiver, so status broadcasts trigger no
     * command until a new session sets state 56.
     */
    public void clearDataNPreferences() {
        GattPrefs.putString(this, "PREF_OTA_FILE_ONE_NAME", "Default");

        GattPrefs.putString(this, "PREF_OTA_FILE_TWO_PATH", "Default");

        GattPrefs.putString(this, "PREF_OTA_FILE_TWO_NAME", "Default");

        GattPrefs.putString(this, "PREF_BOOTLOADER_STATE", "Default");

        GattPrefs.putInt(this, "PREF_PROGRAM_ROW_NO", 0);

        GattPrefs.putInt(this, "PREF_PROGRAM_ROW_START_POS", 0);

        GattPrefs.putInt(this, "PREF_EXTRA_ARRAY_ID", 0);

    }

    /**
     * Called through the listener registered on the parser. When the reported progress equals
     * mTotalLines and an OTA characteristic exists, it stores state 56, marks the upgrade as
     * started and sends the first command, which starts the receiver's state machine.
     */
    @Override
    public void onFileReadProgressUpdate(int progress) {
        float mTotalLines = this.mTotalLines;
        float p_totalCount = this.mTotalLines;
        if (p_totalCount == progress) {
            if (null != mOTACharacteristic) {
                GattPrefs.putString(FirmwareUpdateActivity.this, "PREF_BOOTLOADER_STATE", "56");
                mFileupgradeStarted = true;
                mOtaFirmwareWrite.sendSimpleCommand(mCheckSumType);
            }
        }
    }

    /**
     * Asks whether to resume with the stored second image. Confirming clears the state and row
     * counters, turns notifications back on, and reads the second-file path before
     * clearDataNPreferences resets it. It then sets mProgressBarPosition to 2 and parses that
     * file. Cancelling only resets the stored values. The dialog is not shown on a destroyed
     * activity, and isDestroyed needs API 17.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void secondFileUpgradation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.alert_message_ota_resume)).setTitle(getResources().getString(R.string.app_name)).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.btn_commit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        //清除公用的配置信息
                        GattPrefs.putString(FirmwareUpdateActivity.this, "PREF_BOOTLOADER_STATE", null);
                        //清除对应的信息
                        GattPrefs.putInt(FirmwareUpdateActivity.this, "PREF_PROGRAM_ROW_NO", 0);
                        GattPrefs.putInt(FirmwareUpdateActivity.this, "PREF_PROGRAM_ROW_START_POS", 0);
                        getGattData();
                        GattPrefs.getString(FirmwareUpdateActivity.this, "PREF_OTA_FILE_ONE_NAME");
                        GattPrefs.getString(FirmwareUpdateActivity.this, "PREF_OTA_FILE_TWO_NAME");
                        mCurrentFilePath = GattPrefs.getString(FirmwareUpdateActivity.this, "PREF_OTA_FILE_TWO_PATH");
                        clearDataNPreferences();
                        mProgressBarPosition = 2;
                        prepareFileWriting();
                    }
                }).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearDataNPreferences();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        if (!isDestroyed()) {
            alertDialog.show();
        }
    }

    /**
     * Handles only mApplicationUpgrade. It selects progress mode 1 and starts parsing; any
     * exception, not only the two kinds caught inside, is reported as result 2.
     */
    private void updateGUI(int messageValue) {
        switch (messageValue) {
            case mApplicationUpgrade: {
                mProgressBarPosition = 1;
                try {
                    prepareFileWriting();
                } catch (Exception e) {

                    sendErrorData();
                    Log.e(TAG, "updateGUI: 文件已损坏");
                }
            }
            break;

            default:
                break;
        }

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_device_update;
    }

    /**
     * Shows the location button while coarse location is not granted, and the confirmation layout
     * once it is. Both views come from the first tutorial page, so this returns early before
     * initData has run.
     */
    private void setOpenLocationState() {
        if (null == openLocation || null == locationOpenLayout) {
            return;
        }
        int state = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (state == PackageManager.PERMISSION_GRANTED) {
            openLocation.setVisibility(View.GONE);
            locationOpenLayout.setVisibility(View.VISIBLE);
        } else {
            openLocation.setVisibility(View.VISIBLE);
            locationOpenLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the tutorial for this handler type. The dfu preference defaults to 1 and is set to
     * 0 after a successful update. The device firmware version is parsed from hex to decimal ("0B"
     * gives 11) and sent only when the launch code is 0; otherwise 0 is sent. On success, the
     * first returned row becomes firmwareBean, and initData builds the pages even when no rows
     * came back. On failure only a toast is shown.
     */
    public void getTipsInfo(String HandlerType) {
        int tips = DefaultPrefs.getInstance().getInt("dfu", 1);
        int fwVersion = 0;
        if (!TextUtils.isEmpty(GattManager.firmwareVersion)) {
            if (code == 0) {
                fwVersion = Integer.valueOf(GattManager.firmwareVersion, 16);
            }

        }
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addParam(HandlerType)
                .addIntParam(0)
                .addIntParam(fwVersion)
                .addIntParam(tips).addVersionCode();

        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(),
                "handleTutorial", paramBuilder);
        new HttpRequester.RequestBuilder().setRequestUrl(url).setUseCache(false).build()
                .execute(new ResponseCallback<PageItem<FirmwareBean>>() {
            @Override
            public void onSuccess(PageItem<FirmwareBean> myResult, boolean fromCache) {
                if (myResult.getData().getRows() != null && !myResult.getData().getRows().isEmpty()) {
                    firmwareBean = myResult.getData().getRows().get(0);
                }
                initData();
            }

            @Override
            public void onFailed(PageItem<FirmwareBean> errorResult) {
                ToastUtils.showReplacingToast(getString(R.string.fail_dfu_check_net));
            }
        });
    }

    /**
     * A theme change recreates the activity; the static OTA fields outlive the recreation.
     */
    @Subscribe
    public void refreshThemeSetting(ThemeChangeEvent event) {
        recreate();
    }


    /**
     * Builds one tutorial page per tip. The counter is incremented inside the constructor call, so
     * i is the 1-based page number for the checks that follow. With three tips, page 1 holds the
     * location controls, page 2 a button to the Bluetooth settings, and page 3 the upload button,
     * status text and firmware label. With a single tip, page 1 is also the last page, and both
     * blocks run on it.
     */
    private void initData() {
        List<FirmwareTipsBean> list = new ArrayList<>();
        if (null != firmwareBean) {
            list = firmwareBean.getUpgradeTutorial();
        }

        if (null != list && list.size() > 0) {

            for (int i = 0; i < list.size(); ) {
                TipsImgView tipsImgView = new TipsImgView(ZApplication.getAppContext(), ++i, list.get(i - 1));
                if (i == 2) {
                    tipsImgView.okButton.setText(R.string.go_cancel_pair);
                    tipsImgView.okButton.setVisibility(View.VISIBLE);
                    tipsImgView.okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(intent);
                        }
                    });
                }

                if (i == 1) {
                    locationOpenLayout = (LinearLayout) ViewFinder.findChild(tipsImgView, R.id.location_open_layout);
                    // The listener set just below replaces any listener attached here, so this
                    // button opens the location settings instead of reaching onClick.
                    openLocation = (Button) ViewFinder.findClickableChild(tipsImgView, R.id.click_ok, this);
                    openLocation.setText(R.string.go_locate);
                    openLocation.setVisibility(View.VISIBLE);
                    setOpenLocationState();
                    openLocation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLocationService();
                        }
                    });
                }

                if (i == list.size()) { //最后一个图片 开始更新按钮
                    // mUploadButton, mTvStatus and tv_firware are bound to page views only here,
                    // and the download and scan code expects them to be set.
                    mUploadButton = (Button) ViewFinder.findClickableChild(tipsImgView, R.id.click_ok, this);
                    mUploadButton.setVisibility(View.VISIBLE);
                    mTvStatus = (TextView) ViewFinder.findChild(tipsImgView, R.id.tv_status);
                    tv_firware = (TextView) ViewFinder.findChild(tipsImgView, R.id.tv_firware);
                    mUploadButton.setText(R.string.begin_update);

                }

                views.add(tipsImgView);
            }
        }

        // The pager, indicator and back/next buttons are set up once the pages exist. Back starts
        // hidden on page 0, and next is hidden when there is only one page.
        if (views != null && views.size() > 0) {
            pagerAdapter = new ViewPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
            viewPager.setPageMargin(0);
            circleIndicator.setViewPager(viewPager);
            if (views.size() == 1) {
                nextLayout.setVisibility(View.GONE);
                nextLayout.setVisibility(View.GONE);
            }
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                }

                @Override
                public void onPageSelected(int position) {

                    // The last page hides next, page 0 hides back, and every other page shows
                    // both.
                    if (position == views.size() - 1) {//最后一页
                        nextLayout.setVisibility(View.GONE);
                        backLayout.setVisibility(View.VISIBLE);
                    } else {
                        nextLayout.setVisibility(View.VISIBLE);
                        backLayout.setVisibility(View.VISIBLE);
                    }
                    if (position == 0) { //第一页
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
        // The firmware label sits on the last page, so it is filled only now that tv_firware has
        // been rebound.
        setDfuFirNum();

    }

    /**
     * Reports an update outcome to the server. In this screen, result is "1" after a success and
     * "2" on errors, and msg names the device family. Nothing is sent when the serial number or
     * the last firmware version is unknown; the version is sent as its hex value parsed to
     * decimal. The response callbacks do nothing.
     */
    private void sendUpdataData(String result, String msg) {
        //固件版本号没有获取到
        if (TextUtils.isEmpty(GattManager.serialNumber) || TextUtils.isEmpty(GattManager.lastFirmwareVersion)) {
            return;
        }

        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addParam(GattManager.serialNumber)
                .addAppInfo()
                .addParam(DeviceInfo2.getModel())
                .addIntParam(DeviceInfo2.getVersionCode(ZApplication.getAppContext()))
                .addParam(DeviceInfo2.getReleaseVersion())
                .addIntParam(Integer.parseInt(GattManager.lastFirmwareVersion, 16))
                .addParam(AppState.batteryLevel)
                .addParam(result)
                .addParam("")
                .addParam(msg)
                .addParam(DeviceInfo2.getBluetoothName());

        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(),
                "handleUpgradeStat", paramBuilder);

        new HttpRequester.RequestBuilder().setRequestUrl(url)
                .setCacheKey(ApiUrlBuilder.buildCacheKey("handleUpgradeStat", url))
                .setUseCache(false).setRequestUrl(url).build().executeWithTag(
                new ResponseCallback<ResultItem>() {
                    @Override
                    public void onSuccess(ResultItem myResult, boolean fromCache) {
                    }

                    @Override
                    public void onFailed(ResultItem errorResult) {
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                    }
                }, "handleUpgradeStat");

    }

    /**
     * Sends the stored handlegradid (0 when unset) and a fixed 2 to the server, forcing a network
     * request. Called each time an image is ready, before startDfu.
     */
    public void sendUpdateHandleNum() {
        int gradId = DefaultPrefs.getInstance().getInt("handlegradid", 0);
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addIntParam(gradId)
                .addIntParam(2);

        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(),
                "updateGradNum", paramBuilder);

        new HttpRequester.RequestBuilder().setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.buildCacheKey("updateGradNum", ""))
                .setRequestUrl(url).build().executeWithTag(
                new ResponseCallback<ResultItem>() {
                    @Override
                    public void onSuccess(ResultItem myResult, boolean fromCache) {

                    }

                    @Override
                    public void onFailed(ResultItem errorResult) {
                    }
                }, "updateGradNum");
    }

    /**
     * Serves the prebuilt pages. Each page view is its own key object, so isViewFromObject
     * compares identity. destroyItem only detaches the view, which stays in views for reuse.
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            if (views != null) {
                return views.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return views.get(position);
        }

    }



}
