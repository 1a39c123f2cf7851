/*
 * Keeps one Bluetooth LE link to a gamepad. It connects over GATT, finds the service and
 * characteristics whose UUIDs contain fixed fragments and turns on their notifications. A single
 * background thread then drains a queue of outgoing packets, writing one at a time and waiting up
 * to 200 ms for each write callback. Incoming reads and notifications pass through
 * onDataAvailable, which hands them to a device-family protocol helper or parses them here,
 * updating the static device-info fields and AppState and posting events on the BusProvider bus.
 * Key-mapping templates are serialized as compressed JSON, compressed msgpack blocks or a custom
 * protocol and cut into short framed packets on the same queue. The expected order is
 * initBluetooth or initAdapter, then connectToAddress; service discovery runs one second after the
 * link comes up, queued packets leave only once the notification descriptor write has set the
 * ready flag, and a disconnect clears the per-device state.
 */
package com.dortabex.center.ui.gatt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.e2ota.ch583.ota.util.HexUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.DirFunProtocol;
import com.dortabex.center.bean.IKeyBoardTemplate;
import com.dortabex.center.bean.IKeyTemplate;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.bluetooth.BluetoothScanner;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.business.otto.ActivatorCheckDeviceEvent;
import com.dortabex.center.business.otto.BatteryEvent;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.DeviceModeEvent;
import com.dortabex.center.business.otto.FirNumChangeEvent;
import com.dortabex.center.business.otto.GattConnectEvent;
import com.dortabex.center.business.otto.GattResultEvent;
import com.dortabex.center.business.otto.GattStatusChangeEvent;
import com.dortabex.center.business.otto.IncreaseOrDecreaseChangeEvent;
import com.dortabex.center.business.otto.ProjectionChangeEvent;
import com.dortabex.center.business.otto.RestartBleEvent;
import com.dortabex.center.business.otto.TestEvent;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.service.BluetoothLeService;
import com.dortabex.center.ui.service.InjectService;
import com.dortabex.center.ui.widget.dialog.DeviceReadInfoTimeoutDialog;
import com.dortabex.center.utils.StartupHelper;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.ChannelCommandHandler;
import com.dortabex.center.utils.Compressor;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.InputDeviceUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.PcProtocol;
import com.dortabex.center.utils.ScreenUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.UsbDetector;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Shared state is split: connection, characteristic and queue fields live on the single instance,
 * while device identity such as firmware, board and battery values sits in static fields that
 * other classes read directly and the disconnect callback resets.
 */
@SuppressLint("NewApi")
public class GattManager implements InputManager.InputDeviceListener {

    // null (any pad) while the setting GattUuids.SERVICE is blank
    public static final UUID serviceUuid = GattUuids.SERVICE.isEmpty() ? null : UUID.fromString(GattUuids.SERVICE);
    private static final UUID defaultUuid = serviceUuid;
    public static boolean stateFlag = false;
    /**
     * Hex text reported by the device or derived in pollDeviceInfo; the template senders parse it
     * with radix 16 and fall back to 0 when it is null or not hex, and the disconnect callback
     * empties it.
     */
    public static String firmwareVersion;
    public static String hardwareNumber;
    public static String boardNumber;
    public static String projectNumber;
    /**
     * Set alongside firmwareVersion by setFirmwareVersion but left untouched by the disconnect
     * callback, so it still holds the previous device's value after the link drops.
     */
    public static String lastFirmwareVersion;
    public static String chipNumber;
    public static String subNumber;
    public static String serialNumber = "";
    /**
     * Display form of the firmware: "1.0.<n>" from a device info reply on known products, or
     * "<major>.<two-digit minor>" from pollDeviceInfo, which keeps reading while this is empty or
     * "0.00".
     */
    public static String versionName = "";
    /**
     * Battery values keyed by the connect address with "1" appended; the battery reply adds
     * entries and nothing here removes them.
     */
    public static HashMap<String, Integer> batteryLevels = new HashMap<>();
    public static int batteryLevel = 0;
    /**
     * Starts at 1 and is reset to 1 on disconnect; pollDeviceInfo overwrites it with byte 4 of a
     * 7320 read whose first byte is 13.
     */
    public static int deviceType = 1;
    /**
     * Created during class initialisation, so the constructor and its sender thread run the first
     * time GattManager is touched, before any Bluetooth setup.
     */
    private static final GattManager sInstance = new GattManager();
    /**
     * Filled by initBluetooth or initAdapter; connectGatt, disconnect, readCharacteristic and
     * setNotification do nothing while it is null.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Holds BluetoothProfile state values; connectGatt sets 1, the platform's STATE_CONNECTING,
     * and the callback later sets connected or disconnected.
     */
    public int connectionState = 0;
    /**
     * Current GATT client, replaced by each connectGatt call; the disconnect callback clears it
     * only when the callback's client is this same object, so a late callback from an older client
     * leaves a newer one in place.
     */
    public BluetoothGatt gatt;
    public String connectedAddress;
    public boolean connected;
    /**
     * The four characteristics below are picked by discoverCharacteristics from UUID fragments:
     * 7312 for commands written by the sender thread, 7311 for configuration notifications, 7313
     * for the notify channel and 7320 for polled reads.
     */
    public BluetoothGattCharacteristic commandCharacteristic;
    public BluetoothGattCharacteristic configCharacteristic;
    public BluetoothGattCharacteristic notifyCharacteristic;
    public BluetoothGattCharacteristic readCharacteristic;
    private String deviceName;
    private String deviceAddress;
    public boolean scanning;
    /**
     * Set by the sender thread just before it waits on sendLock; every enqueuer checks and clears
     * it under the same lock, so one notify is issued per wait, and nobody notifies while the
     * thread is busy writing because it rechecks the queue after each packet.
     */
    private boolean waiting;
    public BluetoothManager bluetoothManager;
    /**
     * False from each new connection until 200 ms after the 7313 descriptor write; while false the
     * sender thread leaves queued packets in place and pcCallback.onWrite drops its data.
     */
    private boolean ready;
    /**
     * First byte of the packet in flight; onCharacteristicWrite counts a write as confirmed only
     * when the written value's first byte matches it.
     */
    private byte lastCommand;
    /**
     * Cleared by the sender before each write and set under pauseLock by signalWriteDone; read
     * after the timed wait to choose between removing the packet and counting a failure.
     */
    private boolean writeDone;
    /**
     * The packet at the head stays in the queue until its write is confirmed or it is dropped, so
     * producers on any thread may keep appending while one write is outstanding.
     */
    private Queue<byte[]> sendQueue = new ConcurrentLinkedQueue<byte[]>();
    /**
     * Guards the waiting flag and the idle wait of the sender thread.
     */
    private final Object sendLock = new Object();
    /**
     * Guards writeDone and the per-packet wait of up to 200 ms for a write confirmation.
     */
    private final Object pauseLock = new Object();
    /**
     * Armed by recordModeSwitch; the next disconnect callback clears it and starts a scan for a
     * device named switchType.
     */
    private boolean pendingSwitch;
    private String switchType;
    /**
     * Address of the device that testRunnable unpaired; timeoutRunnable scans for exactly this
     * address.
     */
    private String testAddress;
    /**
     * Percent values for the 3-bit battery code in report type 12 of the T9 and T6P2A families:
     * code 1 gives 50, 2 gives 70, 3 or 4 give 100, any other code 20.
     */
    private static final int businessLowBattery = 20;
    private static final int businessNormalBattery = 50;
    private static final int businessGoodBattery = 70;
    private static final int businessFullBattery = 100;
    /**
     * -1 means no battery report since the last disconnect; onNotify posts a BatteryEvent only
     * when the mapped percent differs, and syncInjectState reposts it only when it is 0 or more.
     */
    private int batteryPercent = -1;
    public static int connectionFlag = 0;
    /**
     * Byte 6 of the last device-mode reply, reset to 0 on disconnect; value 3 drives
     * switchIfNeeded.
     */
    public static int deviceMode = 0;
    /**
     * Byte 2 packs the selected side in bit 2 and its key in bits 0-1, as read by getModeState and
     * written by getModeKey and setModeKey; syncData queues this array object itself.
     */
    private byte[] syncBytes = {};
    /**
     * Byte 2 holds modeLeft in bits 4-5 and modeRight in bits 6-7, written by sendModeState, which
     * queues this same array object.
     */
    private byte[] switchBytes = {};
    /**
     * Per-side key values 0-3, seeded from bits 4-5 and 6-7 of the first mode report after service
     * discovery.
     */
    private int modeLeft = 0;
    private int modeRight = 0;
    /**
     * Null until the first mode report after service discovery; checkMode uses the null to seed
     * modeLeft and modeRight once per connection.
     */
    private Byte cachedByte = null;
    /**
     * Shows the load-failed dialog; scheduleLoadFailed posts it 7 s after discovery for some
     * devices, and it is cancelled by the device info reply with record 00 00, by rediscovery and
     * by disconnect.
     */
    private Runnable loadFailedRunnable = new Runnable() {
        @Override
        public void run() {
            DeviceReadInfoTimeoutDialog.show(ZApplication.getAppContext(), StringHelper.getStringRes(R.string.ble_info_load_failed_tips), "");
        }
    };

    /**
     * Receives link, discovery, read, notify and write events from the Bluetooth stack, which
     * calls it on its own thread rather than the main thread; device input enters through
     * onDataAvailable and write confirmations release the sender thread.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Connected: records the address, announces the link and schedules service discovery 1000
        // ms later; readiness and the queue are reset so packets from an earlier link do not go
        // out before notifications are on. Disconnected: clears identity fields, stops polling,
        // closes the client and after 300 ms starts a pending switch scan. Exceptions are printed
        // and swallowed so they do not propagate into the stack's callback thread.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    connectionState = BluetoothProfile.STATE_CONNECTED;
                    LogUtils2.logInfo("GattManager", "Connected to GATT server.");

                    LogUtils2.writeMappingLog("Connected to GATT server.");
                    connectedAddress = gatt.getDevice().getAddress();
                    connected = true;
                    BusProvider.post(new GattStatusChangeEvent(true, gatt.getDevice().getName()));
                    // Discovery uses the field rather than the callback's client and checks it for
                    // null, so a disconnect within the second skips discovery and a newer client,
                    // if any, is the one discovered.
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (GattManager.this.gatt != null) {
                                boolean result = GattManager.this.gatt.discoverServices();
                                LogUtils2.logDebug("GattManager", "discoverServices : " + result);
                            }
                        }
                    }, 1000);
                    BusProvider.post(new GattConnectEvent());
                    // Clearing ready and the queue here means the sender thread holds any new
                    // packets until discoverCharacteristics and delayReady set ready again.
                    batteryLevel = 0;
                    ready = false;
                    sendQueue.clear();

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    connectionState = BluetoothProfile.STATE_DISCONNECTED;
                    LogUtils2.logInfo("GattManager", "Disconnected from GATT server.");

                    LogUtils2.writeMappingLog("Disconnected from GATT server.");
                    // The fields reset below are what other code reads as the current device; the
                    // FirNumChangeEvent posted after the reset tells listeners that chip and board
                    // values are now empty.
                    AppState.isConfigLoaded = false;
                    connectedAddress = "";
                    commandCharacteristic = null;
                    notifyCharacteristic = null;
                    configCharacteristic = null;
                    connected = false;
                    deviceAddress = null;
                    firmwareVersion = "";
                    versionName = "";
                    batteryPercent = -1;
                    deviceType = 1;
                    chipNumber = "";
                    boardNumber = "";
                    deviceMode = 0;
                    AppState.hourCode = "";
                    AppState.secondCode = "";

                    modeHelper.stopPolling();

                    BusProvider.post(new FirNumChangeEvent());

                    BusProvider.post(new GattStatusChangeEvent(false, gatt.getDevice().getName()));
                    // close releases the platform client so the next link needs a new connectGatt;
                    // the cache refresh result is only logged.
                    if (gatt != null) {
                        boolean result = BluetoothLeService.refreshDeviceCache(gatt);
                        LogUtils2.logDebug("GattManager", "STATE_DISCONNECTED refreshDeviceCache : " + result);
                        gatt.close();
                    }
                    if (GattManager.this.gatt == gatt) {
                        GattManager.this.gatt = null;
                    }
                    cancelLoadFailed();
                    // Stops the T9/T6P2A polling loop; onServicesDiscovered restarts it on the
                    // next connection.
                    InjectService.taskHandler.removeCallbacks(pollRunnable);
                    // After 300 ms, if a mode switch was recorded, scans by the name switchType:
                    // 10 s per attempt, 3 s between attempts, up to 5 retries and a threshold
                    // value of 15.
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //connect to the selected bt device
                            if (pendingSwitch) {
                                pendingSwitch = false;
                                ScanConfig config = new ScanConfig.Builder()
                                        .setTimeout(10 * 1000)
                                        .setRetryDelay(3000)
                                        .setDeviceName(switchType)
                                        .setRssiThreshold(15)
                                        .setMaxRetries(5)
                                        .build();
                                BleScanner.getInstance().start(config);
                            }
                        }
                    }, 300);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // On success the load-failed timer is restarted by cancelling before scheduling, so
        // repeated discoveries leave one pending run. The characteristics are then wired, and T9
        // and T6P2A devices with a command characteristic get their mode state reset and synced
        // and the 500 ms poll started. modeHelper polling starts for every family.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtils2.logDebug("GattManager", "onServicesDiscovered received: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                cancelLoadFailed();
                scheduleLoadFailed();
                discoverCharacteristics();

                if ((BluetoothDeviceUtils.isT9() || BluetoothDeviceUtils.isT6P2A()) && commandCharacteristic != null) {
                    // Nulling cachedByte makes the next mode report reseed modeLeft and modeRight
                    // in checkMode; byte 2 of syncBytes is cleared to side 0, key 0 before the
                    // first sync.
                    cachedByte = null;
                    syncBytes[2] = 0;
                    syncData();

                    // Removing first keeps a single poll chain even when services are discovered
                    // more than once.
                    InjectService.taskHandler.removeCallbacks(pollRunnable);
                    InjectService.taskHandler.postDelayed(pollRunnable, 500);
                }

                modeHelper.startPolling();
            }
        }

        // Failed reads are ignored; successful ones are parsed like notifications.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            int status1 = status;
            if (status1 == BluetoothGatt.GATT_SUCCESS) {
                onDataAvailable("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onDataAvailable("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
        }

        // Confirms the packet written by the sender thread; failed writes and mismatching first
        // bytes are not signalled, so the sender times out after 200 ms and counts a failure.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status != BluetoothGatt.GATT_SUCCESS || characteristic == null) {
                return;
            }

            try {
                int cmd = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                byte[] bs = characteristic.getValue();
                logTrace(bs, "onCharacteristicWrite");

                if (cmd == lastCommand) {
                    signalWriteDone();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Legacy LE scan callback used by setScanning; each result is handled on the main thread,
     * where a result whose address passes the prefix check stops the scan, and a connection starts
     * when the advertised name is empty or contains the fixed marker.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String deviceAddr = device.getAddress();
                        if (deviceAddr.startsWith("")) {
                            if (scanning) {
                                bluetoothAdapter.stopLeScan(scanCallback);
                                scanning = false;
                            }
                            deviceName = device.getName();
                            if (TextUtils.isEmpty(deviceName) || deviceName.contains("BETOP")) {
                                connectToAddress(device.getAddress());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    };

    /**
     * Field initialisers, including pcCallback, run before this body, so the listener handed to
     * PcProtocol is already built; the sender thread starts here and idles on sendLock until
     * packets arrive and ready is set.
     */
    private GattManager() {
        setupDefaults();
        startSendThread();
        pcProtocol = new PcProtocol();
        pcProtocol.setListener(pcCallback);
        modeHelper = new PcGattHandler();
    }

