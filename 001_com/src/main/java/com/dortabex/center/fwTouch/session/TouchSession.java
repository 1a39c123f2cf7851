/*
 * Holds the state of one touch device session: ready and connected flags, the device address, send
 * and receive byte-array queues, channel tasks keyed by integer, an integer index map and a
 * main-thread handler. The constructor stores the BLE manager and builds a key receiver that is
 * given this session, so that receiver works on the same state. The getters return the live
 * collections and handler, not copies, so every holder of the session reads and changes shared
 * objects. The flags start false and the address starts as an empty string.
 */
package com.dortabex.center.fwTouch.session;

import android.os.Handler;
import android.os.Looper;

import com.dortabex.center.fwTouch.TouchRemoveTask;
import com.dortabex.center.fwTouch.ble.DeviceDataListener;
import com.dortabex.center.fwTouch.ble.FwTouchBleManager;
import com.dortabex.center.fwTouch.convert.FwTouchKeyReceiver;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * 该类用于存储和管理蓝牙Touch的各种状态
 *
 */
public class TouchSession {
    //是否已就绪
    private boolean ready = false;
    //是否已连接
    private boolean connected = false;
    //蓝牙设备的地址
    private String address = "";
    //数据发送队列
    private LinkedList<byte[]> sendQueue = new LinkedList<>();
    //数据接收队列
    private LinkedList<byte[]> recvQueue = new LinkedList<>();
    //设备数据监听器
    private DeviceDataListener listener;
    //转换工具类
    private FwTouchKeyReceiver converter;
    //通道任务记录
    private final ConcurrentHashMap<Integer, TouchRemoveTask> channels = new ConcurrentHashMap<>();
    //蓝牙连接管理对象
    private FwTouchBleManager connector;
    //在主线程运行的handler
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ConcurrentHashMap<Integer, Integer> indexMap = new ConcurrentHashMap<>();

    /**
     * A single FwTouchKeyReceiver is created per session and receives this instance, so it shares
     * the session's queues and maps.
     */
    public TouchSession(FwTouchBleManager connector){
        this.connector=connector;
        converter = new FwTouchKeyReceiver(this);
    }

    public DeviceDataListener getListener() {
        return listener;
    }

    public ConcurrentHashMap<Integer, Integer> getIndexMap() {
        return indexMap;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isConnected() {
        return connected;
    }


    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    public FwTouchKeyReceiver getConverter() {
        return converter;
    }


    /**
     * Callers add to and remove from this same LinkedList; the send and receive queues are plain
     * lists, while channels and indexMap are ConcurrentHashMap instances.
     */
    public LinkedList<byte[]> getSendQueue() {
        return sendQueue;
    }

    public LinkedList<byte[]> getRecvQueue() {
        return recvQueue;
    }

    public ConcurrentHashMap<Integer, TouchRemoveTask> getChannels() {
        return channels;
    }



    public Handler getMainHandler() {
        return mainHandler;
    }

}
