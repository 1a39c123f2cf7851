package com.dortabex.center.fwTouch.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Callbacks for one Bluetooth device: connection event codes and the raw bytes it writes.
 */
public interface DeviceDataListener {

    /**
     * 蓝牙设备连接状态变化
     * @param device 蓝牙device
     * @param event 事件类型
     */
    void onDeviceEvent(BluetoothDevice device, int event);

    /**
     * 接收蓝牙发送的改变值写入的数据
     * @param device 连接的设备
     * @param data 接收到的数据
     */
    void onDeviceData(BluetoothDevice device, byte[] data);
}