    /**
     * Single consumer of sendQueue: it peeks the head, writes it, waits up to 200 ms for
     * onCharacteristicWrite and removes the packet only after confirmation. The loop has no exit
     * condition, and an interrupt while idle is only printed.
     */
    private void startSendThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int failCount = 0;
                int dropCount = 0;
                while (true) {
                    byte[] data = null;
                    synchronized (sendLock) {
                        // The thread idles when ready is false even if packets are queued;
                        // delayReady and every enqueuer wake it, and after waking it loops back to
                        // peek under the lock.
                        if (ready && !sendQueue.isEmpty()) {
                            data = sendQueue.peek();
                        } else {
                            waiting = true;
                            try {
                                sendLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // With no command characteristic or client, whatever is queued is discarded,
                    // so packets enqueued while disconnected or before discovery do not survive to
                    // the next link; a null data after a wake-up just loops.
                    if (commandCharacteristic != null && gatt != null) {
                        if (data != null) {
                            // writeDone is cleared before the write, so a confirmation for this
                            // write is still seen after the wait even when it arrives before
                            // waitForWrite starts.
                            writeDone = false;
                            lastCommand = data[0];
                            commandCharacteristic.setValue(data);
                            logTrace(data, "Send");
                            writeNoResponse(commandCharacteristic);
                            waitForWrite(200L);
                            if (writeDone) {
                                sendQueue.poll();
                                failCount = 0;
                                dropCount = 0;
                                continue;
                            }
                            // a packet is dropped after three unconfirmed writes, the whole queue after three drops
                            if (++failCount > 2) {
                                if (++dropCount > 2) {
                                    sendQueue.clear();
                                    failCount = 0;
                                    dropCount = 0;
                                    continue;
                                }
                                sendQueue.poll();
                                failCount = 0;
                            }
                        }
                        continue;
                    }
                    sendQueue.clear();
                }
            }
        }).start();
    }

    public static GattManager getInstance() {
        return sInstance;
    }

    /**
     * Without the BLE feature it returns before touching the adapter, leaving bluetoothAdapter
     * null so connectGatt refuses later; StartupHelper.init runs either way. The adapter comes
     * through a local BluetoothManager, so the bluetoothManager field is left for initAdapter to
     * fill.
     */
    public void initBluetooth() {
        LogUtils2.logInfo("GattManager", "init=====");
        StartupHelper.init();
        boolean hasBle = ZApplication.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (!hasBle) {
            return;
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) ZApplication.getAppContext()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        BluetoothScanner.getInstance().init(ZApplication.getAppContext());
    }

    /**
     * Handler on the main looper; testRunnable and timeoutRunnable are posted here so the unpair
     * and the rescan run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Drops the current link and connects to the new address 200 ms later; gatt.disconnect only
     * requests the drop, and when the old client's disconnect callback arrives later, the identity
     * check keeps the newly created client.
     */
    public void connectToAddress(String address) {
        LogUtils2.logInfo("GattManager", "start=====address：" + address);
        if (initAdapter()) {
            disconnect();
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    connectGatt(address);
                }
            }, 200);
        }
    }

    /**
     * Arms the 7 s load-failed dialog only when the first name check accepts AppState.userIdText
     * and the three exclusion checks all reject it; other devices get no timeout dialog.
     */
    private void scheduleLoadFailed() {
        if (BluetoothDeviceUtils.isBetopName(AppState.userIdText)&&
                !BluetoothDeviceUtils.isAx1OrN2Bfm() && !BluetoothDeviceUtils.isKnownProductName(AppState.userIdText) &&
                !BluetoothDeviceUtils.isBd3sn()) {
            ZApplication.runDelayed(loadFailedRunnable, 7000);
        }
    }

    private void cancelLoadFailed() {
        ZApplication.cancelRunnable(loadFailedRunnable);
    }

    /**
     * Only requests the drop; state is cleared in the disconnect callback. Scanning stops first so
     * a late scan result does not start a new connection while the old one is closing.
     */
    public void disconnect() {
        try {
            if (bluetoothAdapter == null || gatt == null) {
                LogUtils2.logInfo("GattManager", "BluetoothAdapter not initialized");
                return;
            }
            stopScan();
            gatt.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the scanning
     */
    public void stopScan() {
        // On releases below API 18 the call does nothing, leaving any running scan on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setScanning(false);
        }
    }

    /**
     * Starts or stops the LE scan, asking to enable Bluetooth first if it is off.
     */
    private void setScanning(boolean enable) {
        // startActivity returns at once, so the scan start or stop below runs without waiting for
        // the user's answer.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ZApplication.getAppContext().startActivity(enableBtIntent);
        }
        if (enable) {
            scanning = true;
            bluetoothAdapter.startLeScan(scanCallback);
        } else {
            scanning = false;
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    /**
     * onNotify sees every non-empty value first for the family protocols; then the first byte
     * selects a built-in handler: 0 and 1 go to the two key-report handlers, 17 or 18 to
     * convertResponse, and other values get no further handling here.
     */
    private void onDataAvailable(final String action,
                                 BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        if (data == null || data.length <= 0) {
            return;
        }

        onNotify(characteristic.getUuid().toString(), data);
        if (data[0] == 0) {
            BetopKeyCache.onReport(data);
            logResponse(data);
        } else if (data[0] == 1) {
            KeyAlias.handleReport(data);
            logResponse(data);
        } else if (data[0] == 17 || data[0] == 18) {
            convertResponse(data);
        }

    }

    /**
     * Formats the bytes only when LogUtils2.logEnabled is set, so notifications carry no
     * formatting cost with logging off.
     */
    private void logResponse(byte[] bs) {
        if (!LogUtils2.logEnabled) {
            return;
        }
        final StringBuilder stringBuilder = new StringBuilder(bs.length);
        for (byte byteChar : bs)
            stringBuilder.append(String.format("", byteChar));
        LogUtils2.logInfo("xxx", "convertResponse: " + stringBuilder.toString());
    }

    /**
     * Formats and logs regardless of the logging switch and returns the text; its caller here logs
     * the returned text again.
     */
    private String bytesToHex(byte[] bs) {
        final StringBuilder stringBuilder = new StringBuilder(bs.length);
        for (byte byteChar : bs)
            stringBuilder.append(String.format("", byteChar));
        String info = stringBuilder.toString();
        LogUtils2.logInfo("GattManager", "convertResponse: " + info);
        return info;
    }

    /**
     * The manager is looked up once and cached, but the adapter is fetched again on every call;
     * connectToAddress proceeds only when this returns true.
     */
    public boolean initAdapter() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) ZApplication.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                LogUtils2.logDebug("GattManager", "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            LogUtils2.logDebug("GattManager", "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Walks every service whose UUID text contains 7310 and assigns characteristics by UUID
     * substring, so a characteristic matching several fragments is assigned to each. The 7311
     * notification and read are issued at once, while the 7313 descriptor write waits 500 ms,
     * giving the earlier requests time to finish, since BluetoothGatt rejects a new request while
     * one is pending.
     */
    private void discoverCharacteristics() {
        List<BluetoothGattService> list = getServices();
        for (BluetoothGattService bluetoothGattService : list) {
            LogUtils2.logDebug("GattManager", "getUuid:" + bluetoothGattService.getUuid().toString());
            if (bluetoothGattService.getUuid().toString().contains("7310")) {
                List<BluetoothGattCharacteristic> cs = bluetoothGattService.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : cs) {
                    LogUtils2.logDebug("GattManager", "service getUuid:" + characteristic.getUuid());
                    if (characteristic.getUuid().toString().contains("7311")) {
                        configCharacteristic = characteristic;
                        setNotification(configCharacteristic, true);
                        readCharacteristic(configCharacteristic);
                    }
                    if (characteristic.getUuid().toString().contains("7320")) {
                        readCharacteristic = characteristic;
                    }
                    if (characteristic.getUuid().toString().contains("7312")) {
                        commandCharacteristic = characteristic;
                    }
                    if (characteristic.getUuid().toString().contains("7313")) {
                        notifyCharacteristic = characteristic;
                        // The null checks cover a disconnect within the 500 ms, after which gatt
                        // or the characteristic may be gone.
                        ZApplication.runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (gatt == null || notifyCharacteristic == null) {
                                    return;
                                }

                                gatt.setCharacteristicNotification(notifyCharacteristic, true);
                                BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(UUID.fromString(GattUuids.CLIENT_CONFIG_UUID));
                                if (descriptor != null) {
                                    byte[] val = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                                    descriptor.setValue(val);
                                    boolean writeDescriptor = gatt.writeDescriptor(descriptor);
                                    LogUtils2.logDebug("GattManager", "readGattCharacteristic7313---" + writeDescriptor);
                                    // Both branches end in delayReady: on rejection the same
                                    // descriptor is written again after 2 s and ready is set
                                    // whatever that retry returns.
                                    if (writeDescriptor) {
                                        delayReady();
                                    } else {
                                        ZApplication.runDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                LogUtils2.logDebug("GattManager", "readGattCharacteristic7313---" + gatt.writeDescriptor(descriptor));
                                                delayReady();
                                            }
                                        }, 2000);
                                    }

                                }
                            }
                        }, 500);
                    }
                }
            }
        }
    }

    /**
     * Runs on the callback thread; resetting lastCommand makes a repeated callback for the same
     * packet stop matching unless the next packet also starts with 0, and notifyAll ends the
     * sender's timed wait early.
     */
    protected void signalWriteDone() {
        lastCommand = 0;
        synchronized (pauseLock) {
            writeDone = true;
            pauseLock.notifyAll();
        }
    }

    /**
     * A negative time waits without limit; the sender passes 200 ms. There is no condition loop,
     * but a confirmation that lands before the wait begins is still not lost: writeDone is already
     * true, and the sender sees it when the 200 ms run out.
     */
    protected void waitForWrite(long cycleTime) {
        try {
            synchronized (pauseLock) {
                if (cycleTime < 0) {
                    pauseLock.wait();
                } else {
                    pauseLock.wait(cycleTime);
                }
            }
        } catch (Exception e) {
            LogUtils2.logInfo("GattManager", "waitIfPaused: " + e);
        }
    }

    /**
     * Sends the screen zero-point packet first, then picks an encoding by family and firmware.
     * BD3SN gets compressed msgpack blocks. Outside the Bd3s/Bd3in/BtpG3 group, msgpack also goes
     * to W1 with firmware 13 or more, 2585N2S with 12 or more, BtpH2 and Bat3s, and compressed
     * JSON goes to every other device. The group itself gets the custom protocol. Firmware is
     * parsed as hex, so "0D" gives 13 and selects msgpack on W1, while "0C" gives 12 and selects
     * JSON.
     */
    public void sendKeyTemplate(KeyMappingData.KeyTemplate keyTemplate) {
        int code = 0;
        try {
            // A null or non-hex firmwareVersion leaves code at 0, which steers the version-gated
            // branches to JSON.
            code = Integer.parseInt(firmwareVersion, 16);
        } catch (Throwable e) {
            LogUtils2.logError("GattManager", "sendKeyBoardInjectNative err" + e);
        }

        sendScreenZeroPoint();
        if (BluetoothDeviceUtils.isBd3sn()){
            try {
                LogUtils2.logInfo("sendJoystickDirTemplate msgpack");
                List<byte[]> bytes = IKeyTemplate.convert2IKeyTemplateByMsgpack(keyTemplate);
                sendBlock(bytes);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }else if (!BluetoothDeviceUtils.isBd3s() && !BluetoothDeviceUtils.isBd3in() && !BluetoothDeviceUtils.isBtpG3()) {
           if ((BluetoothDeviceUtils.isW1Active() && code >= 13) || (BluetoothDeviceUtils.is2585N2SMode() && code >= 12)
                    || BluetoothDeviceUtils.isBtpH2()||BluetoothDeviceUtils.isBat3s()) {
                try {
                    LogUtils2.logInfo("sendJoystickDirTemplate msgpack");
                    List<byte[]> bytes = IKeyTemplate.convert2IKeyTemplateByMsgpack(keyTemplate);
                    sendBlock(bytes);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            } else {
                LogUtils2.logInfo("sendJoystickDirTemplate json");
                String keyTemplateByJson = IKeyTemplate.convert2IKeyTemplateByJson(keyTemplate);
                sendJsonCommand(keyTemplateByJson);
            }
        } else {
            Map<Integer, List<DirFunProtocol>> bytes = IKeyTemplate.convert2IKeyTemplateByCustomProtocol(keyTemplate);
            sendFunData(bytes);
        }
    }

    /**
     * Same zero-point-first pattern: E2 uses the custom protocol; the E1 family with firmware 3 or
     * more, or K1 active with 17 or more, gets msgpack blocks, since && binds tighter than ||; all
     * others get compressed JSON. Firmware "11" parses to 17 and selects msgpack for K1 active.
     */
    public void sendKeyBoardTemplate(KeyMappingData.KeyTemplate keyTemplate) {
        int code = 0;
        try {
            code = Integer.parseInt(firmwareVersion, 16);
        } catch (Throwable e) {
            LogUtils2.logError("GattManager", "sendKeyBoardInjectNative err" + e);
        }
        sendScreenZeroPoint();
        if (BluetoothDeviceUtils.isE2()) {
            LogUtils2.logInfo("sendKeyBoardInjectNative customProtocol");
            Map<Integer, List<DirFunProtocol>> bytes = IKeyBoardTemplate.convert2IKeyBoardTemplateByCustomProtocol(keyTemplate);
            sendFunData(bytes);
        } else if (BluetoothDeviceUtils.isE1Family() && code >= 3 || BluetoothDeviceUtils.isK1Active() && code >= 17) {
            try {
                LogUtils2.logInfo("sendKeyBoardInjectNative msgpack");
                List<byte[]> bytes = IKeyBoardTemplate.convert2IKeyTemplateByMsgpack(keyTemplate);
                sendBlock(bytes);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        } else {
            LogUtils2.logInfo("sendKeyBoardInjectNative msgpack");
            String s = IKeyBoardTemplate.convert2IKeyTemplateByJson(keyTemplate);
            sendJsonCommand(s);
        }

    }

    /**
     * Compresses the text and cuts it into 17-byte chunks. Each chunk is framed as 0x16, the
     * two-byte total size and the chunk, at most 20 bytes, and a 0x18 frame repeating the size
     * follows. 40 compressed bytes give chunks of 17, 17 and 6 bytes, so frames of 20, 20 and 9
     * bytes, then the 3-byte trailer. An empty result queues nothing and wakes nobody.
     */
    public void sendJsonCommand(String command) {
        LogUtils2.logDebug("GattManager", "sendJoystickDirByJson length: " + command.length());
        LogUtils2.logLong("GattManager", "sendInjectNative original: " + command, 500);
        byte[] compressBytes = Compressor.compress(command.getBytes());
        final int totalSize = compressBytes.length;
        final int joystickPackageCount = totalSize / 17 + ((totalSize % 17) > 0 ? 1 : 0);
        if (joystickPackageCount > 0) {
            // Only the low 16 bits of the size fit, so 70000 bytes would be announced as 4464.
            byte[] bytes = intToBytes(totalSize);
            for (int j = 0; j < joystickPackageCount; j++) {
                int length = (j == joystickPackageCount - 1) ? (totalSize - j * 17) : 17;
                byte[] data = new byte[3 + length];
                data[0] = (byte) 0x16;
                data[1] = bytes[0];
                data[2] = bytes[1];
                System.arraycopy(compressBytes, j * 17, data, 3, length);
                sendQueue.offer(data);
            }
            sendQueue.offer(new byte[]{(byte) 0x18, bytes[0], bytes[1]});

            // Wake-up handshake used by every enqueuer: notify only when the sender announced it
            // is waiting, and clear the flag so a second enqueuer does not notify again before the
            // thread has looked at the queue.
            synchronized (sendLock) {
                if (waiting) {
                    waiting = false;
                    sendLock.notify();
                }
            }
        }
    }

    private void logBytes(byte[] compressBytes, String s) {
        if (!LogUtils2.logEnabled) {
            return;
        }
        final StringBuilder stringBuilder = new StringBuilder(compressBytes.length);
        for (byte byteChar : compressBytes)
            stringBuilder.append(String.format("", byteChar));
        LogUtils2.logInfo("compress-test", s + " data : " + stringBuilder.toString());
    }

    /**
     * Concatenates the arrays and compresses the whole, then queues a 6-byte 0x14 header with raw
     * size, compressed size and entry count. Length-table frames 0x16 with up to nine two-byte
     * entry lengths follow, then 0x18 data frames with up to 19 compressed bytes each and a 0x20
     * trailer repeating the header. 12 entries compressing to 120 bytes give the header, tables of
     * 9 and 3 lengths (20 and 8 bytes), seven data frames (six of 19 bytes, one of 6) and the
     * trailer, so pkgSize logs 11.
     */
    public void sendBlock(List<byte[]> list) {
        if (list == null) {
            return;
        }
        final int listSize = list.size();
        int allSize = 0;

        for (byte[] bytes : list) {
            allSize += bytes.length;
        }

        // A null list returns above; a list whose arrays are all empty returns here with nothing
        // queued.
        if (allSize <= 0) {
            return;
        }

        byte[] allData = new byte[allSize];

        int i_allData = 0;
        for (byte[] bytes : list) {
            System.arraycopy(bytes, 0, allData, i_allData, bytes.length);
            i_allData += bytes.length;
        }

        byte[] compressBytes = Compressor.compress(allData);

        logBytes(compressBytes, "");

        int compressSize = compressBytes.length;

        LogUtils2.logDebug("GattManager", "block size:" + listSize + "" + allSize + "" + compressSize);

        byte[] allSizeBytes = intToBytes(allSize);
        byte[] compressSizeBytes = intToBytes(compressSize);

        // Entry count and sizes are truncated: more than 255 entries wrap in the count byte, and
        // sizes keep only their low 16 bits.
        sendQueue.offer(new byte[]{0x14, allSizeBytes[0], allSizeBytes[1], compressSizeBytes[0], compressSizeBytes[1], (byte) listSize});

        int packageCount = 1;
        int i_package = 0;
        while (i_package < listSize) {
            int length = listSize - i_package;

            // Each table frame carries the full entry count in byte 1, so every table frame shows
            // the same count rather than a per-frame count.
            if (length > 9) {
                byte[] b_data = new byte[20];
                b_data[0] = (byte) 0x16;
                b_data[1] = (byte) list.size();

                for (int i_b_data = 0; i_b_data < 9; i_b_data++) {
                    byte[] sizeBytes = intToBytes(list.get(i_package).length);
                    b_data[2 + i_b_data * 2] = sizeBytes[0];
                    b_data[3 + i_b_data * 2] = sizeBytes[1];
                    i_package++;
                }

                sendQueue.offer(b_data);
                packageCount++;
            } else {
                byte[] b_data = new byte[2 + length * 2];
                b_data[0] = (byte) 0x16;
                b_data[1] = (byte) list.size();

                for (int i_b_data = 0; i_b_data < length; i_b_data++) {
                    byte[] sizeBytes = intToBytes(list.get(i_package).length);
                    b_data[2 + i_b_data * 2] = sizeBytes[0];
                    b_data[3 + i_b_data * 2] = sizeBytes[1];
                    i_package++;
                }

                sendQueue.offer(b_data);
                packageCount++;
            }
        }

        // Ceiling division by 19: 38 bytes give 2 frames, 39 give 3.
        final int joystickPackageCount = compressSize / 19 + ((compressSize % 19) > 0 ? 1 : 0);

        if (joystickPackageCount > 0) {
            for (int j = 0; j < joystickPackageCount; j++) {
                int length = (j == joystickPackageCount - 1) ? (compressSize - j * 19) : 19;
                byte[] data = new byte[1 + length];
                data[0] = (byte) 0x18;
                System.arraycopy(compressBytes, j * 19, data, 1, length);
                sendQueue.offer(data);
                packageCount++;
            }
            sendQueue.offer(new byte[]{(byte) 0x20, allSizeBytes[0], allSizeBytes[1], compressSizeBytes[0], compressSizeBytes[1], (byte) listSize});
            packageCount++;
            LogUtils2.logDebug("GattManager", "pkgSize:" + packageCount);
            synchronized (sendLock) {
                if (waiting) {
                    waiting = false;
                    sendLock.notify();
                }
            }
        }
    }


    /**
     * Requires an entry under key 0 whose list is non-empty; its first element's funData goes out
     * as one 0x24 frame. The funData of every other entry is then streamed into 0x26 frames of up
     * to 19 payload bytes, and a 0x28 frame carries DirFunProtocol.totalSize in two bytes. 45
     * remaining bytes give frames of 20, 20 and 8 bytes.
     */
    public void sendFunData(Map<Integer, List<DirFunProtocol>> dirData) {
        if (dirData == null || dirData.isEmpty()) {
            return;
        }
        List<Byte> commonS = dirData.get(0).get(0).funData;
        byte[] bytes = intToBytes(DirFunProtocol.totalSize);
        int i = 0;
        int sendSize = 1 + commonS.size();

        byte[] data = new byte[sendSize];
        data[i] = 0x24;
        i++;

        for (byte singleByte : commonS) {
            data[i] = singleByte;
            i++;
        }

        sendQueue.offer(data);

        i = 1;
        sendSize = 20;

        data = new byte[sendSize];
        data[0] = 0x26;

        Iterator<Map.Entry<Integer, List<DirFunProtocol>>> iterator = dirData.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, List<DirFunProtocol>> entry = iterator.next();

            List<DirFunProtocol> funProtocolList = entry.getValue();
            // Key 0 was already sent as the common frame, and null lists are skipped.
            if (entry.getKey() == 0 || funProtocolList == null) {
                continue;
            }

            for (DirFunProtocol protocol : funProtocolList) {
                for (byte singleByte : protocol.funData) {
                    data[i] = singleByte;
                    i++;

                    // i counts the opcode byte too, so a frame is flushed when it reaches 20
                    // bytes, and a fresh one starts with i back at 1.
                    if (i < sendSize) {
                        continue;
                    }

                    sendQueue.offer(data);
                    data = new byte[sendSize];
                    data[0] = 0x26;
                    i = 1;
                }
            }
        }

        // A frame holding only its opcode is not sent; a partial one is trimmed to its filled
        // length.
        if (i > 1) {
            byte[] lastData = new byte[i];
            System.arraycopy(data, 0, lastData, 0, lastData.length);
            sendQueue.offer(lastData);
        }


        sendQueue.offer(new byte[]{0x28, bytes[0], bytes[1]});

        synchronized (sendLock) {
            if (waiting) {
                waiting = false;
                sendLock.notify();
            }
        }
    }

    /**
     * Five-byte command frame: 16, the three ROTATION_CMD bytes and AppState.refreshCount
     * truncated to a byte; sent only in direction mode with a live connection.
     */
    public void sendRotation() {
        if (commandCharacteristic == null || gatt == null || !BluetoothDeviceUtils.isDirectionMode()) {
            return;
        }
        LogUtils2.logDebug("GattManager", "sendCurrRotation: " + (int) (byte) AppState.refreshCount);
        LogUtils2.writeMappingLog("sendCurrRotation " + AppState.refreshCount);
        sendQueue.offer(new byte[]{16, GattCommandCodes.ROTATION_CMD[0], GattCommandCodes.ROTATION_CMD[1], GattCommandCodes.ROTATION_CMD[2], (byte) AppState.refreshCount});
        synchronized (sendLock) {
            if (waiting) {
                waiting = false;
                sendLock.notify();
            }
        }
    }

    /**
     * Speed comes from the mouse_speed preference, 50 when unset, truncated to one byte; only K1
     * direction devices get it, and handleMouseData calls this after each mode-1 move.
     */
    public void sendNativeMouse() {
        if (commandCharacteristic == null || gatt == null || !BluetoothDeviceUtils.isK1Dir()) {
            return;
        }
        int mouseSpeed = DefaultPrefs.getInstance().getInt("mouse_speed", 50);
        LogUtils2.logDebug("GattManager", "sendNativeMouse: " + mouseSpeed);
        sendQueue.offer(new byte[]{16, GattCommandCodes.NATIVE_MOUSE_CMD[0], GattCommandCodes.NATIVE_MOUSE_CMD[1], GattCommandCodes.NATIVE_MOUSE_CMD[2], (byte) mouseSpeed});
        synchronized (sendLock) {
            if (waiting) {
                waiting = false;
                sendLock.notify();
            }
        }
    }

    /**
     * Queues a frame whose last byte is 0; gated only on the connection, not on device family.
     */
    public void sendModeReset() {
        if (commandCharacteristic == null || gatt == null) {
            return;
        }
        LogUtils2.logDebug("GattManager", "");
        LogUtils2.writeMappingLog("");
        sendQueue.offer(new byte[]{16, GattCommandCodes.MODE_RESET_CMD[0], GattCommandCodes.MODE_RESET_CMD[1], GattCommandCodes.MODE_RESET_CMD[2], (byte) 0});
        synchronized (sendLock) {
            if (waiting) {
                waiting = false;
                sendLock.notify();
            }
        }
    }

    /**
     * Gated on an open connection; convertResponse calls this after the serial number record, so
     * the query follows the device info exchange.
     */
    public void sendDeviceModeQuery() {
        if (commandCharacteristic == null || gatt == null) {
            return;
        }
        final byte[] data = {};
        LogUtils2.logDebug("GattManager", "getDeviceMode:" );
        sendQueue.offer(data);
        synchronized (sendLock) {
            if (waiting) {
                waiting = false;
                sendLock.notify();
            }
        }
    }

    /**
     * Queued at the start of each template upload by sendKeyTemplate and sendKeyBoardTemplate, so
     * it reaches the device ahead of the template frames; without a connection it returns after
     * only computing the status.
     */
    public void sendScreenZeroPoint() {
        boolean NormalWSize = ScreenUtils.needsCoordinateFix();
        int status = NormalWSize ? 1 : 0;

        if (commandCharacteristic == null || gatt == null) {
            return;
        }
        final byte[] data = {};
        LogUtils2.logDebug("GattManager", "send screen physics zero point value:" + status);

        sendQueue.offer(data);
        synchronized (sendLock) {
            if (waiting) {
                waiting = false;
                sendLock.notify();
            }
        }
    }

    /**
     * Stores delayTime as the unpair-to-rescan delay used by testRunnable. For delayed or slow
     * phones it also schedules testRunnable, after 2000 ms on slow ones and 150 ms otherwise,
     * removing any pending run first so only one is outstanding. Other phones get just the mode
     * switch packet.
     */
    public void switchMode(int type, int delayTime) {
        sendModeSwitch(true, type);
        retryInterval = delayTime;
        if (DeviceUtils.isDelayedDevice() || DeviceUtils.isSlowDevice()) {
            if (mainHandler.hasCallbacks(testRunnable)) {
                mainHandler.removeCallbacks(testRunnable);
            }
            int delay = DeviceUtils.isSlowDevice() ? 2000 : 150;
            mainHandler.postDelayed(testRunnable, delay);
        }
    }

    /**
     * Queues without checking the connection; with no command characteristic the sender thread
     * discards the queue instead of writing it.
     */
    public void sendModeSwitch(boolean param, int type) {
        final byte[] data = {};
        LogUtils2.logDebug("GattManager", "switchDeviceMode:" + type);
        sendQueue.offer(data);
        synchronized (sendLock) {
            if (waiting) {
                waiting = false;
                sendLock.notify();
            }
        }
    }

    /**
     * The flag is inverted on the wire: true is sent as 0 and false as 1. E1 family devices with
     * the network ready report false, so they get 1.
     */
    public void sendInjectFlag(boolean isInject) {
        if (commandCharacteristic == null || gatt == null || !BluetoothDeviceUtils.isDirectionMode()) {
            return;
        }

        if (BluetoothDeviceUtils.isE1Family() && PackageUtils.isNetworkReady()) {
            isInject = false;
        }

        LogUtils2.logInfo("GattManager", "sendNativeIsInject: " + isInject);
        LogUtils2.writeMappingLog("dir write inject=" + isInject);
        sendQueue.offer(new byte[]{16, GattCommandCodes.INJECT_FLAG_CMD[0], GattCommandCodes.INJECT_FLAG_CMD[1], GattCommandCodes.INJECT_FLAG_CMD[2], isInject ? (byte) 0 : (byte) 1});
        synchronized (sendLock) {
            if (waiting) {
                waiting = false;
                sendLock.notify();
            }
        }
    }

    /**
     * Sent as 1 for enable and 0 for disable; handleMouseData uses it in place of the floating
     * cursor when an E1 family device has the network ready.
     */
    public void sendVirtualMouse(boolean enable) {
        if (commandCharacteristic == null || gatt == null) {
            return;
        }
        LogUtils2.logInfo("GattManager", "sendVMouse: " + enable);
        LogUtils2.writeMappingLog("sendVMouse: " + enable);

        sendQueue.offer(new byte[]{16, GattCommandCodes.VIRTUAL_MOUSE_CMD[0], GattCommandCodes.VIRTUAL_MOUSE_CMD[1], GattCommandCodes.VIRTUAL_MOUSE_CMD[2], enable ? (byte) 1 : (byte) 0});
        synchronized (sendLock) {
            if (waiting) {
                waiting = false;
                sendLock.notify();
            }
        }
    }

    /**
     * Big-endian low 16 bits: 300 becomes {0x01, 0x2C}, and larger values lose their upper bits.
     */
    public static byte[] intToBytes(int i) {
        byte[] result = new byte[2];
        result[0] = (byte) ((i >> 8) & 0xFF);
        result[1] = (byte) (i & 0xFF);
        return result;
    }

    /**
     * Does nothing in direction mode, or when enabling for the special subclass. Enabling first
     * re-arms notifications on the configuration characteristic, and in both cases a packet is
     * then queued if a command characteristic exists.
     */
    public void refreshNotification(boolean enable) {
        if (BluetoothDeviceUtils.isDirectionMode()) {
            return;
        }
        if (enable) {
            if (BluetoothDeviceUtils.isSpecialSubClass()) {
                return;
            }
            setNotification(configCharacteristic, true);
        }
        if (commandCharacteristic == null) {
            return;
        }
        final byte[] data = {};
        sendQueue.offer(data);
        synchronized (sendLock) {
            if (waiting) {
                waiting = false;
                sendLock.notify();
            }
        }
    }

    /**
     * handleDeviceMode calls this when byte 7 of a mode reply is 5; the packet is queued only
     * while a command characteristic exists.
     */
    public void flushPending(boolean param) {
        if (commandCharacteristic == null) {
            return;
        }
        final byte[] data = {};
        sendQueue.offer(data);
        synchronized (sendLock) {
            if (waiting) {
                waiting = false;
                sendLock.notify();
            }
        }
    }

    /**
     * The local scale factor is reset to 0.2 before any check, so it resets even in direction mode
     * or without a connection; a later dead-zone reply replaces it with byte 5 divided by 127.
     */
    public void resetRockerDeadZone() {
        AppState.scaleFactor = 0.2f;
        if (BluetoothDeviceUtils.isDirectionMode()) {
            return;
        }
        if (commandCharacteristic == null) {
            return;
        }
        final byte[] data = {};
        sendQueue.offer(data);
        synchronized (sendLock) {
            if (waiting) {
                waiting = false;
                sendLock.notify();
            }
        }
    }

    /**
     * Queues without any connection check; with no command characteristic the sender thread
     * discards the queue.
     */
    public void flushPair(byte a, byte b) {
        final byte[] data = {};
        sendQueue.offer(data);
        synchronized (sendLock) {
            if (waiting) {
                waiting = false;
                sendLock.notify();
            }
        }
    }

    /**
     * Same unconditional enqueue-and-wake pattern as flushPair.
     */
    public void flushEmpty() {
        final byte[] data = {};
        sendQueue.offer(data);
        synchronized (sendLock) {
            if (waiting) {
                waiting = false;
                sendLock.notify();
            }
        }
    }

    /**
     * Bypasses sendQueue, the ready flag and the write confirmation: 500 ms later it writes
     * straight to the command characteristic with a last byte of 0, since enable is fixed false.
     * The null check sees commandCharacteristic as it is at run time, not at call time.
     */
    public void sendKeyboardDirect() {
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (commandCharacteristic == null) {
                    return;
                }
                boolean enable = false;
                commandCharacteristic.setValue(new byte[]{16, GattCommandCodes.KEYBOARD_DIRECT_CMD[0], GattCommandCodes.KEYBOARD_DIRECT_CMD[1], GattCommandCodes.KEYBOARD_DIRECT_CMD[2], enable ? (byte) 1 : (byte) 0});
                writeSafe(commandCharacteristic, true);
            }
        }, 500);

    }

    /**
     * Writes at once from the calling thread, outside the queue, with the last byte fixed at 0.
     */
    public void sendKeyboardUsb() {
        if (commandCharacteristic == null || gatt == null) {
            return;
        }
        boolean enable = false;
        commandCharacteristic.setValue(new byte[]{16, GattCommandCodes.KEYBOARD_USB_CMD[0], GattCommandCodes.KEYBOARD_USB_CMD[1], GattCommandCodes.KEYBOARD_USB_CMD[2], enable ? (byte) 1 : (byte) 0});
        LogUtils2.logInfo("GattManager", "keyboardUSB:");
        writeSafe(commandCharacteristic, false);
    }

    /**
     * E1 family devices get nothing. T9 and T6P2A re-announce the last mapped battery percent
     * after 100 ms when one is known, the KpGroupA family asks modeHelper to report its battery,
     * and other devices get a queued packet.
     */
    public void syncInjectState() {
        if (BluetoothDeviceUtils.isE1Family()) {
            return;
        }
        if (BluetoothDeviceUtils.isT9() || BluetoothDeviceUtils.isT6P2A()) {
            if (batteryPercent>=0) {
                ZApplication.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.post(new BatteryEvent(batteryPercent));
                    }
                },100);
            }
            return;
        }
        if (BluetoothDeviceUtils.isKpGroupA()) {
            modeHelper.notifyBattery();
            return;
        }

        final byte[] data = {};
        sendQueue.offer(data);
        synchronized (sendLock) {
            if (waiting) {
                waiting = false;
                sendLock.notify();
            }
        }
    }

    /**
     * Gated on the command characteristic only; sendDateSync calls it right after queuing its own
     * packet, so two packets are queued back to back.
     */
    public void flushSend() {
        if (commandCharacteristic == null) {
            return;
        }
        final byte[] data = {};
        sendQueue.offer(data);
        synchronized (sendLock) {
            if (waiting) {
                waiting = false;
                sendLock.notify();
            }
        }
    }

    /**
     * Outside direction mode it only shows a toast when asked, one text when no handle name is
     * known and another otherwise, and changes nothing. In direction mode it queues the packet,
     * records the state in AppState.isSyncDone and posts ProjectionChangeEvent with 1 for enable
     * or 2 for disable. Without a command characteristic it returns before updating that state.
     */
    public void setProjectionScreen(boolean enable, boolean showToast) {
        LogUtils2.logInfo("setProjectionScreen :" + enable);

        if (!BluetoothDeviceUtils.isDirectionMode()) {
            if (showToast) {
                if (TextUtils.isEmpty(AppState.userIdText)) {
                    ToastUtils.showReplacingToast("\u8bf7\u5148\u8fde\u63a5\u624b\u67c4");
                } else {
                    Toast.makeText(ZApplication.getAppContext(), "", Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }

        if (commandCharacteristic == null) {
            return;
        }
        final byte[] data = {};
        sendQueue.offer(data);
        synchronized (sendLock) {
            if (waiting) {
                waiting = false;
                sendLock.notify();
            }
        }
        if (enable) {
            AppState.isSyncDone = true;
            if (showToast) {
                Toast.makeText(ZApplication.getAppContext(), "", Toast.LENGTH_SHORT).show();
            }
            BusProvider.post(new ProjectionChangeEvent(1));
        } else {
            AppState.isSyncDone = false;
            if (showToast) {
                Toast.makeText(ZApplication.getAppContext(),
                        "\u5207\u6362\u6210\u529f\uff0c\u9000\u51fa\u6295\u5c4f\u6a21\u5f0f", Toast.LENGTH_SHORT).show();
            }
            BusProvider.post(new ProjectionChangeEvent(2));
        }
    }

    /**
     * Parser for report types 17 and 18. The bytes are rendered as text and most fields are read
     * at fixed character offsets of that text, such as 15..17 and 18..20, while the dead-zone,
     * mode, mouse and FPS checks compare raw bytes. Early returns for the subclass and mode-switch
     * records skip the shared handlers that follow.
     */
    private void convertResponse(byte[] bytes) {

        final StringBuilder stringBuilder = new StringBuilder(bytes.length);
        for (byte byteChar : bytes)
            stringBuilder.append(String.format("", byteChar));
        String commandResponse = stringBuilder.toString();
        LogUtils2.logInfo("GattManager", "convertResponse: " + commandResponse);

        logTrace(bytes, "convertResponse");
        int supportKeyX = 0;

        if (!TextUtils.isEmpty(commandResponse)) {
            String trimmedResponse = commandResponse.trim();

            if (trimmedResponse.startsWith("")) {
                String subCode = commandResponse.substring(15, 17);
                int intMode = Integer.parseInt(subCode, 16);

                // Four two-character fields are parsed as hex and combined least significant first
                // into the supported-key mask; fields 01, 00, 00, 80 give 0x80000001.
                if (commandResponse.length() >= 28) {
                    supportKeyX = Integer.parseInt(commandResponse.substring(18, 20), 16)
                            | Integer.parseInt(commandResponse.substring(21, 23), 16) << 8
                            | Integer.parseInt(commandResponse.substring(24, 26), 16) << 16
                            | Integer.parseInt(commandResponse.substring(27, 29), 16) << 24;
                    LogUtils2.logInfo("support key " + Integer.toBinaryString(supportKeyX));
                }

                Log.d("convertResponse-log", "----- convertResponse: " + intMode + " --command-- " + trimmedResponse);

                // Returning here means none of the mode, mouse, dir-adjust, battery or device info
                // handlers see this record.
                InputDeviceUtils.updateSubClass(intMode, supportKeyX);
                return;

            } else if (trimmedResponse.equals("")) {
                // Synthesises a START button release through ChannelCommandHandler for
                // direction-mode and special-subclass devices.
                if (BluetoothDeviceUtils.isDirectionMode() || BluetoothDeviceUtils.isSpecialSubClass()) {
                    ChannelCommandHandler.onSuspendBallTouch(KeyEvent.KEYCODE_BUTTON_START, KeyEvent.ACTION_UP);
                }

            } else {
                if (trimmedResponse.startsWith("")) {
                    LogUtils2.logDebug("", "switchDeviceMode received");

                    if (BluetoothDeviceUtils.isE1Family()) {
                        String type = "";
                        if (AppState.userIdText != null && AppState.userIdText.contains("")) {
                            type = "";
                        } else if (AppState.userIdText != null && AppState.userIdText.contains("")) {
                            type = "";
                        }
                        // recordModeSwitch arms the reconnect only when a handle name is known;
                        // when the link later drops, the disconnect branch of gattCallback scans
                        // for the recorded type. Other families post RestartBleEvent instead.
                        recordModeSwitch(type);
                        BluetoothDeviceUtils.unpairBetopDevices();
                    } else {
                        BusProvider.post(new RestartBleEvent());
                    }
                    return;

                } else if (trimmedResponse.equals("")) {
                    // Each such record flips the sound flag; the activator check event is posted
                    // only on the switch to enabled.
                    AppState.isSoundEnabled = !AppState.isSoundEnabled;
                    if (AppState.isSoundEnabled) {
                        BusProvider.post(new ActivatorCheckDeviceEvent());
                    }
                }
            }

            // Every record that did not return above passes through these three, and each one does
            // nothing unless its own command bytes and device checks match.
            handleDeviceMode(bytes);
            handleMouseData(bytes);
            handleDirAdjust(bytes);

            // The length test guards the substrings below, which read up to offset 20.
            if (trimmedResponse.length() > 15) {
                if (trimmedResponse.substring(0, 2).equals("11") || trimmedResponse.substring(0, 2).equals("12")) {
                    String subCode = trimmedResponse.substring(12, 14).trim();

                    // Sub-code 02 carries two space-separated values at offsets 15..20, stored as
                    // AppState.startHourText and startMinuteText; text that does not split into
                    // exactly two parts is ignored.
                    if (subCode.equals("02")) {
                        String flag = trimmedResponse.substring(15, 20).trim();
                        String[] flags = flag.split(" ");
                        if (flags.length == 2) {
                            AppState.startHourText = flags[0];
                            AppState.startMinuteText = flags[1];
                            LogUtils2.logDebug("GattManager", "strength: " + AppState.startHourText + "blink:" + AppState.startMinuteText);
                        }
                    }

                    if (subCode.equals("01")) {
                        String cmd = trimmedResponse.substring(0, 11).trim();
                        if (cmd.equals("")) {
                            String typeCmd = trimmedResponse.substring(15, 17).trim();
                            AppState.startSecondText = typeCmd;
                            BluetoothDeviceUtils.updateDeviceMode(true);
                            LogUtils2.logDebug("GattManager", "typeCmd: " + AppState.startSecondText);
                        }
                    }

                }

                if (trimmedResponse.substring(0, 2).equals("12")) {
                    String symbol = trimmedResponse.substring(3, 11).trim();
                    String[] symbols = symbol.split(" ");

                    if (symbols[0].equalsIgnoreCase(Integer.toHexString(GattCommandCodes.BATTERY_CMD[0]))
                            && symbols[1].equalsIgnoreCase(Integer.toHexString(GattCommandCodes.BATTERY_CMD[1]))
                            && symbols[2].equalsIgnoreCase(Integer.toHexString(GattCommandCodes.BATTERY_CMD[2]))) {
                        // The battery value at offsets 15..17 is parsed as hex, so "64" gives 100;
                        // it is stored for the current address and posted as a BatteryEvent.
                        String strBattery = trimmedResponse.substring(15, 17);
                        if (!TextUtils.isEmpty(strBattery)) {
                            int intBattery = Integer.valueOf(strBattery, 16);
                            batteryLevels.put(deviceAddress + "1", intBattery);
                            batteryLevel = intBattery;
                            LogUtils2.logInfo("GattManager", "Battery: " + intBattery);
                            BusProvider.post(new BatteryEvent(intBattery));
                        }
                    }

                    if (bytes[1] == GattCommandCodes.ROCKER_DEAD_ZONE_CMD[0] && bytes[2] == GattCommandCodes.ROCKER_DEAD_ZONE_CMD[1]
                            && bytes[3] == GattCommandCodes.ROCKER_DEAD_ZONE_CMD[2]) {
                        // bytes[5] is signed, so the factor spans about -1.008 to 1.0; a value of
                        // 25 gives 0.197.
                        AppState.scaleFactor = bytes[5] / 127.0F;
                        LogUtils2.logInfo("GattManager", "RockerDeadZone: " + AppState.scaleFactor);
                    }

                    if (symbols[0].equalsIgnoreCase(Integer.toHexString(GattCommandCodes.DEVICE_INFO_CMD[0]))
                            && symbols[1].equalsIgnoreCase(Integer.toHexString(GattCommandCodes.DEVICE_INFO_CMD[1]))
                            && symbols[2].equalsIgnoreCase(Integer.toHexString(GattCommandCodes.DEVICE_INFO_CMD[2]))) {
                        // Offsets 15..20 name the info record (00 00, 00 01 or 00 02), and
                        // everything from offset 21 holds its space-separated values.
                        String info = trimmedResponse.substring(15, 20).trim();
                        String value = trimmedResponse.substring(21).trim();
                        switch (info) {
                            // Record 00 00 carries project number and firmware;
                            // checkVersionUpgrade runs before the new firmware is stored. For
                            // known product names with three values, firmware becomes the hex of
                            // fw*100 plus the third value, and versionName becomes 1.0.fw: fw 02
                            // with third value 05 gives 205, stored as "cd", and versionName
                            // "1.0.2". Otherwise three values set the board number and four set
                            // only the sub number.
                            case "00 00":
                                String[] codes = value.split(" ");
                                String fw = codes[1];

                                setProjectNumber(codes[0]);
                                checkVersionUpgrade(fw);
                                setFirmwareVersion(fw);

                                if (BluetoothDeviceUtils.isKnownProductName(AppState.userIdText)) {
                                    if (codes.length == 3) {
                                        int v = Integer.valueOf(fw, 16) * 100;
                                        int v1 = Integer.valueOf(codes[2], 16);
                                        String hexString = Integer.toHexString(v1 + v);
                                        int g0 = v / 100;
                                        versionName = "1.0." + g0;
                                        setFirmwareVersion(hexString);
                                    }
                                } else {
                                    if (codes.length == 3) {
                                        setBoardNumber(codes[2]);
                                    } else if (codes.length == 4) {
                                        setSubNumber(codes[3]);
                                    }
                                }

                                LogUtils2.logInfo("GattManager", "ProjectNumber: " + codes[0]);
                                LogUtils2.logInfo("GattManager", "FirmwareNumber: " + codes[1]);
                                LogUtils2.writeMappingLog("ProjectNumber: " + codes[0] + ", FirmwareNumber:" + codes[1]);
                                ZApplication.runDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BusProvider.post(new BleINFChangeEvent());
                                    }
                                },300);
                                // This record counts as the device info having loaded, so the
                                // load-failed dialog timer is cancelled here.
                                cancelLoadFailed();
                                break;
                            // Record 00 01: the second value is the hardware number and the third
                            // the chip number; the first is not used.
                            case "00 01":
                                String[] codes2 = value.split(" ");
                                setHardwareNumber(codes2[1]);
                                setChipNumber(codes2[2]);
                                LogUtils2.logInfo("GattManager", "HardWareNumber: " + codes2[1]);
                                LogUtils2.logInfo("GattManager", "ChipNumber: " + codes2[2]);

                                LogUtils2.writeMappingLog("HardWareNumber: " + codes2[1] + ", ChipNumber:" + codes2[2]);

                                break;
                            // Record 00 02: the whole value text is the serial number; the
                            // dead-zone reset and the mode query follow, so these two packets go
                            // out after the info exchange.
                            case "00 02":
                                setSerialNumber(value);
                                if ("".equals(serialNumber)) {
                                    sendDateSync();
                                }
                                LogUtils2.logInfo("GattManager", "SerialNumber: " + value);
                                resetRockerDeadZone();

                                sendDeviceModeQuery();
                                break;
                            default:
                                break;
                        }
                    }
                }


                // Nested under the length test, so FPS switch reports whose text is 15 characters
                // or shorter do not reach the handlers. E2 and other devices use different command
                // codes and payload layouts, and both handlers return at once unless the device is
                // K1 direction.
                if (bytes.length > 4 && bytes[0] == 18) {
                    if (BluetoothDeviceUtils.isE2()) {
                        if (bytes[1] == GattCommandCodes.FPS_SWITCH_CMD[0] && bytes[2] == GattCommandCodes.FPS_SWITCH_CMD[1]
                                && bytes[3] == GattCommandCodes.FPS_SWITCH_CMD[2]) {
                            handleFpsSwitch(bytes);
                        }
                    } else {
                        if (bytes[1] == GattCommandCodes.FPS_SWITCH_ALT_CMD[0] && bytes[2] == GattCommandCodes.FPS_SWITCH_ALT_CMD[1]
                                && bytes[3] == GattCommandCodes.FPS_SWITCH_ALT_CMD[2]) {
                            handleFpsSwitchAlt(bytes);
                        }
                    }

                }
            }
        }
    }

    /**
     * E2 devices only: byte 5 equal to 1 posts IncreaseOrDecreaseChangeEvent(1), 0 posts (2), and
     * any other value posts nothing. Any exception, for instance from indexing a short packet, is
     * printed and swallowed.
     */
    private void handleDirAdjust(byte[] bytes) {
        try {
            if (BluetoothDeviceUtils.isE2()) {

                if (bytes!=null && bytes[1] == GattCommandCodes.DIR_ADJUST_CMD[0] && bytes[2] == GattCommandCodes.DIR_ADJUST_CMD[1]
                        && bytes[3] == GattCommandCodes.DIR_ADJUST_CMD[2]) {

                    if (bytes.length>=5){
                        LogUtils2.logInfo("keyboardDirAdjustFpsValue-logXX", "data : " + bytesToHex(bytes));
                        int b = bytes[5];
                        if (b == 1) {
                            BusProvider.post(new IncreaseOrDecreaseChangeEvent(1));
                        } else if (b == 0) {
                            BusProvider.post(new IncreaseOrDecreaseChangeEvent(2));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a handle name nothing is armed, and a following disconnect does not rescan.
     */
    private void recordModeSwitch(String type) {
        if (TextUtils.isEmpty(AppState.userIdText)) {
            LogUtils2.logInfo("GattManager", "recordModeSwitchType handleName is empty");
            return;
        }
        pendingSwitch = true;
        switchType = type;
    }

    /**
     * Turns an FPS switch report into an on-screen tip. Bytes 5-7 hold key codes compared as
     * signed bytes with the values of nameMap. The last template for AppState.selectedTag is
     * searched for the key named by byte 5, and the first switch-key group whose first key matches
     * byte 6's name supplies the tip text, joined with the matching entry for byte 7 when one is
     * found.
     */
    private void handleFpsSwitch(byte[] bytes) {
        if (!BluetoothDeviceUtils.isK1Dir()) {
            return;
        }
        TemplateDbManager manager = new TemplateDbManager();
        KeyMappingData.KeyTemplate keyTemplate = manager.selectLastTemplate(AppState.selectedTag, 3000);
        if (keyTemplate == null) {
            return;
        }
        LogUtils2.logInfo("convertResponse", "aaa");
        int part0 = Integer.valueOf(String.valueOf(bytes[5]));
        int part1 = Integer.valueOf(String.valueOf(bytes[6]));
        int part2 = Integer.valueOf(String.valueOf(bytes[7]));
        String key0 = null;
        String key1 = null;
        String key2 = null;

        Set<Map.Entry<String, Integer>> entries = IKeyBoardTemplate.nameMap.entrySet();
        // The else-if chain lets one map entry fill at most one of the three names, so when bytes
        // 5 and 6 carry the same code only key0 is set; when several entries share a value, the
        // last one iterated wins.
        for (Map.Entry<String, Integer> entry : entries) {
            int value = entry.getValue().intValue();
            if (part0 == value) {
                key0 = entry.getKey();
            } else if (part1 == value) {
                key1 = entry.getKey();
            } else if (part2 == value) {
                key2 = entry.getKey();
            }
        }
        if (TextUtils.isEmpty(key0)) {
            return;
        }
        LogUtils2.logInfo("convertResponse", "" + key0);
        Resources appResources = ZApplication.getAppContext().getResources();

        // With no second key resolved, the tip names only the first key and the default label.
        if (TextUtils.isEmpty(key1)) {
            FloatWindowManager.getInstance().showHandleTips(appResources.getString(R.string.fps_virtual_select_tip, key0, appResources.getString(R.string.default_)));
            return;
        }

        List<KeyMappingData.NormalKey> normalKeyList = keyTemplate.getNormalKeyList();
        if (normalKeyList == null) {
            return;
        }

        for (KeyMappingData.NormalKey nk : normalKeyList) {
            if (nk == null || !key0.equals(nk.getKeyName())) {
                continue;
            }
            List<KeyMappingData.MultiFunctionKey> functionKeyList = nk.getMultiFunctionKeyList();
            if (functionKeyList == null || functionKeyList.size() <= 0) {
                continue;
            }

            KeyMappingData.MultiFunctionKey firstMultipleKey = functionKeyList.get(0);
            KeyMappingData.FpsShoot fpsShoot = firstMultipleKey.getFpsShoot();
            if (fpsShoot == null) {
                return;
            }

            KeyMappingData.FpsSwitchKey[][] switchKeys = fpsShoot.getSwitchKeys();
            if (switchKeys == null) {
                return;
            }

            for (KeyMappingData.FpsSwitchKey[] sks : switchKeys) {
                if (sks == null || sks.length < 1) {
                    // An empty or null group ends the whole search instead of skipping to the next
                    // group.
                    return;
                }

                String key11 = sks[0].getKey();
                // Template keys may be stored as HID codes; hidCodeToName turns them into names,
                // and a key without a mapping is compared as stored.
                String key111 = KeyAlias.hidCodeToName.get(key11);
                if (key111 != null) {
                    key11 = key111;
                }

                if (key1.equals(key11)) {
                    if (TextUtils.isEmpty(key2)) {
                        FloatWindowManager.getInstance().showHandleTips(appResources.getString(R.string.fps_virtual_select_tip, key0, sks[0].getName()));
                    } else {
                        for (int i=1;i<sks.length;i++) {
                            String key21 = sks[i].getKey();
                            String key22 = KeyAlias.hidCodeToName.get(key21);
                            if (key22 != null) {
                                key21 = key22;
                            }

                            if (sks[i] == null || !key2.equals(key21)) {
                                continue;
                            }
                            FloatWindowManager.getInstance().showHandleTips(appResources.getString(R.string.fps_virtual_select_tip, key0, sks[0].getName()+"-"+sks[i].getName()));
                            break;
                        }
                    }
                    break;
                }
            }
        }

    }

    /**
     * Same flow as handleFpsSwitch, but the report carries key names as two-byte texts at bytes
     * 5-6, 7-8 and 9-10, decoded with the platform charset, trimmed and mapped back through
     * simplifyNameMap. A text with no map entry is kept as it is, so unlike the numeric variant an
     * unmatched key still yields a name. The report must be at least 11 bytes long for the copies.
     */
    private void handleFpsSwitchAlt(byte[] bytes) {
        if (!BluetoothDeviceUtils.isK1Dir()) {
            return;
        }

        TemplateDbManager manager = new TemplateDbManager();
        KeyMappingData.KeyTemplate keyTemplate = manager.selectLastTemplate(AppState.selectedTag, 3000);
        if (keyTemplate == null) {
            return;
        }

        byte[] part0 = new byte[2];
        byte[] part1 = new byte[2];
        byte[] part2 = new byte[2];

        System.arraycopy(bytes, 5, part0, 0, 2);
        System.arraycopy(bytes, 7, part1, 0, 2);
        System.arraycopy(bytes, 9, part2, 0, 2);

        String value0 = new String(part0).trim();
        String value1 = new String(part1).trim();
        String value2 = new String(part2).trim();

        String key0 = value0;
        String key1 = value1;
        String key2 = value2;

        Set<Map.Entry<String, String>> entries = IKeyBoardTemplate.simplifyNameMap.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String value = entry.getValue();
            if (value.equals(key0)) {
                key0 = entry.getKey();
            } else if (value.equals(key1)) {
                key1 = entry.getKey();
            } else if (value.equals(key2)) {
                key2 = entry.getKey();
            }
        }
        if (TextUtils.isEmpty(key0)) {
            return;
        }
        Resources appResources = ZApplication.getAppContext().getResources();

        if (TextUtils.isEmpty(key1)) {
            FloatWindowManager.getInstance().showHandleTips(appResources.getString(R.string.fps_virtual_select_tip, key0, appResources.getString(R.string.default_)));
            return;
        }

        List<KeyMappingData.NormalKey> normalKeyList = keyTemplate.getNormalKeyList();
        if (normalKeyList == null) {
            return;
        }

        for (KeyMappingData.NormalKey nk : normalKeyList) {
            if (nk == null || !key0.equals(nk.getKeyName())) {
                continue;
            }
            List<KeyMappingData.MultiFunctionKey> functionKeyList = nk.getMultiFunctionKeyList();
            if (functionKeyList == null || functionKeyList.size() <= 0) {
                continue;
            }

            KeyMappingData.MultiFunctionKey firstMultipleKey = functionKeyList.get(0);
            KeyMappingData.FpsShoot fpsShoot = firstMultipleKey.getFpsShoot();
            if (fpsShoot == null) {
                return;
            }

            KeyMappingData.FpsSwitchKey[][] switchKeys = fpsShoot.getSwitchKeys();
            if (switchKeys == null) {
                return;
            }

            for (KeyMappingData.FpsSwitchKey[] sks : switchKeys) {
                if (sks == null || sks.length < 1) {
                    return;
                }

                String key11 = sks[0].getKey();
                String key111 = KeyAlias.hidCodeToName.get(key11);
                if (key111 != null) {
                    key11 = key111;
                }

                if (key1.equals(key11)) {
                    if (TextUtils.isEmpty(key2)) {
                        FloatWindowManager.getInstance().showHandleTips(appResources.getString(R.string.fps_virtual_select_tip, key0, sks[0].getName()));
                    } else {
                        for (int i=1;i<sks.length;i++) {
                            String key21 = sks[i].getKey();
                            String key22 = KeyAlias.hidCodeToName.get(key21);
                            if (key22 != null) {
                                key21 = key22;
                            }

                            if (sks[i] == null || !key2.equals(key21)) {
                                continue;
                            }
                            FloatWindowManager.getInstance().showHandleTips(appResources.getString(R.string.fps_virtual_select_tip, key0, sks[0].getName()+"-"+sks[i].getName()));
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * For device-mode replies, byte 6 is stored as deviceMode and USB detection is scheduled; mode
     * 3 with MainActivity created triggers switchIfNeeded, and byte 7 equal to 5 triggers
     * flushPending. In direction mode the native side is told the device is gone, unless an E1
     * family device has the network ready or the subclass is special; in every other case it is
     * told the device is connected.
     */
    private void handleDeviceMode(byte[] bytes) {
        try {
            if (bytes[1] == GattCommandCodes.DEVICE_MODE_CMD[0] && bytes[2] == GattCommandCodes.DEVICE_MODE_CMD[1]
                    && bytes[3] == GattCommandCodes.DEVICE_MODE_CMD[2]) {
                LogUtils2.logInfo("GattManager", "checkDeviceMode " + bytes[6]);
                LogUtils2.writeMappingLog("devMode=" + bytes[6]);
                deviceMode = bytes[6];
                UsbDetector.scheduleUsbDetect();

                if (bytes[6] == 3 && MainActivity.created) {
                    switchIfNeeded();
                }
                if (bytes.length >= 8) {
                    if (bytes[7] == 5) {
                        flushPending(false);
                    }
                }
                BusProvider.post(new DeviceModeEvent());
                if (BluetoothDeviceUtils.isDirectionMode()) {
                    if (!BluetoothDeviceUtils.isE1Family() || !PackageUtils.isNetworkReady()) {
                        if (!BluetoothDeviceUtils.isSpecialSubClass()) {
                            SocketClient.getInstance().notifyJavaDeviceDisconnect();
                            return;
                        }
                    }
                }
                SocketClient.getInstance().notifyJavaDeviceConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only E1 family devices in mode 3 are sent the switch to type 4.
     */
    public void switchIfNeeded() {
        if (deviceMode == 3 && BluetoothDeviceUtils.isE1Family()) {
            LogUtils2.logDebug("", "switchDeviceMode:111" );
            sendModeSwitch(false, 4);
        }
    }

    /**
     * For K1 direction devices, a 9-byte mouse report (with AppState.featureEnabled) closes the
     * cursor in mode 0, moves it in mode 1 and smart-moves it in mode 2. A 10-byte small keyboard
     * report outside night mode positions the small keyboard in modes 1 and 2. Coordinates are
     * unsigned big-endian pairs from bytes 5-6 and 7-8, passed with bytes 7-8 first, and UI calls
     * are posted to the main thread.
     */
    private void handleMouseData(byte[] bytes) {
        try {
            if (!BluetoothDeviceUtils.isK1Dir()) {
                return;
            }
            if (bytes == null) {
                return;
            }
            if (bytes[1] == GattCommandCodes.MOUSE_MOVE_CMD[0] && bytes[2] == GattCommandCodes.MOUSE_MOVE_CMD[1]
                    && bytes[3] == GattCommandCodes.MOUSE_MOVE_CMD[2] && AppState.featureEnabled
                    && bytes.length == 9) {
                final int modeValue = bytes[4];
                final int param1 = bytesToShort(bytes[5], bytes[6]);
                final int param2 = bytesToShort(bytes[7], bytes[8]);
                LogUtils2.logInfo("GattManager", "keyboardDirMouse: " + param2 + "--" + param1);
                LogUtils2.logInfo("GattManager", "MobileUtils.getModel():" + DeviceInfo2.getModel());
                if (modeValue == 0) {
                    ZApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            FloatWindowManager.getInstance().closeMouseAll();
                        }
                    });
                } else if (modeValue == 1) {
                    // An E1 family device with the network ready switches the device to virtual
                    // mouse rather than moving the floating cursor; otherwise the cursor moves and
                    // the mouse speed is resent.
                    if (BluetoothDeviceUtils.isE1Family() && PackageUtils.isNetworkReady()) {
                        sendVirtualMouse(true);
                    } else {
                        ZApplication.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                FloatWindowManager.getInstance().moveMouse(param2, param1);
                                sendNativeMouse();
                            }
                        });
                    }

                } else if (modeValue == 2) {
                    ZApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            FloatWindowManager.getInstance().moveMouseSmart(param2, param1);
                        }
                    });

                }
            } else if (bytes[1] == GattCommandCodes.SMALL_KEYBOARD_CMD[0] && bytes[2] == GattCommandCodes.SMALL_KEYBOARD_CMD[1]
                    && bytes[3] == GattCommandCodes.SMALL_KEYBOARD_CMD[2] && !AppState.isNightMode
                    && bytes.length == 10) {

                final int modeValue = bytes[4];
                final int param1 = bytesToShort(bytes[5], bytes[6]);
                final int param2 = bytesToShort(bytes[7], bytes[8]);
                final byte setMode = bytes[9];
                LogUtils2.logInfo("GattManager", "keyboardDirMouse: " + param2 + "--" + param1);

                if (modeValue == 1) {
                    ZApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            FloatWindowManager.getInstance().setSmallKeyBoardPosition(param2, param1, setMode);
                        }
                    });

                } else if (modeValue == 2) {
                    ZApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            FloatWindowManager.getInstance().setSmallKeyBoardPosition(param2, param1, setMode);
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delay between the unpair in testRunnable and the rescan in timeoutRunnable; 1000 ms until
     * switchMode sets it.
     */
    private int retryInterval = 1000;
    /**
     * Runs on the main thread: records the connected device's address, posts TestEvent and unpairs
     * the device, then schedules the rescan after retryInterval, replacing any rescan still
     * pending.
     */
    private Runnable testRunnable = new Runnable() {
        @Override
        public void run() {
            if (gatt == null) {
                return;
            }
            BluetoothDevice device = gatt.getDevice();
            if (device != null) {
                String address = device.getAddress();
                testAddress = address;
                BusProvider.post(new TestEvent(testAddress, true));
                BluetoothDeviceUtils.unpairDevice(device);

                if (mainHandler.hasCallbacks(timeoutRunnable)) {
                    mainHandler.removeCallbacks(timeoutRunnable);
                }
                mainHandler.postDelayed(timeoutRunnable, retryInterval);
            }
        }
    };

    /**
     * Looks for the unpaired device by address, with 30 s per attempt, 3.5 s between attempts, up
     * to 3 retries and threshold 15; a toast tells the user when it times out.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            ScanConfig config = new ScanConfig.Builder()
                    .setTimeout(30 * 1000)
                    .setRetryDelay(3500)
                    .setRssiThreshold(15)
                    .setMaxRetries(3)
                    .setDeviceAddress(testAddress)
                    .setCallback(new ScanConfig.ScanFinishListener() {
                        @Override
                        public void onTimeout() {
                            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.not_found_bluetooth));
                        }
                    })
                    .build();
            BleScanner.getInstance().start(config);
        }
    };

    /**
     * Opens a GATT client to the address, on the LE transport from API 23 and with the 1M PHY from
     * API 26. The platform's autoConnect argument gets the negation of isAutoConnect(). State is
     * set to connecting and deviceAddress recorded before any callback, and false is returned only
     * for a missing adapter, address or device.
     */
    public boolean connectGatt(String address) {
        if (bluetoothAdapter == null || address == null) {
            LogUtils2.logError("GattManager", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            LogUtils2.logError("GattManager", "Device not found.  U nable to connect.");
            return false;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            gatt = device.connectGatt(ZApplication.getAppContext(), !isAutoConnect(), gattCallback, BluetoothDevice.TRANSPORT_LE,BluetoothDevice.PHY_LE_1M_MASK);
        }else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            gatt = device.connectGatt(ZApplication.getAppContext(), !isAutoConnect(), gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(ZApplication.getAppContext(), !isAutoConnect(), gattCallback);
        }
        LogUtils2.logWarn("GattManager", "Trying to create a new connection." + gatt);
        deviceAddress = address;
        connectionState = 1;
        return true;
    }

    /**
     * True only when one of the two device checks matches and isSpecialModel() is true, which
     * makes connectGatt pass autoConnect false.
     */
    public boolean isAutoConnect() {
        LogUtils2.logDebug("isAutoConnect " + Build.MODEL);
        if ((BluetoothDeviceUtils.isKP20EW() || BluetoothDeviceUtils.isKP20EB()) && isSpecialModel()) {
            return true;
        }
        return false;
    }

    public boolean isSpecialModel() {
        return "".equals(Build.MODEL);
    }

    /**
     * Sets WRITE_TYPE_DEFAULT, which requests a write with response, and ignores whether the stack
     * accepted the request; the sender thread learns the outcome only through
     * onCharacteristicWrite or its 200 ms timeout.
     */
    private void writeNoResponse(BluetoothGattCharacteristic characteristic) {
        try {
            if (gatt == null || characteristic == null) {
                return;
            }
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            gatt.writeCharacteristic(characteristic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeSafe(BluetoothGattCharacteristic characteristic, boolean writeType) {
        try {
            writeCharacteristic(characteristic, writeType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes immediately from the calling thread, outside sendQueue and its confirmation wait, and
     * only logs whether the stack accepted the request.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, boolean writeType) {
        try {
            if (gatt == null || characteristic == null) {
                return;
            }
            if (Build.BRAND.equalsIgnoreCase("")) {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            } else if (Build.BRAND.equalsIgnoreCase("HONOR")) {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            } else {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }

            if (writeType) {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }

            boolean isWrite = gatt.writeCharacteristic(characteristic);
            LogUtils2.logInfo("GattManager","GattManager writeCharacteristic isWrite:"+isWrite);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only issues the asynchronous read; the value arrives later through onCharacteristicRead and
     * onDataAvailable, and a getValue right after this returns whatever the characteristic object
     * holds at that moment.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || gatt == null || characteristic == null) {
            LogUtils2.logWarn("GattManager", "BluetoothAdapter not initialized");
            return;
        }
        gatt.readCharacteristic(characteristic);
    }

    /**
     * Enables delivery locally and writes the standard client configuration descriptor, which a
     * peripheral needs set before it sends notifications; the descriptor write result is ignored,
     * and nothing is written when the descriptor is absent.
     */
    public void setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothAdapter == null || gatt == null || characteristic == null) {
            LogUtils2.logWarn("GattManager", "BluetoothAdapter not initialized");
            return;
        }
        gatt.setCharacteristicNotification(characteristic, enabled);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(GattUuids.CLIENT_CONFIG_UUID));
        if (descriptor != null) {
            byte[] val = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
            descriptor.setValue(val);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This should be
     * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getServices() {
        // With no client an empty list is returned, so discoverCharacteristics then finds nothing.
        if (gatt == null) {
            return new ArrayList<BluetoothGattService>();
        }
        return gatt.getServices();
    }

    /**
     * Starts a connection with its argument used as an address before testing the text as a name;
     * the returned value does not affect that attempt.
     */
    public boolean checkDeviceName(String deviceName) {
        connectToAddress(deviceName);
        if (!TextUtils.isEmpty(deviceName) && (deviceName.startsWith("") || deviceName.startsWith("")
                || deviceName.equals("") || deviceName.equals("") || deviceName.equals(""))) {
            return true;
        }
        return false;
    }

    /**
     * Mirrors the connected flag set by the connection callback; a pending connectGatt still
     * reports false.
     */
    public boolean isConnected() {
        return connected;
    }

    public void setSerialNumber(String number) {
        serialNumber = number;
    }

    public String getHardwareNumber() {
        return hardwareNumber;
    }

    public void setHardwareNumber(String number) {
        hardwareNumber = number;
    }

    public String getChipNumber() {
        return chipNumber;
    }

    /**
     * Posts FirNumChangeEvent so listeners refresh; setBoardNumber does the same.
     */
    public void setChipNumber(String number) {
        chipNumber = number;
        BusProvider.post(new FirNumChangeEvent());
    }

    public void setProjectNumber(String number) {
        projectNumber = number;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Copies non-empty values into AppState.hourCode and minuteCode; an empty value still
     * overwrites firmwareVersion and lastFirmwareVersion but leaves AppState alone.
     */
    public void setFirmwareVersion(String number) {
        if (!TextUtils.isEmpty(number)) {
            AppState.hourCode = number;
            AppState.minuteCode = number;
        }
        lastFirmwareVersion = number;
        firmwareVersion = number;
    }

    /**
     * Non-empty values also go to AppState.signalLevel.
     */
    public void setSubNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            AppState.signalLevel = number;
        }
        subNumber = number;
    }

    /**
     * Non-empty values also go to AppState.secondCode and userNickname.
     */
    public void setBoardNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            AppState.secondCode = number;
            AppState.userNickname = number;
        }
        boardNumber = number;
        BusProvider.post(new FirNumChangeEvent());
    }

    /**
     * Returns without a command characteristic; otherwise it queues its packet and calls
     * flushSend, so two packets go out back to back.
     */
    private void sendDateSync() {
        if (commandCharacteristic == null) {
            return;
        }
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        final String nowDate = simpleDateFormat.format(new Date());
        String[] datePlusTime = nowDate.split("-");
        int intYear = Integer.parseInt(datePlusTime[0]);
        int intMonth = Integer.parseInt(datePlusTime[1]);
        int intDay = Integer.parseInt(datePlusTime[2]);

        final String strHexYear = Integer.toHexString(intYear);
        final String strHexYear1 = strHexYear.substring(0, strHexYear.length() - 2);

        final String strHexYear2 = (strHexYear1.length() < 2) ? ("0" + strHexYear1) : strHexYear1;
        final String strHexYear3 = strHexYear.substring(strHexYear.length() - 2);

        final String string_month = Integer.toHexString(intMonth);
        final String string_day = Integer.toHexString(intDay);

        final String string_day1 = (intDay < 16) ? ("0" + string_day) : string_day;

        String datePlusTimeFull = string_month + string_day1 + "0";
        final String dpt1 = datePlusTimeFull.substring(0, 2);
        final String dpt2 = datePlusTimeFull.substring(2, datePlusTimeFull.length());

        final byte[] datePlusByte = {};

        sendQueue.offer(datePlusByte);
        synchronized (sendLock) {
            if (waiting) {
                waiting = false;
                sendLock.notify();
            }
        }

        flushSend();
    }

    public void setupDefaults() {
    }

    /**
     * Uses the application context, so FLAG_ACTIVITY_NEW_TASK is required to start the activity;
     * AppState.isConfigLoaded takes the resetBle value before launch.
     */
    public void startMainActivity(boolean resetBle, boolean autoConnect) {
        final Intent intent = new Intent(ZApplication.getAppContext(), MainActivity.class);
        intent.putExtra("index", 3);
        intent.putExtra("resetBle", resetBle);
        intent.putExtra("autoConnect", autoConnect);
        AppState.isConfigLoaded = resetBle;
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ZApplication.getAppContext().startActivity(intent);
    }

    /**
     * Compares the version last stored for this address with the new one, both as hex, and
     * restarts MainActivity with a BLE reset when the firmware crosses a family threshold: E1 past
     * 2 or past 3, W1 past 11, K1 mode past 16, 2585N2S past 9. The default "10000" parses as
     * 65536, above every threshold, so a first connection does not restart. On E1, stored 03 and
     * new 04 restart, while stored 04 and new 05 do not. The new version is stored in every case.
     */
    private void checkVersionUpgrade(final String number) {
        String old_Version = DefaultPrefs.getInstance().getString("version" + connectedAddress, "10000");
        LogUtils2.logDebug("oldVersion:" + Integer.parseInt(old_Version, 16) + "===currentVersion:" + number + "===");

        if (BluetoothDeviceUtils.isE1Family()) {
            if (Integer.parseInt(old_Version, 16) != 10000 && Integer.parseInt(old_Version, 16) <= 2 && Integer.parseInt(number, 16) > 2) {
                startMainActivity(true, false);
            } else if (Integer.parseInt(old_Version, 16) != 10000 && Integer.parseInt(old_Version, 16) <= 3 && Integer.parseInt(number, 16) > 3) {
                startMainActivity(true, false);
            }
        } else if (BluetoothDeviceUtils.isW1Active()) {
            if (Integer.parseInt(old_Version, 16) != 10000 && Integer.parseInt(old_Version, 16) <= 11 && Integer.parseInt(number, 16) > 11) {
                startMainActivity(true, false);
            }
        } else if (BluetoothDeviceUtils.isK1Mode()) {
            if (Integer.parseInt(old_Version, 16) != 10000 && Integer.parseInt(old_Version, 16) <= 16 && Integer.parseInt(number, 16) > 16) {
                startMainActivity(true, false);
            }
        } else if (BluetoothDeviceUtils.is2585N2SMode()) {
            if (Integer.parseInt(old_Version, 16) != 10000 && Integer.parseInt(old_Version, 16) <= 9 && Integer.parseInt(number, 16) > 9) {
                startMainActivity(true, false);
            }
        }

        DefaultPrefs.getInstance().putString("version" + connectedAddress, number);
    }

    /**
     * Sets ready 200 ms after the notify descriptor write was issued and wakes the sender if it is
     * idle; from then on queued packets are written.
     */
    private void delayReady() {
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                ready = true;
                synchronized (sendLock) {
                    if (waiting) {
                        waiting = false;
                        sendLock.notify();
                    }
                }
            }
        }, 200);
    }

    /**
     * Write Byte for 7312
     */
    public void sendNewHandleCommand(byte[] data) {
        // Bypasses sendQueue and the ready flag: writes without response from the calling thread,
        // sleeping 5 ms before each of up to 10 attempts while the stack rejects the write, so the
        // caller blocks for up to about 50 ms.
        try {
            if (gatt != null && commandCharacteristic != null) {
                // WRITE_TYPE_NO_RESPONSE
                commandCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                commandCharacteristic.setValue(data);

                for (int i = 0; i < 10; i++) {
                    try {
                        Thread.sleep(5L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    boolean write = gatt.writeCharacteristic(commandCharacteristic);
                    if (write) {
                        LogUtils2.logInfo("GattManager","sendNewHandleCommand-----true------: "+HexUtils.toHexString(data));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seven-byte frame: 16, the three INTELLIGENCE_FPS_CMD bytes, 2, then sensitivity and count
     * truncated to a byte each; queued without a connection check.
     */
    public void sendIntelligenceFps(int sensitivity, int count) {
        sendQueue.offer(new byte[]{16, GattCommandCodes.INTELLIGENCE_FPS_CMD[0], GattCommandCodes.INTELLIGENCE_FPS_CMD[1], GattCommandCodes.INTELLIGENCE_FPS_CMD[2], 2, (byte) sensitivity, (byte) count});
        LogUtils2.logInfo("GattManager", "sendIntelligenceFps: sens " + sensitivity + ", count " + count);
        synchronized (sendLock) {
            if (waiting) {
                waiting = false;
                sendLock.notify();
            }
        }
    }

    /**
     * KpGroupA devices answer from modeHelper; others decode byte 2 of syncBytes, where 0x06 gives
     * side 1 and key 2.
     */
    public int[] getModeState() {
        int[] result = new int[2];
        if (BluetoothDeviceUtils.isKpGroupA()) {
            result = modeHelper.getHeaderVersion();
        } else {
            int data = syncBytes[2];
            result[0] = (data >> 2) & 1;
            result[1] = data & 3;
        }
        LogUtils2.logDebug("------ mode -- " + result[0] + " --key-= " + result[1]);
        return result;
    }

    /**
     * Returns the stored key for the side and makes that side current by writing (side << 2) + key
     * into syncBytes and queuing a sync: side 1 with modeRight 3 writes 7. KpGroupA devices
     * delegate.
     */
    public int getModeKey(int mode) {
        int result;
        if (BluetoothDeviceUtils.isKpGroupA()) {
            result = modeHelper.switchLevelSlot(mode);
        } else {
            result = mode == 0 ? modeLeft : modeRight;
            syncBytes[2] = (byte) ((mode << 2) + result);
            syncData();
        }
        return result;
    }

    /**
     * For T9 and T6P2A a sync is queued only when the packed byte changes, and the key is
     * remembered for side 0 or otherwise side 1; KpGroupA devices delegate and other families
     * ignore the call.
     */
    public void setModeKey(int mode, int key) {
        if (BluetoothDeviceUtils.isT9() || BluetoothDeviceUtils.isT6P2A()) {
            byte bytes = (byte) ((mode << 2) + key);
            if (syncBytes[2] != bytes) {
                syncBytes[2] = bytes;

                if (mode == 0) {
                    modeLeft = key;
                } else {
                    modeRight = key;
                }
                syncData();
            }
        } else if (BluetoothDeviceUtils.isKpGroupA()) {
            modeHelper.setLevels(mode, key);
        }
    }

    /**
     * Packs modeLeft into bits 4-5 and modeRight into bits 6-7, so left 2 and right 1 give 0x60.
     * The array object itself is queued, so byte 2 must not change before the sender has written
     * it or the queued packet changes too.
     */
    public void sendModeState() {
        if (BluetoothDeviceUtils.isT9() || BluetoothDeviceUtils.isT6P2A()) {
            byte left = (byte) (modeLeft << 4);
            byte right = (byte) (modeRight << 6);

            switchBytes[2] = (byte) (left | right);

            sendQueue.offer(switchBytes);
            synchronized (sendLock) {
                if (waiting) {
                    waiting = false;
                    sendLock.notify();
                }
            }
        } else if (BluetoothDeviceUtils.isKpGroupA()) {
            modeHelper.sendStatusFrame();
        }
    }

    /**
     * Decodes side (bit 2) and key (bits 0-1) of a mode report and compares them with the state
     * captured before any seeding. The first report after discovery seeds modeLeft from bits 4-5
     * and modeRight from bits 6-7 and selects the reported side's key; 0x96 gives side 1, key 2,
     * left 1 and right 2.
     */
    private boolean checkMode(byte byteData) {
        int mode = (byteData >> 2) & 1;
        int key = (byteData) & 3;

        int[] currentMode = getModeState();
        //Init
        if (cachedByte == null) {
            cachedByte = byteData;
            modeLeft = (byteData >> 4) & 3;
            modeRight = (byteData >> 6) & 3;

            int curKey = mode == 0 ? modeLeft : modeRight;
            setModeKey(mode, curKey);
        }

        return currentMode[0] == mode && currentMode[1] == key;
    }

    /**
     * Set to 1 when a type 12 report has bit 7 of byte 19 set; the next poll tick reads the 7320
     * characteristic once and sets it back to 0.
     */
    private int deviceReady = 0;
    /**
     * Poll ticks since the last matching mode report; from 3 on, every tick resends the sync
     * packet, so with no confirmation the fourth tick is the first to resend.
     */
    private int retryCount = 0;
    /**
     * Set to 1 when a type 9 sub-type 2 report shows an unchanged side nibble, which buys one
     * extra sync on the next tick; it is decremented on each resend tick and may go below 0.
     */
    private int syncRetry = 0;
    private PcProtocol pcProtocol;
    /**
     * Bridges PcProtocol to this class: decoded data is posted as GattResultEvent, and outgoing
     * data is written straight to the command characteristic without response, retrying up to 10
     * times with 1 ms sleeps on the calling thread; writes are dropped before ready is set.
     */
    private PcProtocol.PcProtocolListener pcCallback = new PcProtocol.PcProtocolListener() {
        @Override
        public void onData(String uuid, byte[] data) {
            GattResultEvent event = new GattResultEvent();
            event.setData(data);
            BusProvider.post(event);
        }

        @Override
        public void onWrite(String uuid, byte[] data) {
            if (commandCharacteristic == null) {
                return;
            }
            if (!ready) {
                return;
            }
            commandCharacteristic.setValue(data);

            try {
                if (gatt == null || commandCharacteristic == null) {
                    return;
                }
                commandCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                for (int i = 0; i < 10; i++) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    boolean result = gatt.writeCharacteristic(commandCharacteristic);
                    if (result) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private PcGattHandler modeHelper;

    /**
     * Family dispatch for incoming values: only known product names and BD3SN get past the first
     * check. The PcProtocol families hand data to pcProtocol, KpGroupA hands it to modeHelper and
     * posts the decoded result, and T9/T6P2A post the raw value and then interpret report types 12
     * (battery and readiness) and 9 (mode confirmation). Other families get no handling here.
     */
    private void onNotify(final String uuid, byte[] value) {
        if (!BluetoothDeviceUtils.isKnownProductName(AppState.userIdText)) {
            if (!BluetoothDeviceUtils.isBd3sn()) {
                return;
            }
        }

        if (BluetoothDeviceUtils.isA1N2() || BluetoothDeviceUtils.isA1N3() || BluetoothDeviceUtils.is2650NS() || BluetoothDeviceUtils.isBd3sn()
                || BluetoothDeviceUtils.isA2P3A()) {
            pcProtocol.receive(uuid, value);
            return;
        }

        if (BluetoothDeviceUtils.isKpGroupA()) {
            modeHelper.handleResponse(value);

            final GattResultEvent resultEvent = new GattResultEvent();
            final byte[] result = modeHelper.decode(value);
            resultEvent.setData(result);
            BusProvider.post(resultEvent);
            return;
        }


        if (BluetoothDeviceUtils.isT9() || BluetoothDeviceUtils.isT6P2A()) {
            final GattResultEvent resultEvent = new GattResultEvent();
            resultEvent.setData(value);
            BusProvider.post(resultEvent);
            if (value[0] == 12) {
                // Low three bits of byte 1: 1 maps to 50, 2 to 70, 3 or 4 to 100, and 0, 5, 6 and
                // 7 to 20; only a change posts a BatteryEvent.
                int battery = value[1] & 7;
                int level = businessLowBattery;
                if (battery == 1) {
                    level = businessNormalBattery;
                } else if (battery == 2) {
                    level = businessGoodBattery;
                } else if (battery == 3 || battery == 4) {
                    level = businessFullBattery;
                }

                if (level != batteryPercent) {
                    batteryPercent = level;
                    BusProvider.post(new BatteryEvent(batteryPercent));
                }

                // Reads byte 19, so type 12 reports are expected to be at least 20 bytes long.
                int isConnected = (value[19] >> 7) & 1;
                if (deviceReady == 0 && isConnected == 1) {
                    deviceReady = 1;
                }

            } else if (value[0] == 9) {
                // Sub-type 1 confirms the mode: a match resets the poll retry counter and a
                // mismatch resends the sync. Sub-type 2 compares the upper nibble of byte 2 with
                // that of the last mode state: the same nibble resends the sync and arms one extra
                // retry, a different one resends the mode state.
                int data_S = value[1] & 0x0f;
                if (data_S == 1) {
                    boolean checkMode = checkMode(value[2]);

                    if (checkMode) {
                        retryCount = 0;
                    } else {
                        syncData();
                    }
                } else if (data_S == 2) {
                    int modeLR = value[2] >> 4;
                    int oldMode = switchBytes[2] >> 4;

                    if (modeLR == oldMode) {
                        syncData();
                        syncRetry = 1;
                    } else {
                        sendModeState();
                    }
                }
            }
            return;
        }

    }

    /**
     * Queues the syncBytes array itself rather than a copy, so whatever byte 2 holds when the
     * sender writes it is what goes out.
     */
    public void syncData() {
        sendQueue.offer(syncBytes);
        LogUtils2.logDebug("--===---- syncData -- " + HexUtils.toHexString(syncBytes));
        synchronized (sendLock) {
            if (waiting) {
                waiting = false;
                sendLock.notify();
            }
        }
    }

    /**
     * Takes a hex command string for a characteristic named by UUID fragment; empty or null
     * arguments do nothing. For 7312, PcProtocol families send through pcProtocol, KpGroupA
     * encodes and writes directly, and everything else goes on the queue. For 7320 it starts a
     * read and at once posts the value the characteristic object currently holds.
     */
    public void sendCommandString(String uuid, String cmd) {
        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(cmd)) {
            if (uuid.contains("7312")) {
                byte[] data = HexUtils.toBytes(cmd);
                Log.d("GattManager", "" + uuid + ", cmd " + cmd + ", -bytes-= " + data.length);

                if (BluetoothDeviceUtils.isA1N2() || BluetoothDeviceUtils.isA1N3() || BluetoothDeviceUtils.is2650NS() || BluetoothDeviceUtils.isA2P3A()) {
                    pcProtocol.send(uuid, data);
                    return;
                }
                if (BluetoothDeviceUtils.isKpGroupA()) {
                    byte[] encodeData = modeHelper.encode(data);
                    sendNewHandleCommand(encodeData);
                    return;
                }

                sendQueue.offer(data);
                synchronized (sendLock) {
                    if (waiting) {
                        waiting = false;
                        sendLock.notify();
                    }
                }

            } else if (uuid.contains("7320")) {
                readCharacteristic(readCharacteristic);
                byte[] data = readCharacteristic.getValue();
                GattResultEvent resultEvent = new GattResultEvent();
                resultEvent.setData(data);
                BusProvider.post(resultEvent);
            }
        }
    }

    /**
     * Only 7312 targets are accepted, and they go through pcProtocol whatever the device family.
     */
    public void sendFirmwareData(String uuid, byte[] data) {
        if (!TextUtils.isEmpty(uuid) && data != null && data.length > 0) {
            if (uuid.contains("7312")) {
                pcProtocol.send(uuid, data);
                Log.d("GattManager", "pcHandleFirmwareUpgrade: uuid = " + uuid + ", data.length = " + data.length);
            }
        }
    }

    /**
     * Runs every 500 ms on InjectService.taskHandler while a T9 or T6P2A link is up. Each tick
     * resends the sync when confirmations lag, queues the poll packet, counts the tick and reads
     * device info. An exception before postDelayed ends the chain until the next service discovery
     * restarts it.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (retryCount >= 3 || syncRetry > 0) {
                    syncData();
                    syncRetry--;
                }
                final byte[] _byte = {};
                sendQueue.offer(_byte);
                LogUtils2.logInfo("------ 7312 urgent -- ");

                synchronized (sendLock) {
                    if (waiting) {
                        waiting = false;
                        sendLock.notify();
                    }
                }

                retryCount++;
                pollDeviceInfo();

                InjectService.taskHandler.postDelayed(this, 500);

            } catch (Exception e) {
                e.printStackTrace();
                LogUtils2.logError("GattManager", "7320 data error：" + e.getMessage() + " ---= " + e.getLocalizedMessage());
            }

        }
    };

    /**
     * While versionName is empty or 0.00, up to two 7320 values starting with 13 are decoded:
     * firmware is the decimal sum of bytes 1 and 2, and versionName is byte 1, a dot and byte 2
     * padded to two digits, so n1 = 1 and n2 = 5 give firmware "6" and versionName "1.05". The
     * loop stops after any read that leaves versionName non-empty. A pending deviceReady then
     * triggers one more read for the device type.
     */
    private void pollDeviceInfo() {

        if (TextUtils.isEmpty(GattManager.versionName) || GattManager.versionName.equals("0.00")) {
            for (int i = 0; i < 2; i++) {
                readCharacteristic(readCharacteristic);
                byte[] data1 = readCharacteristic.getValue();
                LogUtils2.logInfo("------ 7320 read data --" + HexUtils.toHexString(data1));
                if (data1 != null && data1.length > 0 && data1[0] == 13) {
                    byte n1 = data1[1];
                    byte n2 = data1[2];

                    DecimalFormat decimalFormat = new DecimalFormat("00");
                    setFirmwareVersion(String.valueOf(n1 + n2));
                    GattManager.versionName = ((int) n1) + "." + decimalFormat.format(n2);
                    GattManager.deviceType = data1[4];
                    BusProvider.post(new BleINFChangeEvent());
                }
                if (!TextUtils.isEmpty(GattManager.versionName)) {
                    break;
                }
            }
        }

        if (deviceReady == 1) {
            readCharacteristic(readCharacteristic);
            final byte[] data2 = readCharacteristic.getValue();
            deviceReady = 0;
            if (data2 != null && data2.length > 4 && data2[0] == 13) {
                GattManager.deviceType = data2[4];
                BleINFChangeEvent event = new BleINFChangeEvent();
                event.setType(1);
                BusProvider.post(event);
            }
        }
    }

    private void logTrace(byte[] data, String method) {
    }

    /**
     * Unsigned big-endian: 0x01 and 0xF4 give 500, and 0xFF and 0xFF give 65535.
     */
    public static int bytesToShort(byte byte0, byte byte1) {
        return ((int) byte0 & 0xFF) << 8 | (int) byte1 & 0xFF;
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {

    }

    @Override
    public void onInputDeviceChanged(int deviceId) {

    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {

    }
}
