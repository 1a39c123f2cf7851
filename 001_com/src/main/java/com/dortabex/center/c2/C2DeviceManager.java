/*
 * Process-wide singleton that scans for the fan, connects the first matching device and tracks
 * connected devices in a map keyed by device name. reconnect disconnects any device with the given
 * tag, empties the map and restarts the scan, after one second when there was something to
 * disconnect. The scan listener lets scanState pick a single device per scan, and connectDevice
 * attaches a GattListener. That listener adds the device and posts status event 1 on connect, and
 * removes it and posts event 0 on disconnect.
 */
package com.dortabex.center.c2;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.C2ConnStatusChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.gatt.BleScanner;
import com.dortabex.center.ui.gatt.ScanConfig;
import com.dortabex.center.utils.LogUtils2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class C2DeviceManager {
    private static C2DeviceManager INSTANCE = null;
    /**
     * Keyed by device name; a non-empty map also makes connectDevice refuse a new connection.
     */
    private Map<String, BetopOtherGattDevice> devices = new HashMap<>();
    private Handler handler;
    /**
     * Reset to 0 when a scan starts and set to 1 once a device is chosen, so later matches in the
     * same scan are ignored.
     */
    private int scanState;

    /**
     * The handler is bound to the main looper, so reconnect's delayed scan always runs on the main
     * thread.
     */
    private C2DeviceManager() { handler = new Handler(Looper.getMainLooper());scanState = 0;}

    /**
     * Created lazily; the second check inside the lock stops two first callers from each building
     * a manager.
     */
    public static C2DeviceManager getInstance() {
        if (INSTANCE == null) {
            synchronized (C2DeviceManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new C2DeviceManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * A name already present is ignored, so the first device stored under that name is kept.
     */
    public void addDevice(BetopOtherGattDevice deviceName){
        if(!devices.containsKey(deviceName.getDeviceName())){
            LogUtils2.logDebug("checkC2", "addDevice-" + deviceName.getDeviceName() + "   addDevice--" + deviceName.getDeviceTag());
            devices.put(deviceName.getDeviceName(), deviceName);
        }
    }

    public void removeDevice(String deviceName){
        if(devices.containsKey(deviceName)){
            devices.remove(deviceName);
        }
    }

    public boolean containsDevice(String deviceName){
        return devices.containsKey(deviceName);
    }

    /**
     * Linear search that casts the first entry with a matching tag to C2Device and returns null
     * when none matches; devices made by connectDevice carry tag 0, so findDevice(0) reaches them.
     */
    public C2Device findDevice(int deviceTag) {
        C2Device device = null;
        LogUtils2.logDebug("checkC2", "deviceMap.size : " + devices.size());
        for(Iterator<Map.Entry<String, BetopOtherGattDevice>> it = devices.entrySet().iterator(); it.hasNext();){
            Map.Entry<String, BetopOtherGattDevice> bodyDeviceEntry = it.next();
            BetopOtherGattDevice d = bodyDeviceEntry.getValue();
            if (d != null && deviceTag == d.getDeviceTag()) {
                device = (C2Device) d;
                break;
            }
        }
        return device;
    }

    private void clearDevices() {
        devices.clear();
    }

    /**
     * An existing device is disconnected and every tracked device is dropped, then the scan waits
     * 1000 ms so the disconnect can proceed; with no device the scan starts at once.
     */
    public void reconnect(int deviceTag) {
        C2Device device = findDevice(deviceTag);
        boolean isNeedDelayed = false;
        if (device != null) {
            device.disconnectGatt();
            clearDevices();
            isNeedDelayed = true;
        }
        LogUtils2.logDebug("GattDevice", "isNeedDelayed : " + isNeedDelayed);
        if (isNeedDelayed) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScan();
                }
            }, 1000);
        } else {
            startScan();
        }
    }

    /**
     * Uses a 20 s timeout, RSSI threshold 15, five retries and discovery only. The listener is
     * replaced on every call even when a scan is already running, so a running scan reports to
     * this listener while no second scan is started.
     */
    private void startScan() {
        scanState = 0;
        ScanConfig config = new ScanConfig.Builder()
                .setTimeout(20 * 1000)
                .setDeviceName("")
                .setRssiThreshold(15)
                .setMaxRetries(5)
                .setDiscoveryOnly(true)
                .build();
        BleScanner.getInstance().setListener(new BleScanner.ScanListener() {
            @Override
            public void onDeviceFound(BluetoothDevice findDevice, ScanConfig config, boolean isNeedUnregister) {
                if (findDevice != null && findDevice.getName() != null) {
                    LogUtils2.logDebug("GattDevice", "findDevice : " + findDevice.getName() + " --- " + findDevice.getAddress());
                    // The name filter selects the fan, and the scanState check makes the first
                    // match in a scan the only one connected.
                    if (findDevice.getName().contains("BETOP C2 AI-COOLING FAN") && !findDevice.getName().contains("") && scanState < 1) {
                        scanState = 1;
                        connectDevice(findDevice);
                        // When the scanner asks for it, the config is unregistered 2 s after the
                        // connect request.
                        if (isNeedUnregister) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BleScanner.getInstance().unregister(config);
                                }
                            }, 2 * 1000);
                        }
                    }
                }
            }

            @Override
            public void onScanEnd() {

            }
        });
        if (!BleScanner.getInstance().isScanning()) {
            BleScanner.getInstance().start(config);
        }
    }

    private void connectDevice(BluetoothDevice device) {
        String address = device.getAddress();
        final String deviceName = device.getName();
         // Any tracked device blocks a new connection, so at most one device is handled at a time.
         if (devices != null && devices.size() > 0) return;
        // Both address and name must be non-empty; the new device gets tag 0.
        if (!getInstance().containsDevice(address) && !TextUtils.isEmpty(address) && !TextUtils.isEmpty(deviceName)) {
            C2Device c2Device = new C2Device(0, deviceName, address);
            c2Device.addListener(new BaseGattCallback.GattListener() {
                @Override
                public void onConnected(String address, String deviceName) {
                    // The device enters the map only once its first notification arrives, so the
                    // map holds devices known to be talking rather than merely connecting.
                    addDevice(c2Device);
                    DefaultPrefs.getInstance().putString("last_connect_c2_device", "");
                    LogUtils2.logDebug("GattDevice", "connect deviceName : " + deviceName + " address : " + address + " deviceMap size : " + devices.size());
                    BusProvider.post(new C2ConnStatusChangeEvent(1));
                }

                @Override
                public void onDisconnected(String address, String deviceName) {
                    // Event 0 is posted whether or not an entry was found to remove.
                    removeDisconnected(address, deviceName);
                    BusProvider.post(new C2ConnStatusChangeEvent(0));
                }

                @Override
                public void onDataReceived(byte[] data) {
                 }

                @Override
                public void onGattReady() {

                }

                @Override
                public void onStatusChanged(int type, int value) {

                }
            });
            // Goes through reconnectAfterDelay, so the connection attempt starts 200 ms later.
            c2Device.connect(address);

        }
    }

    private void removeDisconnected(String address, String deviceName) {
        // Looks up and removes using the key it is given, with no change when that key is absent.
        if (containsDevice(address)) {
            removeDevice(address);
            LogUtils2.logDebug("GattDevice", "connect deviceMap size : " + devices.size());

        }
    }
}
