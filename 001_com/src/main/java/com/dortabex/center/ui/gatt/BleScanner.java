/*
 * Runs one shared Bluetooth scan for one ScanConfig at a time, picks out gamepad devices by name,
 * range and optional address, and hands a suitable one to a connector. start() stops any earlier
 * scan and, after a short delay, makes the config current and calls startScan(). startScan() uses
 * the BLE scanner when location is on and BluetoothScanner otherwise. Found devices go to the
 * optional ScanListener and, when they match, to connectDevice(), which stops scanning and
 * schedules retryTask; timeoutTask and retryTask report failure through the config's callback. The
 * fields scanning, active, retryCount, config and pending are shared by all these callbacks, and
 * notifyInputDeviceChange() ends the cycle once the expected device appears.
 */
package com.dortabex.center.ui.gatt;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.bluetooth.BluetoothScanner;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.TestEvent;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DistanceUtils;
import com.dortabex.center.utils.GamepadBluetoothManager;
import com.dortabex.center.utils.GattConnector;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BleScanner {

    private static final String TAG = "d";
    /**
     * Created eagerly; the constructor is private, so every caller shares the scan state below.
     */
    private static final BleScanner INSTANCE = new BleScanner();

    public static BleScanner getInstance() {
        return INSTANCE;
    }

    /**
     * True while a scan is running; it stops startScan() from starting a second scan and tells
     * stopScan() whether the BLE scanner must be stopped.
     */
    private boolean scanning;
    /**
     * Set when a config becomes current and cleared by notifyInputDeviceChange(); retryTask only
     * rescans while it is true.
     */
    private boolean active;
    /**
     * Counts retryTask runs since the last delayed start and is compared against the config's max
     * retries.
     */
    private int retryCount;
    /**
     * Config of the scan in progress; null when nothing is registered.
     */
    private ScanConfig config;
    /**
     * Config waiting for its delayed start; replacing or clearing it makes the earlier delayed
     * runnable return without starting.
     */
    private ScanConfig pending;

    private BleScanner() {
    }

    /**
     * A null config is ignored. With a current config, that config is unregistered and the new one
     * starts after 300 ms; with none, both scanners are force-stopped and the start waits 1000 ms.
     * If start() is called again within the delay, pending changes, and each runnable checks
     * pending by reference, so only the latest config starts.
     */
    public void start(ScanConfig config){
        if(config == null) return;
        if(this.config != null){
            unregister(this.config);
            pending = config;
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    if(pending != config) return;
                    pending = null;
                    // Each newly started config gets a fresh retry budget.
                    retryCount = 0;
                    BleScanner.this.config = config;
                    active = true;
                    startScan();
                }
            }, 300);
        } else {
            // With no current config the scanning flag may not match a scan still running, so both
            // scanners are stopped without checking it.
            forceStopScan();
            pending = config;
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    if(pending != config) return;
                    pending = null;
                    retryCount = 0;
                    BleScanner.this.config = config;
                    active = true;
                    startScan();
                }
            }, 1000);
        }
    }

    /**
     * Configs are matched by reference, so the caller must pass the same instance it gave to
     * start(). A pending config is cancelled; a current one also has its timeout and retry tasks
     * cancelled and its scan stopped. Any other config leaves the state untouched.
     */
    public void unregister(ScanConfig config){
        if(pending == config) pending = null;
        if(this.config == config){
            this.config = null;
            ZApplication.cancelRunnable(timeoutTask);
            ZApplication.cancelRunnable(retryTask);
            stopScan();
        }
    }

    /**
     * Ends the scan cycle when an input device with the expected name appears. With no config or
     * no configured name, any non-empty name counts; otherwise the reported name must contain the
     * configured one, e.g. configured "Pad" matches "Pad X". Calls made while inactive or with an
     * empty name are ignored.
     */
    public void notifyInputDeviceChange(String deviceName){
        if(!active || TextUtils.isEmpty(deviceName)) return;
        LogUtils2.logInfo(TAG, "notifyInputDeviceChange " + deviceName);
        if(config == null || TextUtils.isEmpty(config.getDeviceName())){
            active = false;
        } else if(deviceName.contains(config.getDeviceName())){
            active = false;
        }
        // Cancelling both tasks prevents a later timeout callback or rescan once the expected
        // device has been reported.
        if(!active){
            ZApplication.cancelRunnable(timeoutTask);
            ZApplication.cancelRunnable(retryTask);
            stopScan();
        }
    }

    /**
     * Does nothing if a scan is already running. In both branches the scan is bounded by
     * timeoutTask, which is scheduled after config.getTimeout() milliseconds.
     */
    private void startScan() {
        try {
            if(scanning){
                LogUtils2.logInfo(TAG, "mIsScanning ...");
                return;
            }
            // With location off, the BluetoothScanner fallback is used instead of the BLE scanner.
            if (!SystemUtils.isLocationEnabled(ZApplication.getAppContext())) {
                scanning = true;

                LogUtils2.logDebug(TAG, "startScanBluetooth ...");
                BluetoothScanner.getInstance().startScan(new BluetoothScanner.ScanListener() {
                    @Override
                    public void onDeviceFound(BluetoothDevice device) {

                        LogUtils2.logDebug(TAG, "onFound name="+device.getName()+", address="+device.getAddress());
                        // The listener, when set, sees every found device, whether it matches or
                        // not.
                        if (listener != null) {
                            listener.onDeviceFound(device, config, config.isDiscoveryOnly());
                        }

                        // Names containing "C2" are not connected in this path. With an address
                        // configured, only that address connects and a TestEvent is posted; with
                        // no address, a matching name connects. Discovery-only configs do not
                        // connect.
                        if(matchesDeviceName(device.getName()) && !device.getName().contains("C2")) {
                            LogUtils2.logDebug(TAG, "onFound name="+device.getName()+", address="+device.getAddress());
                            if(!TextUtils.isEmpty(config.getDeviceAddress()) && device.getAddress().equals(config.getDeviceAddress())
                                    && !config.isDiscoveryOnly()){
                                connectDevice(device);
                                BusProvider.post(new TestEvent(device.getAddress(), false));
                            } else if(TextUtils.isEmpty(config.getDeviceAddress()) && !config.isDiscoveryOnly()){
                                connectDevice(device);
                            }
                        }
                    }

                    @Override
                    public void onScanFinished(HashMap<String, BluetoothDevice> deviceMap) {
                        if (listener != null) {
                            listener.onScanEnd();
                        }
                        // A toast is shown when the finished scan held no device with a matching
                        // name, including when the map is null.
                        boolean found = false;
                        if (deviceMap != null) {
                            for (BluetoothDevice d : deviceMap.values()) {
                                if (matchesDeviceName(d.getName()) && !d.getName().contains("C2")) found = true;
                            }
                        }
                        if (!found) {
                            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.not_found_bluetooth));
                        }
                    }
                });
                ZApplication.runDelayed(timeoutTask, config.getTimeout());
            }else {
                BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
                // Low-latency mode with a 1000 ms report delay delivers results in batches to
                // onBatchScanResults instead of one at a time.
                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setReportDelay(1000L)
                        .setUseHardwareBatchingIfSupported(false)
                        .build();
                List<ScanFilter> filters = new ArrayList<>();
                // A null service UUID gives a filter with no service constraint.
                filters.add(new ScanFilter.Builder().setServiceUuid(GattManager.serviceUuid == null ? null : new android.os.ParcelUuid(GattManager.serviceUuid)).build());
                scanner.startScan(filters, settings, scanCallback);

                LogUtils2.logDebug(TAG, "startScanBluetooth ...");

                // This is set only after startScan returns, so if startScan throws, stopScan() will
                // not call the BLE scanner's stopScan.
                scanning = true;
                ZApplication.runDelayed(timeoutTask, config.getTimeout());
            }
        }
        catch(Exception ex){
            LogUtils2.logError(TAG, "startScanBluetooth err:" + ex);
            ex.printStackTrace();
            timeoutTask.run();
        }
    }

    /**
     * The BLE scanner is stopped only if scanning is set, and the flag is cleared first, so a
     * repeated call does nothing on that side. Exceptions are logged and swallowed.
     */
    private void stopScan() {
        LogUtils2.logInfo(TAG, "stopScan");
        try{
            // Also stop the fallback scanner
            BluetoothScanner.getInstance().stopScan();
            if(scanning) {
                scanning = false;
                BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
                scanner.stopScan(scanCallback);
            }
        }
        catch(Exception ex){
            LogUtils2.logError(TAG, "stopScan err:" + ex);
            ex.printStackTrace();
        }
    }
    /**
     * Unlike stopScan(), this stops the BLE callback whatever the scanning flag says, and it
     * leaves the flag unchanged.
     */
    private void forceStopScan() {
        LogUtils2.logInfo(TAG, "forceStopScan");
        try{
            BluetoothScanner.getInstance().stopScan();
            BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            scanner.stopScan(scanCallback);
        }
        catch(Exception ex){
            LogUtils2.logError(TAG, "forceStopScan err:" + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Stops the scan and its timeout before connecting. Then, on a high-priority runnable, it
     * schedules retryTask after the config's retry delay, so a rescan follows unless
     * notifyInputDeviceChange() cancels it first. Connection errors are only printed, and the
     * scheduled retry stays in place.
     */
    private void connectDevice(BluetoothDevice device) {
        LogUtils2.logDebug(TAG, "connect name="+device.getName()+", address="+device.getAddress());
        ZApplication.cancelRunnable(timeoutTask);
        stopScan();
        ZApplication.runHighPriority(new Runnable() {
            @Override
            public void run() {
                ZApplication.cancelRunnable(retryTask);
                // Read once into a local, so the retry is scheduled only when a config is still
                // registered at this point.
                ScanConfig sc = config;
                if (sc != null) {
                    ZApplication.runDelayed(retryTask, sc.getRetryDelay());
                }
                try {
                    LogUtils2.logDebug("GattDevice", "BluetoothAdmin().connect");
                    // Names accepted by isQ1Name are bonded. Other devices connect through
                    // GamepadBluetoothManager when the config asks for the admin connector, and
                    // through GattConnector otherwise.
                    if (BluetoothDeviceUtils.isQ1Name(device.getName())) {
                        device.createBond();
                    } else {
                        if (config !=null&&config.useAdminConnector()) {
                            GamepadBluetoothManager admin = new GamepadBluetoothManager(ZApplication.getAppContext());
                            admin.connect(device);
                        } else {
                            GattConnector adminGatt = new GattConnector();
                            adminGatt.connect(device);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A name matches only if it is non-empty, a config is set, and the name is a supported gamepad
     * or known joystick name. A configured device name must then appear inside it, while an empty
     * configured name accepts any such name.
     */
    private boolean matchesDeviceName(String name){
        if(TextUtils.isEmpty(name)) return false;

        if(config != null) {
            String deviceName = config.getDeviceName();
            if(BluetoothDeviceUtils.isSupportedGamepadName(name) || BluetoothDeviceUtils.isKnownJoystickName(name)) {
                if(!TextUtils.isEmpty(deviceName)) return name.contains(deviceName);
                return true;
            }
        }
        return false;
    }

    /**
     * Handles batched BLE results one at a time. A result can be connected only if it has a scan
     * record and a matching name without "C2" (unless the name holds "KP70C2"). Its RSSI is turned
     * into a distance for the range check.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                if (result.getScanRecord() != null) {
                    // 如果设备名称包含 "C2"，但也包含 "KP70C2"，则允许连接
                    if(matchesDeviceName(result.getDevice().getName())
                            && (!result.getDevice().getName().contains("C2") || result.getDevice().getName().contains("KP70C2"))){
                        double distance = DistanceUtils.calculateDistance(result.getRssi());
                        BluetoothDevice device = result.getDevice();

                        LogUtils2.logDebug(TAG, "ble scan name="+device.getName()+", distance="+distance+", address="+device.getAddress());
                        // For the configured address a TestEvent is posted even when the device is
                        // out of range or the config is discovery-only. Connecting needs both
                        // range and a non-discovery config.
                        if(!TextUtils.isEmpty(config.getDeviceAddress()) && device.getAddress().equals(config.getDeviceAddress())){
                            if(isWithinRange(distance)){
                                if(!config.isDiscoveryOnly()) {
                                    connectDevice(result.getDevice());
                                }
                            }
                            BusProvider.post(new TestEvent(device.getAddress(), false));
                        } else if(TextUtils.isEmpty(config.getDeviceAddress()) && isWithinRange(distance)
                                && !config.isDiscoveryOnly()){
                            // Returning here skips the listener for this result and drops the rest
                            // of the batch, since the scan has just been stopped.
                            connectDevice(result.getDevice());
                            return;
                        }
                    }
                }
                // Every other result, with or without a scan record, reaches the listener when one
                // is set, followed by onScanEnd for that result.
                if (listener != null) {
                    listener.onDeviceFound(result.getDevice(), config, config.isDiscoveryOnly());
                }
                if (listener != null) {
                    listener.onScanEnd();
                }
            }
        }
    };


    /**
     * Runs after the config's timeout, or directly from a failed startScan(). It stops the scan
     * and calls the current config's onTimeout, but leaves active set.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            LogUtils2.logInfo(TAG, "scan timeout ...");
            synchronized (BleScanner.this) {
                stopScan();
                ScanConfig sc = BleScanner.this.config;
                if(sc != null && sc.getCallback() != null){
                    sc.getCallback().onTimeout();
                }
            }
        }
    };

    /**
     * Scheduled by connectDevice() after each connect attempt. It rescans while active is set,
     * AppState.userIdText is empty and the incremented count is below max retries; otherwise it
     * reports onTimeout. With max retries 3, the runs give counts 1 and 2 (rescan) and then 3
     * (timeout); with 0, the first run times out.
     */
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            retryCount++;
            if(active && TextUtils.isEmpty(AppState.userIdText) && retryCount < config.getMaxRetries()) {
                ZApplication.runHighPriority(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because notifyInputDeviceChange() may clear active before
                        // this runnable executes.
                        if(active){
                            startScan();
                        }
                    }
                });
            } else {
                ScanConfig sc = BleScanner.this.config;
                if(sc != null && sc.getCallback() != null){
                    sc.getCallback().onTimeout();
                }
            }
        }
    };

    /**
     * Also true during the 300 or 1000 ms wait before a pending start.
     */
    public boolean isScanning() {
        return scanning || pending != null;
    }

    /**
     * The distance must be strictly below the config's threshold: with the default 15, a distance
     * of 14.9 is in range and 15 is not. With no config, every device is out of range.
     */
    private boolean isWithinRange(double distance) {
        if(config != null) {
            return distance < config.getRssiThreshold();
        }
        return false;
    }


    /**
     * Receives each reported device together with the current config and its discovery-only flag,
     * plus scan-end notices.
     */
    public interface ScanListener {
        void onDeviceFound(BluetoothDevice device, ScanConfig config, boolean discoveryOnly);
        void onScanEnd();
    }

    private ScanListener listener;

    /**
     * Only one listener is kept; a new call replaces it, and null stops the notifications.
     */
    public void setListener(ScanListener listener) {
        this.listener = listener;
    }


}
