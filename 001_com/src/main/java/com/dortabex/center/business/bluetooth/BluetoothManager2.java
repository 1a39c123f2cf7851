/*
 * Wraps the default Bluetooth adapter behind a lazily created singleton. init stores a context and
 * requests an input-device profile proxy. A scan registers a receiver that collects found devices
 * by address. Connected devices are read by reflection on Android R and later, or through the
 * proxy on older versions. The context saved in init is what registerReceiver and
 * unregisterReceiver use, so without a prior init no receiver is registered. Found devices reach
 * the callback 500 ms later through the application's delayed post, and stopScan removes posts
 * that are still pending.
 */
package com.dortabex.center.business.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.dortabex.center.application.ZApplication;
import com.dortabex.center.utils.StartupHelper;
import com.dortabex.center.utils.InputDeviceUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BluetoothManager2 {
    private Context context;
    // 是否启动过监听器
    private boolean receiverRegistered;
    // 是否启动过代理
    private boolean profileRequested;

    private static BluetoothManager2 instance;
    private BluetoothAdapter adapter;
    /**
     * Set and cleared only by the service listener's callbacks. removeBond and the pre-R branch of
     * getConnectedDevices return false or null while it is unset.
     */
    private BluetoothProfile profileProxy;

    /**
     * Held weakly, so the manager does not keep the caller alive. Once the callback is collected
     * or cleared, deliveries are skipped without error.
     */
    private  WeakReference<DeviceScanCallback> scanCallback;

    private BluetoothManager2() {
    }

    /**
     * The lock is taken only while no instance exists; later calls return the stored one directly.
     */
    public static BluetoothManager2 getInstance() {
        if (instance == null) {
            synchronized (BluetoothManager2.class) {
                if (instance == null) {
                    instance = new BluetoothManager2();
                }
            }
        }
        return instance;
    }

    public boolean isProfileRequested() {
        return profileRequested;
    }

    /**
     * With no adapter, returns before saving the context or requesting anything. The proxy is
     * requested only while profileProxy is null, so repeated calls after a connection change
     * nothing.
     */
    public void init(Context context) {
        try {
            adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) return;
            // 设备蓝牙连接
            if (profileProxy == null) {
                this.context = context;
                adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceDisconnected(int profile) {
                        profileProxy = null;
                    }

                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        profileProxy = proxy;
                        InputDeviceUtils.refreshInputDevice(BluetoothManager2.this.context);
                    }
                }, 4); // 输入设备（HID）代理
                // Set as soon as the request is issued, before onServiceConnected runs, so it
                // reports a request, not a live proxy.
                profileRequested = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null until init or isBluetoothEnabled has fetched an adapter.
     */
    public Set<BluetoothDevice> getBondedDevices2() {
        if (adapter != null) {
            return adapter.getBondedDevices();
        }
        return null;
    }

    /**
     * Returns false without trying when no profile proxy is connected. Any exception from the
     * reflective lookup or call also gives false.
     */
    public boolean removeBond(BluetoothDevice device) {
        if (profileProxy == null) {
            return false;
        }
        try {
            // 获取removeBond方法对象
            Method m = device.getClass().getMethod("removeBond");
            StartupHelper.init();
            return (boolean) m.invoke(device);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 注册可用设备的广播接收器
     */
    public void registerReceiver() {
        // 注册广播接收器，接收并处理搜索结果
        IntentFilter filter = new IntentFilter();
        // 接收设备的广播
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        // 接收结束的广播
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Without a context saved by init, nothing is registered and receiverRegistered stays
        // false.
        if(context != null){
            context.registerReceiver(discoveryReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Keeps each delayed delivery so stopScan can withdraw it. Entries are removed only in
     * stopScan.
     */
    private List<Runnable> pendingRunnables = new ArrayList<>();
    /**
     * Keyed by device address and cleared at each startScan. The same map object is later handed
     * to onScanFinished.
     */
    private HashMap<String, BluetoothDevice> foundDevices = new HashMap<>();
    /**
     * 搜索蓝牙设备的广播接收者
     */
    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {

        @SuppressLint("DefaultLocale")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            try {
                final String action = intent.getAction();
                // A null action throws NullPointerException here, and the catch below absorbs it.
                if (action.equals(BluetoothDevice.ACTION_FOUND)) {// 发现可用设备
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null && !TextUtils.isEmpty(device.getAddress())) {
                        // Repeated broadcasts for an address already seen in this scan are
                        // ignored, so each device is reported once per scan.
                        if (foundDevices.get(device.getAddress()) == null) {
                            foundDevices.put(device.getAddress(), device);
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The callback is checked when the post runs, not when it is
                                    // queued, so one cleared in the meantime gets nothing.
                                    if (BluetoothManager2.this.scanCallback != null && scanCallback.get() != null) {
                                        scanCallback.get().onDeviceFound(device);
                                    }
                                }
                            };
                            pendingRunnables.add(runnable);
                            ZApplication.postDelayed(runnable,500);
                        }
                    }
                }
                // This is a separate check, not an else, but the two actions differ, so at most
                // one branch runs per broadcast.
                if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    if (BluetoothManager2.this.scanCallback != null && scanCallback.get() != null) {
                        scanCallback.get().onScanFinished(foundDevices);
                    }

                    // The receiver is unregistered only when an adapter exists. Otherwise it stays
                    // registered after the finish broadcast.
                    if (adapter != null) {
                        adapter.cancelDiscovery();
                        unregisterReceiver();
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * unregisterReceiver is called even when nothing was registered. The platform's exception in
     * that case lands in the catch, and the callback clear below is then skipped.
     */
    public void unregisterReceiver() {
        try {
            // 注销广播接收者
            if(discoveryReceiver != null && context != null){
                if(receiverRegistered){
                    receiverRegistered = false;
                }
            }
            context.unregisterReceiver(discoveryReceiver);
            if (scanCallback != null) {
                scanCallback.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null callback leaves the previous reference cleared, so the scan still runs but delivers
     * nothing. Without an adapter, startDiscovery throws and the catch absorbs it.
     */
    public void startScan(DeviceScanCallback callback) {
        try {
            foundDevices.clear();
            registerReceiver();
            // 保存搜索结果回调
            if(scanCallback != null){
                scanCallback.clear();
            }
            if (callback != null) {
                scanCallback = new WeakReference<>(callback);
            }
            adapter.startDiscovery();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Acts only while discovery is running. If the scan has already finished, posts that are still
     * pending stay queued.
     */
    public void stopScan(){
        if(adapter != null && isDiscovering()){
            adapter.cancelDiscovery();
            for (Runnable runnable : pendingRunnables) {
                ZApplication.removeCallbacks(runnable);
            }
            pendingRunnables.clear();
            unregisterReceiver();
        }
    }




    /**
     * Fetches the adapter lazily, so this works before init has run.
     */
    public boolean isBluetoothEnabled() {
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return false;
            }
        }
        return adapter.isEnabled();
    }

    // 开启和关闭蓝牙
    public void setEnabled(boolean enabled) {
        // Disabling calls the adapter directly. Enabling asks the system through an activity
        // started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        if (!enabled && adapter.isEnabled()) {
            adapter.disable();
        } else {
            if (enabled && !adapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ZApplication.getContext().startActivity(enableBtIntent);
            }
        }
    }

    /**
     * On R and later, filters bonded devices with the hidden isConnected method. If reflection
     * fails partway, the devices added so far are still returned. An empty bonded set falls
     * through to null. Before R, the proxy's list is returned, or null while no proxy is
     * connected.
     */
    public List<BluetoothDevice> getConnectedDevices() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                Set<BluetoothDevice> bluetoothDevices = adapter.getBondedDevices();
                if (bluetoothDevices != null && bluetoothDevices.size() > 0) {
                    List<BluetoothDevice> connectedDevices = new ArrayList<>();
                    try {
                        Method isConnected = BluetoothDevice.class.getDeclaredMethod("isConnected");
                        isConnected.setAccessible(true);
                        for (BluetoothDevice device : bluetoothDevices) {
                            if ((boolean) isConnected.invoke(device)) {
                                connectedDevices.add(device);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return connectedDevices;
                }
            } else if (profileProxy != null) {
                List<BluetoothDevice> devices = profileProxy.getConnectedDevices();
                if (devices != null) {
                    return devices;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * stopScan checks the adapter before calling this; other callers must ensure it is set.
     */
    public boolean isDiscovering(){
        return adapter.isDiscovering();
    }

    /**
     * 蓝牙扫描结果
     */
    public interface DeviceScanCallback {
        void onDeviceFound(BluetoothDevice device);
        void onScanFinished(HashMap<String, BluetoothDevice> foundDevices);
    }

}
