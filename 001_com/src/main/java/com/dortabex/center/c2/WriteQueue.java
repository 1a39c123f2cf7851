/*
 * Sends characteristic writes one at a time through a background thread that the constructor
 * starts, waiting for an acknowledgment before moving to the next packet. The thread peeks at the
 * head of a concurrent queue, writes it, and waits up to 200 ms for onWriteSuccess to set the
 * acknowledgment flag. The head is removed only after an acknowledgment. gatt and characteristic
 * must be set before packets can go out, otherwise the thread empties the queue.
 * getPendingCommandId exposes the first byte of the packet still awaiting acknowledgment.
 */
package com.dortabex.center.c2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WriteQueue {
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic characteristic;
    private byte lastHeader;
    private Queue<byte[]> writeQueue = new ConcurrentLinkedQueue();
    private final Object queueLock = new Object();
    private final Object ackLock = new Object();
    private boolean waitingForAck;
    private boolean ackReceived;
    private boolean writeEnabled;

    public WriteQueue() {
        startWriteThread();
    }

    private void startWriteThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop has no exit, so the thread runs until the process ends.
                while (true) {
                    byte[] data = null;
                    synchronized (queueLock) {
                        if(writeEnabled && !writeQueue.isEmpty()) {
                            data = writeQueue.peek();
                        } else {
                            // With writing disabled or the queue empty, the thread blocks on
                            // queueLock until notified; data stays null, so the writeWithRetry
                            // call that follows does nothing.
                            waitingForAck = true;
                            try {
                                queueLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (WriteQueue.this.characteristic != null && WriteQueue.this.gatt != null) {
                        writeWithRetry(data, 0, 0);
                    } else {
                        // With no target set, every queued packet is discarded.
                        writeQueue.clear();
                    }

                }
            }
        }).start();
    }

    private void writeWithRetry(byte[] data, int writeFailed, int writeBytesFailed) {
        if (data != null) {
            ackReceived = false;
            // The header stays visible through getPendingCommandId until onWriteSuccess resets it
            // to 0.
            lastHeader = data[0];
            writeBytes(data);

            // Wait up to 200 ms for the device to acknowledge the write
            waitForAck(200);
            if (ackReceived) writeQueue.poll();
            else {
                // The thread loop always passes 0 for both counters, so one miss raises
                // writeFailed to 1 and nothing is removed; the same head packet is sent again on
                // the next pass.
                if (++writeFailed > 2)
                    if (++writeBytesFailed > 2) {
                        writeQueue.clear();
                    } else writeQueue.poll();
            }
        }
    }

    protected void writeBytes(byte[] data) {
        if(characteristic != null && gatt != null){
            characteristic.setValue(data);
            writeCharacteristic(characteristic);
        }
    }

    private void writeCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        try {
            if (gatt != null && bluetoothGattCharacteristic != null) {
                bluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                gatt.writeCharacteristic(bluetoothGattCharacteristic);
            }
        } catch (Exception exeption) {
            exeption.printStackTrace();
        }
    }

    public void onWriteSuccess() {
        // Resetting to 0 makes getPendingCommandId report no packet in flight.
        lastHeader = (byte) 0;
        synchronized (ackLock) {
            ackReceived = true;
            ackLock.notifyAll();
        }
    }

    protected void waitForAck(long timeout) {
        try {
            synchronized (ackLock) {
                // A negative timeout waits without limit; interrupts and other exceptions end the
                // wait silently, and the caller then checks ackReceived.
                if (timeout < 0) ackLock.wait();
                else
                    ackLock.wait(timeout);
            }
        } catch (Exception e) { }
    }

    /**
     * The thread reads this flag each time it takes queueLock, and writes happen only while it is
     * true.
     */
    public void setReady(boolean enabled) {
        this.writeEnabled = enabled;
    }

    public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public byte getPendingCommandId() {
        return lastHeader;
    }
}
