/*
 * Dispatches Bluetooth broadcasts by action. Adapter on/off and ACL connect/disconnect post a
 * BtStateChangedEvent on the bus. HID input profile changes schedule an input-device refresh and a
 * device-count event. A2DP changes connect or disconnect an earpiece, a GATT disconnect during a
 * firmware upgrade resets stored upgrade progress, and pairing requests from known gamepads get a
 * fixed PIN. Broadcasts other than adapter state changes that lack a named device skip this
 * dispatch and at most schedule an input refresh. Exceptions thrown while handling are caught and
 * printed.
 */
package com.dortabex.center.receiver;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.manager.AnalyticsReporter;
import com.dortabex.center.business.otto.BtStateChangedEvent;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.DeviceCountChangeEvent;
import com.dortabex.center.ui.activity.FirmwareUpdateActivity;
import com.dortabex.center.ui.gatt.GattPrefs;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.InputDeviceUtils;
import com.dortabex.center.utils.LogUtils2;

public class BlueToothChangeReceiver extends BroadcastReceiver {
    /**
     * Single static slot: each call to setConnectionListener replaces the previous listener, null
     * clears it, and it is invoked on every named ACL connect.
     */
    private static ConnectionListener connectionListener;
    public static void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }
    public interface ConnectionListener {
        void onConnected();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) return;
        try{
            final String action = intent.getAction();
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            LogUtils2.logInfo("BlueToothChangeReceiver onReceive device name -= "+ (device == null ? null : device.getName())+" --handleName-= "+ AppState.userIdText + " --address-= " + device +"\n --action-= "+ action);
            // This runs before the name check below, so any ACL disconnect that carries a device
            // drops the earpiece by address, even when the device name is empty.
            if(device != null && BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                InputDeviceUtils.disconnectEarpieceDevice(device.getAddress());
            }
            // Apart from adapter state changes, a broadcast without a device or without a device
            // name only triggers the delayed input refresh below.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) || (device != null && !TextUtils.isEmpty(device.getName()))) {
                // Adapter state broadcasts carry no device, so this branch and every branch below
                // except ACTION_STATE_CHANGED runs only with a non-null device whose name is
                // non-empty; that is what the later getName calls rely on.
                if ("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                    // 输入设备(HID)连接状态变化
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                    BluetoothDevice inputDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // When tracking is on, the trimmed name of the HID device is kept in AppState.
                    if (AppState.trackInputDeviceName) {
                        AppState.inputDeviceName = device.getName().trim();
                    }
                    LogUtils2.logInfo("BlueToothChangeReceiver INPUT_ACTION device=" + inputDevice + ", state=" + stateName(state));
                    // Only the settled connected and disconnected states schedule the refresh and
                    // DeviceCountChangeEvent 200 ms later; connecting and disconnecting are only
                    // logged.
                    if (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_DISCONNECTED) {
                        ZApplication.runDelayed(new Runnable() {
                            @Override public void run() {
                                InputDeviceUtils.refreshInputDevice(context);
                                BusProvider.post(new DeviceCountChangeEvent());
                            }
                        }, 200);
                    }
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    LogUtils2.logInfo("BlueToothChangeReceiver device ACTION_STATE_CHANGED ");
                    // 蓝牙状态变化
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    // When the extra is absent, BluetoothAdapter.ERROR is posted unchanged.
                    BusProvider.post(new BtStateChangedEvent(blueState));
                    // 13 is BluetoothAdapter.STATE_TURNING_OFF, so the keyboard is reset as soon
                    // as turning-off is reported, not when STATE_OFF arrives.
                    if(blueState == 13){// 蓝牙正在关闭
                        FloatWindowManager.getInstance().resetSmallKeyBoard();
                    }
                }else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    LogUtils2.logInfo("BlueToothChangeReceiver device ACTION_ACL_CONNECTED ");
                    // The adapter EXTRA_STATE is read from an ACL intent; unless that extra is
                    // present, the posted value is BluetoothAdapter.ERROR.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    BusProvider.post(new BtStateChangedEvent(blueState));
                    // 连接
                    if (connectionListener != null) {
                        connectionListener.onConnected(); // 回调通知
                    }
                    // Runs after the listener callback and only schedules delayed work.
                    reconnectLastDevice();
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {// 断开连接
                    LogUtils2.logInfo("BlueToothChangeReceiver disconnect ACTION_ACL_DISCONNECTED device name -= "+ device.getName());
                    // With a stored handle name and a different device name the disconnect is only
                    // logged. With no stored name, or matching names, a state event is posted and
                    // the small keyboard reset. Example: stored "Pad A" and device "Headset" only
                    // logs; stored "" and device "Headset" resets.
                    if(!TextUtils.isEmpty(AppState.userIdText) && !device.getName().equals(AppState.userIdText)){
                        LogUtils2.logInfo("BlueToothChangeReceiver device name -= "+ device.getName()+" --handleName-= "+ AppState.userIdText);
                    }else {
                        LogUtils2.logInfo("BlueToothChangeReceiver disconnect device name -= "+ device.getName());
                        int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        BusProvider.post(new BtStateChangedEvent(blueState));
                        FloatWindowManager.getInstance().resetSmallKeyBoard();
                    }
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    LogUtils2.logInfo("BlueToothChangeReceiver ACTION_BOND_STATE_CHANGED -= ");
                } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)){
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                    LogUtils2.logInfo("BlueToothChangeReceiver BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -= " + state);
                    // Connecting matches the earpiece by name, while disconnecting works by
                    // address, as in the ACL disconnect handling above.
                    if(state == BluetoothA2dp.STATE_CONNECTED) {
                        InputDeviceUtils.connectEarpieceIfMatch(context, device.getName());
                    }else if(state == BluetoothA2dp.STATE_DISCONNECTED){
                        InputDeviceUtils.disconnectEarpieceDevice(device.getAddress());
                    }
                } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                    LogUtils2.logInfo("BlueToothChangeReceiver ACTION_GATT_DISCONNECTED");
                    // Only while an upgrade has started: four stored upgrade strings are set to
                    // "Default" and the program row counter to 0.
                    if (FirmwareUpdateActivity.mFileupgradeStarted) {
                        GattPrefs.putString(context, "PREF_OTA_FILE_ONE_NAME", "Default");
                        GattPrefs.putString(context, "PREF_OTA_FILE_TWO_PATH", "Default");
                        GattPrefs.putString(context, "PREF_OTA_FILE_TWO_NAME", "Default");
                        GattPrefs.putString(context, "PREF_BOOTLOADER_STATE", "Default");
                        GattPrefs.putInt(context, "PREF_PROGRAM_ROW_NO", 0);
                    }
                } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                    BluetoothDevice device2 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String name = device2.getName();
                    LogUtils2.logInfo("BlueToothChangeReceiver PAIRING_REQUEST_ACTION device=" + device2 + ", bondState=" + device2.getBondState());
                    // The PIN is set only for names BluetoothDeviceUtils recognises as gamepads
                    // and only while the device is not yet bonded; other pairing requests are left
                    // untouched.
                    if (BluetoothDeviceUtils.isKnownGamepadName(name) && device2.getBondState() != BluetoothDevice.BOND_BONDED) {
                        Class btCls = device2.getClass();
                        BluetoothDeviceUtils.setBluetoothPin(btCls, device2, "0000");
                    }
                }
            } else {
                // Reached for non-adapter broadcasts without a named device. This refresh posts no
                // DeviceCountChangeEvent, unlike the HID branch.
                if(DeviceUtils.isInputRefreshEnabled()) {
                ZApplication.runDelayed(new Runnable() {
                    @Override public void run() {
                            InputDeviceUtils.refreshInputDevice(context);
                        }
                    }, 200);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Turns a profile state into a log label; unknown values keep their number, e.g. 7 gives
     * "STATE_OTHER 7".
     */
    private String stateName(int state) {
        switch (state) {
            case BluetoothProfile.STATE_CONNECTED: return "STATE_CONNECTED";
            case BluetoothProfile.STATE_CONNECTING: return "STATE_CONNECTING";
            case BluetoothProfile.STATE_DISCONNECTED: return "STATE_DISCONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING: return "STATE_DISCONNECTING";
            default: return "STATE_OTHER " + state;
        }
    }


    /**
     * Waits 8000 ms, then moves to the high-priority runner and records the stored handle name
     * with analytics. The name is read when the task runs, not when it is scheduled, and nothing
     * is sent if it is empty then.
     */
    public static void reconnectLastDevice() {
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                ZApplication.runHighPriority(new Runnable() {
                    @Override
                    public void run() {
                        final String handle = AppState.userIdText;
                        if(!TextUtils.isEmpty(handle)){
                            AnalyticsReporter.recordHandler(handle);
                        }
                    }
                });
            }
        }, 8000);
    }

}
