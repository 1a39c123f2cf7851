/*
 * Wires the firmware touch path. Touch callbacks handed to CommandDispatcher call onTouch, which
 * passes events on only while the session is ready and connected. TouchEventDispatcher then
 * forwards them to FwTouchExecutor.injectKeyEvent, which fills the slots that the executor's send
 * loop encodes. The TouchSession created here is shared with the executor and holds the ready and
 * connected flags, the key-to-slot map and the pending removal tasks. Connection callbacks flip
 * the connected flag and empty that state, and onReceive passes qualifying incoming frames to the
 * session's converter.
 */
package com.dortabex.center.fwTouch.handle;

import android.view.MotionEvent;

import com.zennemex.injectmotionevent.bean.Touch;
import com.zennemex.injectmotionevent.server.CommandDispatcher;
import com.dortabex.center.application.AppState;
import com.dortabex.center.fwTouch.FwTouchExecutor;
import com.dortabex.center.fwTouch.ble.FwTouchBleManager;
import com.dortabex.center.fwTouch.session.TouchSession;
import com.dortabex.center.fwTouch.util.HexFormatter;
import com.dortabex.center.utils.LogUtils2;

/**
 * 固件触摸映射入口：接收触摸事件、管理连接状态，并转交 FwTouchExecutor。
 *
 *   onConnected    → 清理状态并重新注册监听
 *   onDisconnected → 仅重置状态并关闭映射，不注销监听
 */
public class TouchHandleHelper
{
    private FwTouchExecutor executor;
    private TouchSession  state;
    private TouchEventDispatcher dispatcher;
    /**
     * Holds the last frame passed on; only a frame equal to the one just before it is skipped.
     */
    private byte[] lastReceived;   // 接收去重缓存

    public TouchHandleHelper(FwTouchBleManager device)
    {
        this.state = new TouchSession(device);
        this.executor  = new FwTouchExecutor(device, state);
        this.dispatcher = new TouchEventDispatcher();

        this.registerListeners();
    }

    /**
     * 注册触摸监听（构造时及 onConnected 时调用）。
     */
    public void registerListeners()
    {
        // Each call replaces the dispatcher's previous listener, so registering again on connect
        // leaves a single listener there.
        dispatcher.setListener(new TouchEventDispatcher.TouchListener() {
            @Override
            public void onTouchEvent(int slotKey, int action, int px, int py){

                if(action == MotionEvent.ACTION_DOWN){
                    LogUtils2.logDebugChecked("XXXXAAAAABBBBBB1 FwTouchHandle deviceInjectKeyEvent","ACTION_DOWN keyCode  " + slotKey + " X : " + px + " Y : " +  py );
                }else if(action == MotionEvent.ACTION_MOVE){
                    LogUtils2.logDebugChecked("FwTouchHandle deviceInjectKeyEvent","ACTION_MOVE keyCode  " + slotKey + " X : " + px + " Y : " +  py );
                }else if(action == MotionEvent.ACTION_UP){
                    LogUtils2.logDebugChecked("FwTouchHandle deviceInjectKeyEvent","ACTION_UP keyCode  " + slotKey + " X : " + px + " Y : " +  py );
                }
                // 转交 FwTouchExecutor 注入
                executor.injectKeyEvent(slotKey,action,px,py);
            }
        });

        CommandDispatcher.getInstance().sendTouch(new Touch() {
            @Override
            public void clear() {
            }

            @Override
            public void down(int code, float x, float y) {
                // The cast truncates float coordinates toward zero.
                onTouch(code, MotionEvent.ACTION_DOWN, (int) x, (int) y);
                LogUtils2.logDebugChecked("XXXXAAAAABBBBBB FwTouchHandle FirmwareMappingManager Listener ","ACTION_DOWN keyCode  " + code + " X : " + x + " Y : " +  y );
            }

            @Override
            public void move(int code, float x, float y) {
                LogUtils2.logDebugChecked("FwTouchHandle FirmwareMappingManager Listener ","ACTION_MOVE keyCode  " + code + " X : " + x + " Y : " +  y );
                onTouch(code, MotionEvent.ACTION_MOVE, (int) x, (int) y);
            }

            @Override
            public void up(int code)
            {
                // UP carries no position, so 0, 0 is passed; updateSlot zeroes the slot's
                // coordinates on UP anyway.
                onTouch(code, MotionEvent.ACTION_UP, 0, 0);
                LogUtils2.logDebugChecked("FwTouchHandle FirmwareMappingManager Listener ","ACTION_UP keyCode  " + code + " X : " + 0 + " Y : " +  0 );
            }
        });
    }

