/*
 * Turns USB broadcasts into bus events. Attach and detach post USBEvents(true) or USBEvents(false)
 * and schedule a UsbDetector check, every broadcast posts UsbEvent1, and USB_STATE posts USBEvent
 * plus a connection result.
 */
package com.dortabex.center.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.USBEvent;
import com.dortabex.center.business.otto.USBEvents;
import com.dortabex.center.business.otto.UsbEvent1;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.UsbDetector;

public class USBReceiver extends BroadcastReceiver {
    /**
     * Static, so the last USB_STATE result is kept across receiver instances: 0 before any, 1 for
     * connected, 2 for disconnected.
     */
    private static int usbConnectionState;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
            BusProvider.post(new USBEvents(true));
        }
        if (action.equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
            BusProvider.post(new USBEvents(false));
        }
        LogUtils2.logInfo("USBReceiver", "action: " + action);
        LogUtils2.logInfo("USBReceiver", "connect: " + intent.getExtras().getBoolean("connected"));
        if (action.equals("android.hardware.usb.action.USB_DEVICE_ATTACHED") || action.equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
            UsbDetector.scheduleUsbDetect();
        }
        BusProvider.post(new UsbEvent1());
        if (intent.getAction().equals("android.hardware.usb.action.USB_STATE")) {
            BusProvider.post(new USBEvent());
            // Connected posts USBEvents(true) on every broadcast, but disconnected posts
            // USBEvents(false) only when the stored state was not already 2, so repeated
            // disconnect broadcasts post it once.
            if (intent.getExtras().getBoolean("connected")) {
                BusProvider.post(new USBEvents(true));
                if (usbConnectionState != 1) {
                    usbConnectionState = 1;
                }
            } else {
                if (usbConnectionState != 2) {
                    usbConnectionState = 2;
                    BusProvider.post(new USBEvents(false));
                }
            }
        }
    }

}
