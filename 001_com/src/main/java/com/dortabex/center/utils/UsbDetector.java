/*
 * Checks, 200 ms after being scheduled, whether any attached USB device reports device class 17,
 * and passes the result to GattManager's projection-screen setting. Each scheduling call cancels
 * the pending check first, so a burst of calls collapses into one check 200 ms after the last.
 */
package com.dortabex.center.utils;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.gatt.GattManager;

import java.util.HashMap;
import java.util.Map;

/**
 * USB设备检测管理器
 * 负责检测USB设备连接状态（用于投屏等功能）
 */
public class UsbDetector {

    // 检测任务Runnable
    public static Runnable detectTask;
    public static boolean usbAttached;

    /**
     * 启动USB设备检测
     * 延迟200ms后通过UsbManager检查USB设备连接状态
     */
    public static void scheduleUsbDetect() {
        if (detectTask != null) {
            ZApplication.cancelRunnable(detectTask);
        }
        detectTask = new Runnable() {
            @Override
            public void run() {
                // 通过UsbManager获取设备列表
                Context context = ZApplication.getAppContext();
                UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
                boolean found = false;
                // A null or empty device list leaves found false.
                if (deviceList != null && deviceList.size() != 0) {
                    // 遍历设备列表，查找设备类型为17的设备
                    for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {
                        LogUtils2.logInfo("detectUsbDeviceWithUsbManager: key=" + entry.getKey()
                                + "\nvalue=" + entry.getValue());
                        // The loop stops at the first match, so entries after it are not logged.
                        int deviceClass = entry.getValue().getDeviceClass();
                        if (deviceClass == 17) {
                            found = true;
                            break;
                        }
                    }
                }
                // The result is reported on every run, so a check that finds no match passes
                // false.
                GattManager.getInstance().setProjectionScreen(found, false);
            }
        };
        ZApplication.runDelayed(detectTask, 200);
    }
}
