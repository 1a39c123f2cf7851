/*
 * Paces writes to the BLE write characteristic by draining two byte-array queues held in the
 * TouchSession returned by the TouchHandleHelper. A Handler on the constructing thread's Looper
 * runs processQueue repeatedly, and each run reschedules the next. The receive queue always goes
 * before the send queue, and neither is drained while the session reports ready. One command goes
 * out per step, followed by a 60 ms gap. triggerSend cuts that gap to 3 ms when a write completes,
 * and release stops the loop and empties both queues.
 */
package com.dortabex.center.fwTouch.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dortabex.center.fwTouch.handle.TouchHandleHelper;
import com.dortabex.center.fwTouch.session.TouchSession;
import com.dortabex.center.fwTouch.util.HexFormatter;
import com.dortabex.center.utils.LogUtils2;

import java.util.LinkedList;

public class CommandQueue {
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGatt gatt;
    private TouchHandleHelper manager;
    private Handler handler;


    /**
     * The constructing thread must have a Looper, because the Handler is bound to
     * Looper.myLooper(). The polling loop starts at once, before any characteristic may be set.
     */
    public CommandQueue(TouchHandleHelper manager, BluetoothGattCharacteristic writeCharacteristic, BluetoothGatt gatt) {
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 comes only from triggerSend. It runs the same step as queueRunner, but
                // as a message, so removeCallbacks(queueRunner) does not cancel it.
                if (msg.what == 1) {
                    processQueue();
                }
            }
        };

        this.manager = manager;
        this.writeCharacteristic = writeCharacteristic;
        this.gatt = gatt;
        handler.postDelayed(queueRunner, 0);
    }

    public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.writeCharacteristic = characteristic;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }


    private Runnable queueRunner = new Runnable() {
        @Override
        public void run() {
            processQueue();
        }
    };

    /**
     * Each call sends at most one command and always schedules the next run, so one call keeps the
     * loop alive for as long as the handler lives.
     */
    private void processQueue() {
        TouchSession mtkState = manager.getState();
        // Until the connector supplies both the characteristic and the GATT client, the loop only
        // waits and retries every 60 ms.
        if (writeCharacteristic == null || gatt == null) {
            handler.postDelayed(queueRunner, 60);
            return;
        }
        LinkedList<byte[]> recvQueue = mtkState.getRecvQueue();
        LinkedList<byte[]> sendQueue = mtkState.getSendQueue();

        // Receive-queue items win. With two items in the receive queue and one in the send queue,
        // the two receive items go first, about 60 ms apart, and then the send item.
        if (hasPendingCommand(recvQueue, mtkState)) {
            sendCommand(recvQueue, mtkState);
        } else if (hasPcCommand(sendQueue, mtkState)) {
            sendPcCommand(sendQueue, mtkState);
        } else {
            // With nothing to send, the queues are checked again every 3 ms.
            handler.postDelayed(queueRunner, 3);
        }
    }

    private boolean hasPendingCommand(LinkedList<byte[]> recvQueue, TouchSession mtkState) {
        // Once the session reports ready, queued items are kept but not sent until it stops being
        // ready.
        return recvQueue.size() > 0 && !mtkState.isReady();
    }

    private void sendCommand(LinkedList<byte[]> recvQueue, TouchSession session) {
        byte[] fwCmd = recvQueue.peek();
        boolean result = writeBytes(fwCmd);
        LogUtils2.logDebug("FwTouchHandle processCommandQueue HIJKLMN xxxx5 发送命令数据: " + HexFormatter.toHexString(fwCmd) + "" + result);
        // The head is removed after the write call whatever its result, so a failed write is
        // logged and never retried.
        recvQueue.poll();
        handler.postDelayed(queueRunner, 60);
    }

    private boolean hasPcCommand(LinkedList<byte[]> sendQueue, TouchSession session) {
        return sendQueue.size() > 0 && !session.isReady();
    }

    private void sendPcCommand(LinkedList<byte[]> sendQueue, TouchSession session) {
        byte[] pcCmd = sendQueue.peek();
        writeBytes(pcCmd);
        LogUtils2.logDebug("FwTouchHandle processPcSettingQueue xxxx3 发送PC设置数据: " + HexFormatter.toHexString(pcCmd));
        sendQueue.poll();
        handler.postDelayed(queueRunner, 60);
    }

    /**
     * Called after a successful write completes. Dropping the pending 60 ms runner and posting
     * message 1 brings the next step forward to 3 ms after the completion.
     */
    public void triggerSend(byte[] data) {
        handler.removeCallbacks(queueRunner);
        handler.sendEmptyMessageDelayed(1, 3);
    }

    private boolean writeBytes(byte[] data) {
        writeCharacteristic.setValue(data);
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return gatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * Removes every pending runner and message first so no step runs on the fields nulled below.
     * The session's queues are shared, so clearing them also discards commands queued by other
     * callers.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (manager != null) {
            TouchSession state = manager.getState();
            if (state != null) {
                LinkedList<byte[]> recvQueue = state.getRecvQueue();
                LinkedList<byte[]> sendQueue = state.getSendQueue();
                if (recvQueue != null) recvQueue.clear();
                if (sendQueue != null) sendQueue.clear();
            }
        }
        manager = null;
        writeCharacteristic = null;
        gatt = null;
    }

}
