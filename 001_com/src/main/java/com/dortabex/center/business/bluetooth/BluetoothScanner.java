/*
 * Wraps the default Bluetooth adapter in one lazily created scanner that finds nearby devices,
 * reports them to a single weakly held ScanListener, and lists bonded and connected devices. init
 * must run before scanning, because it stores the context used to register the broadcast receiver
 * and asks for a profile proxy. startScan empties foundDevices, registers the receiver and starts
 * discovery. Each newly seen address is stored in foundDevices and reported through a task handed
 * to ZApplication.runDelayed. When discovery finishes, the listener gets the whole map and the
 * receiver is unregistered; stopScan instead cancels discovery and every queued report.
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

public class BluetoothScanner {
    /**
     * Set by init only while no profile proxy is held; registerScanReceiver does nothing while it
     * is null, so a scan started before init registers no receiver.
     */
    private Context context;
    private static BluetoothScanner instance = null;
    /**
     * Held weakly so a scan does not keep its caller alive; cleared on unregister and replaced on
     * each startScan, so only the latest listener gets callbacks.
     */
    private WeakReference<ScanListener> listener;
    private boolean ready;
    private BluetoothProfile profile;
    /**
     * Queued found-device reports, one per new address; only stopScan cancels and empties them.
     */
    private List<Runnable> pendingTasks = new ArrayList<>();
    private BluetoothAdapter adapter;
    /**
     * Set on register and reset before unregistering, so the receiver is unregistered at most once
     * per registration.
     */
    private boolean receiverRegistered;
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("DefaultLocale")
        public void onReceive(Context context, Intent intent) {
            if(null == intent){
                return;
            }
            try{
                String action = intent.getAction();
                // Only the first sighting of an address is reported: a MAC already in foundDevices
                // is skipped, so repeated broadcasts for one device in a scan give one callback.
                if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (null == device) return;
                    String mac = device.getAddress();
                    if (TextUtils.isEmpty(mac)) return;
                    BluetoothDevice btDevice = foundDevices.get(mac);
                    if(null == btDevice){
                        foundDevices.put(mac,device);
                        // Reads the listener when the task runs, not when it is queued, so a
                        // listener cleared in between receives nothing.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if(null!= listener && listener.get() != null){
                                    listener.get().onDeviceFound(device);
                                }
                            }
                        };
                        // Kept so stopScan can cancel reports that have not run yet.
                        pendingTasks.add(runnable);
                        ZApplication.runDelayed(runnable,500);
                    }
                }
                // Hands over the scanner's own map, not a copy, which the next startScan clears;
                // unregistering afterwards also clears the listener reference.
                if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    if(null != listener && null!= listener.get()){
                        listener.get().onScanFinished(foundDevices);
                    }
                    if(null != adapter){
                        adapter.cancelDiscovery();
                        unregisterScanReceiver();
                    }
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Devices found in the current scan, keyed by MAC address.
     */
    private HashMap<String,BluetoothDevice> foundDevices = new HashMap<>();

    private BluetoothScanner() {


    }

    /**
     * Lazily creates the shared scanner; the second null check inside the class lock keeps a
     * thread that waited on the lock from creating another.
     */
    public static BluetoothScanner getInstance() {
        if (null == instance) {
            synchronized (BluetoothScanner.class) {
                if (null == instance) {
                    instance = new BluetoothScanner();
                }
            }
        }
        return instance;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Returns with ready still false when the device has no adapter. When a proxy is already held,
     * a repeat call only refreshes adapter and keeps the first context.
     */
    public void init(final Context context) {
        try {
            adapter = BluetoothAdapter.getDefaultAdapter();
            if(null == adapter) return;
            if (null == profile) {
                this.context = context;
                BluetoothProfile.ServiceListener listener = new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceDisconnected(int i) {
                        // Dropping the proxy makes removeBond return false and lets a later init
                        // request a new one.
                        profile = null;
                    }

                    @Override
                    public void onServiceConnected(int i, BluetoothProfile profile) {
                        BluetoothScanner.this.profile = profile;
                        // Once the proxy connects, input devices are refreshed at once and the
                        // earpiece connection runs after a delay of 1000.
                        InputDeviceUtils.refreshInputDevice(BluetoothScanner.this.context);
                        ZApplication.runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputDeviceUtils.connectEarpieceDevice(BluetoothScanner.this.context);
                            }
                        },1000);

                    }
                };
                adapter.getProfileProxy(context, listener, 4);
                // Marks the proxy as requested, not as connected; profile can still be null when
                // isReady returns true.
                ready = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when init found no adapter.
     */
    public Set<BluetoothDevice> getBondedDevices2(){
        if(null != adapter){
            return adapter.getBondedDevices();
        }
        return null;
    }
    /**
     * 取消设备配对
     */
    public boolean removeBond(BluetoothDevice device){
        // Needs a connected profile proxy, else false. The bond is removed by reflectively
        // invoking removeBond on the device; any exception during lookup or invocation gives
        // false.
        if(profile == null) return false;
        try {
            Method m = device.getClass()
                    .getMethod("removeBond");
            StartupHelper.init();
            return (Boolean) (m.invoke(device));
        } catch (Exception e) {
            return false;
        }
    }


    public void registerScanReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        if(null != context){
            context.registerReceiver(scanReceiver,filter);
            receiverRegistered = true;
        }
    }

    /**
     * Also clears the listener, so once a scan finishes or is stopped the old listener gets no
     * further found or finished callbacks.
     */
    public void unregisterScanReceiver(){
        try{
            if(null != scanReceiver && null != context && receiverRegistered){
                receiverRegistered = false;
                context.unregisterReceiver(scanReceiver);
            }
            if(null!= listener){
                listener.clear();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the map is emptied and the receiver registered before discovery starts, so
     * the first results are caught. A null listener leaves the previous reference cleared, so that
     * scan reports to nobody. Exceptions, such as from a missing adapter, are printed and
     * swallowed.
     */
    public void startScan(ScanListener listener){
        try {
            foundDevices.clear();
            registerScanReceiver();
            if(null != this.listener){
                this.listener.clear();
            }
            if(null != listener){
                this.listener = new WeakReference<>(listener);
            }
            adapter.startDiscovery();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Acts only while discovery is running; then it cancels discovery, every queued found-device
     * report and the receiver.
     */
    public void stopScan(){
        if(null != adapter){
            if(isDiscovering()){
                adapter.cancelDiscovery();
                for(Runnable runnable : pendingTasks){
                    ZApplication.cancelRunnable(runnable);
                }
                pendingTasks.clear();
                unregisterScanReceiver();
            }
        }
    }

    /**
     * 获取蓝牙设备的开关状态
     */
    public boolean isBluetoothEnabled() {
        // Fetches the adapter itself, so this works before init.
        if(adapter == null){
            adapter = BluetoothAdapter
                    .getDefaultAdapter();
            if(adapter == null) return false;
        }
        return adapter.isEnabled();
    }

    /**
     * 设置蓝牙的开关状态
     */
    public void setEnabled(boolean value) {
        // isBluetoothEnabled has already tried to fetch the adapter, so this returns only when the
        // device has none.
        if (!isBluetoothEnabled() && null == adapter) return;
        // Turning off disables the adapter directly; turning on asks the user through the system
        // request-enable screen, started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!value && adapter.isEnabled()) {
            adapter.disable();
        } else if (value && !adapter.isEnabled()) {
            Intent localIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ZApplication.getAppContext().startActivity(localIntent);
        }
    }

    /**
     * 获取已连接的蓝牙设备
     */
    public List<BluetoothDevice> getConnectedDevices() {
        try{
            // On API 30 and above, bonded devices are filtered by the hidden isConnected method
            // through reflection; below that, the profile proxy's list is used. Null comes back
            // when nothing is bonded, or below API 30 when no proxy is held. If reflection fails,
            // the devices collected so far are returned.
            if(Build.VERSION.SDK_INT >= 30){
                Set<BluetoothDevice> connectedDevice = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                if(null != connectedDevice && connectedDevice.size() > 0){
                    List<BluetoothDevice> devices = new ArrayList<>();
                    Method isConnectedMethod;
                    try {
                        isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                        isConnectedMethod.setAccessible(true);
                        for (BluetoothDevice device : connectedDevice) {
                            boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                            if (isConnected) {
                                devices.add(device);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return devices;
                }
            }else if(null != profile){
                List<BluetoothDevice> devices = profile.getConnectedDevices();
                if(null != devices){
                    return devices;
                }
            }

        }catch (NullPointerException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the reflective isConnected filter on every API level; returns null when there are no
     * bonded devices.
     */
    public List<BluetoothDevice> getConnectedBondedDevices(){
        try{
            Set<BluetoothDevice> connectedDevice = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            if(null != connectedDevice && connectedDevice.size() > 0){
                List<BluetoothDevice> devices = new ArrayList<>();
                Method isConnectedMethod;
                try {
                    isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    isConnectedMethod.setAccessible(true);
                    for (BluetoothDevice device : connectedDevice) {
                        boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                        if (isConnected) {
                            devices.add(device);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return devices;
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the adapter directly, so it expects init or isBluetoothEnabled to have set it.
     */
    public boolean isDiscovering(){
        return adapter.isDiscovering();
    }

    /**
     * Found devices arrive one by one, then the full map when discovery ends.
     */
    public interface ScanListener{
        void onDeviceFound(BluetoothDevice device);
        void onScanFinished(HashMap<String,BluetoothDevice> devices);
    }

    /**
     * Stops a running scan when its page goes away.
     */
    public void release() {
        stopScan();
    }
}
