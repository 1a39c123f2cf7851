/*
 * Connects to a USB device and hands the open connection to BinFlasher to write a file, asking the
 * user for USB permission first when needed. connectDevice takes its endpoints from interface 0.
 * If permission is already granted, it opens the device, claims the interface and starts the
 * flash. Otherwise it stores the file, device and callback and registers a receiver for the
 * permission result. On a grant the receiver calls connectDevice again, and on a denial it posts
 * DeviceDisconnectEvent. The singleton holds its context weakly and keeps the open connection
 * until release closes it.
 */
package com.dortabex.center.business.manager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.widget.Toast;

import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.DeviceDisconnectEvent;
import com.dortabex.center.utils.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UsbActivatorManager {

    /**
     * Weak so that the singleton does not keep the context alive; uses after construction check
     * for a cleared reference.
     */
    private WeakReference<Context> contextRef;
    private UsbManager usbManager;
    /**
     * 等待权限授予后再连接的设备
     */
    private UsbDevice device;
    /**
     * Opened by connectDevice; release closes it and sets it to null.
     */
    private UsbDeviceConnection connection;
    /**
     * Any endpoint that is not IN is stored as outEndpoint, and when several share a direction the
     * last one found wins.
     */
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;

    /**
     * 监听权限申请的回调
     */
    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Matches the action used by the PendingIntent and the IntentFilter in
            // requestPermission.
            if ("com.android.example.USB_PERMISSION".equals(action)) {
                // Unregisters after the first result so that the next requestPermission registers
                // again; the flag prevents a second unregister.
                if (receiverRegistered && contextRef.get() != null) {
                    contextRef.get().unregisterReceiver(this);
                    receiverRegistered = false;
                }
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice == null) {
                    return;
                }
                //用户是否授予了该设备的访问权限
                boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (permission) {
                    LogUtils.d("UsbActivatorManager", "USB权限获取成功，设备名：" + usbDevice.getDeviceName());
                    // Reconnects with the stored device, file and callback; the device from the
                    // intent is only null-checked and logged.
                    connectDevice(pendingFile, UsbActivatorManager.this.device, pendingCallback);
                } else {
                    showToast("USB权限获取失败");
                    // A denial is reported the same way as a missing or unopenable device.
                    BusProvider.post(new DeviceDisconnectEvent());
                }
            }
        }
    };
    private File pendingFile;
    private BinFlasher.FlashCallback pendingCallback;
    private boolean receiverRegistered;

    /**
     * The context must be non-null and still reachable here, because getSystemService is called on
     * it straight away.
     */
    private UsbActivatorManager(Context context) {
        contextRef = new WeakReference<>(context);
        usbManager = (UsbManager) contextRef.get().getSystemService(Context.USB_SERVICE);
    }

    private static volatile UsbActivatorManager instance;

    /**
     * The context from the first call is kept for the life of the singleton, and contexts passed
     * later are ignored.
     */
    public static UsbActivatorManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UsbActivatorManager.class) {
                if (instance == null) {
                    instance = new UsbActivatorManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Closes the connection to the device, for example once it is detached.
     */
    public void release() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    /**
     * 列出USB设备
     */
    public List<UsbDevice> listUsbDevices() {
        // Returns null rather than an empty list when there is no UsbManager or no device
        // attached, so callers must check for null.
        if (usbManager == null) {
            LogUtils.d("UsbActivatorManager", "getDeviceList usbManager为空");
            return null;
        }
        HashMap<String, UsbDevice> deviceHashMap = usbManager.getDeviceList();
        if (deviceHashMap == null || deviceHashMap.isEmpty()) {
            LogUtils.d("UsbActivatorManager", "getDeviceList没有设备");
            return null;
        }
        Iterator<Map.Entry<String, UsbDevice>> iterator = deviceHashMap.entrySet().iterator();
        List<UsbDevice> usbDevices = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<String, UsbDevice> entry = iterator.next();
            LogUtils.d("UsbActivatorManager", "key:" + entry.getKey() + ",value:" + entry.getValue());
            usbDevices.add(entry.getValue());
        }
        return usbDevices;
    }


    /**
     * Returns the first device that matches both IDs in map iteration order, or null when none
     * matches or nothing is attached.
     */
    public UsbDevice findDevice(int vendorId, int productId) {
        List<UsbDevice> usbDevices = listUsbDevices();
        if (usbDevices == null) {
            return null;
        }
        for (UsbDevice usbDevice : usbDevices) {
            if (vendorId == usbDevice.getVendorId() && productId == usbDevice.getProductId()) {
                LogUtils.d("UsbActivatorManager", "找到对应设备：" + usbDevice.getDeviceName());
                return usbDevice;
            }
        }
        LogUtils.d("UsbActivatorManager", "没找到对应设备,请检查连接情况");
        return null;
    }

    /**
     * 是否有权限
     */
    private boolean hasPermission(UsbDevice device) {
        return usbManager.hasPermission(device);
    }


    /**
     * 申请权限
     */
    private void requestPermission(UsbDevice device) {
        // Returning early here means no receiver is registered and no permission dialog is shown.
        if (hasPermission(device)) {
            LogUtils.d("UsbActivatorManager", "该设备已获取对应权限");
            return;
        }
        if (contextRef.get() != null) {
            PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(contextRef.get(),
                    0, new Intent("com.android.example.USB_PERMISSION"), 0);
            IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
            // The flag stops repeated requests made before a result arrives from registering the
            // receiver twice.
            if (!receiverRegistered) {
                contextRef.get().registerReceiver(permissionReceiver, filter);
                receiverRegistered = true;
            }
            //申请结果在permissionReceiver中回调，授权后继续连接设备
            usbManager.requestPermission(device, usbPermissionIntent);
        }
    }

    /**
     * 连接设备
     */
    public void connectDevice(File hexFile, UsbDevice usbDevice, BinFlasher.FlashCallback callback) {
        if (usbDevice == null) {
            showToast("未检测到设备USB连接");
            BusProvider.post(new DeviceDisconnectEvent());
            return;
        }
        // Only the first interface is scanned and later claimed.
        UsbInterface usbInterface = usbDevice.getInterface(0);
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                inEndpoint = endpoint;
            } else {
                outEndpoint = endpoint;
            }
        }
        if (hasPermission(usbDevice)) {
            if (usbManager != null) {
                connection = usbManager.openDevice(usbDevice);
            }
            // If opening fails, a disconnect is reported and the method returns.
            if (connection == null) {
                BusProvider.post(new DeviceDisconnectEvent());
                return;
            }
            // With force set to true, any kernel driver is detached from the interface first. On
            // failure the connection is closed and the callback is never called.
            if (connection.claimInterface(usbInterface, true)) {
                LogUtils.d("UsbActivatorManager", "找到设备接口");
                BinFlasher.getInstance().flash(hexFile, connection, inEndpoint, outEndpoint, callback);
            } else {
                connection.close();
                LogUtils.d("UsbActivatorManager", "没找到设备接口");
            }
        } else {
            LogUtils.d("UsbActivatorManager", "openPort失败,没有权限,现在去申请");
            // permissionReceiver reads these fields back once the user answers; a later call made
            // before then overwrites them.
            this.device = usbDevice;
            pendingFile = hexFile;
            pendingCallback = callback;
            requestPermission(usbDevice);
        }
    }

    /**
     * Does nothing once the context has been collected.
     */
    private void showToast(String message) {
        if (contextRef.get() != null) {
            Toast.makeText(contextRef.get(), message, Toast.LENGTH_SHORT).show();
        }
    }

}