    /* ---- 触摸入口 ----------------------------- */

    public void onTouch(final int slotKey, final int action, final int px, final int py)
    {
        // Events are dropped, not queued, while mapping is off or no device is connected.
        if (state.isReady() && isConnected())
        {
            dispatcher.dispatch(slotKey, action, px, py);
        }
    }

    /**
     * 设置固件映射是否生效；生效时后台发送循环才会发包。
     */
    public void setFwMapping(boolean on)
    {
        LogUtils2.logDebug("FwTouchHandle FwTouchHandleHelper log"," fwMapping " + on);
        // 仅在状态变化时才写入
        if (state.isReady() != on)
        {
            // The executor's send loop reads this flag every 12 ms, so turning it off stops frames
            // within one period while the slot contents stay as they were.
            state.setReady(on);
        }
    }

    /* ---- 连接生命周期 --------------------------- */

    public void onConnected()
    {
        LogUtils2.logDebug("FwTouchHandle FwTouchHandleHelper onConn");
        // A repeated connect event returns here and leaves the current mappings untouched.
        if (state.isConnected()) return;

        this.clearState();
        this.registerListeners();

        state.setConnected(true);

        // 连接时已在游戏中则直接开启映射
        LogUtils2.logDebug("FwTouchHandle FwTouchHandleHelper"," isInGame " + AppState.isEffectPlaying);
        if (AppState.isEffectPlaying)
        {
            this.setFwMapping(true);
        }

        if (executor != null)
        {
            // clearState already reset the executor; this second reset(0) follows setFwMapping.
            // The send loop, possibly just enabled, therefore starts from a zero repeat count with
            // no previous packet. It resends a frame up to 10 times, then stays quiet until the
            // frame changes.
            executor.reset(0);
        }
    }

    public void onDisconnected()
    {
        LogUtils2.logDebug("FwTouchHandle FwTouchHandleHelper onDisConn");
        // Listeners stay registered; onTouch still drops events because the connected flag is
        // cleared below.
        if (!state.isConnected()) return;

        this.clearState();

        state.setConnected(false);

        // 断开后关闭映射
        this.setFwMapping(false);
    }

    public boolean isConnected()
    {
        return state.isConnected();
    }

    public void setDeviceName(String name){
        state.setAddress(name);
    }

    public String getDeviceName(){
        return  state.getAddress();
    }

    private void clearState()
    {
        // The executor's slots are rebuilt empty and its repeat state cleared. The key map and
        // task map are then emptied, so every slot counts as free again.
        if (executor != null)
        {
            executor.reset(0);
        }
        state.getIndexMap().clear();
        state.getChannels().clear();
    }

    /* ---- 接收入口 -------------------------------------- */

    public void onReceive(final byte[] value)
    {
        this.handleReceived(value);
    }

    /**
     * synchronized keeps the compare and the store of lastReceived together when frames arrive on
     * several threads.
     */
    private synchronized void handleReceived(byte[] value)
    {
        // Only frames longer than 10 bytes that start with 0x65 are considered; all others are
        // ignored silently.
        if (value.length > 10 && value[0] == (byte) 0x65)
        {
            if (!HexFormatter.isEqual(value, lastReceived))
            {
                LogUtils2.logDebug("FwTouchHandle FwTouchHandleHelper receivedKey " + HexFormatter.toHex(value));
                state.getConverter().onReceived(value);
                // The array reference is stored, not a copy.
                lastReceived = value;
            }
        }
    }

    public TouchSession getState() { return state; }


}
