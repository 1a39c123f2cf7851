/*
 * Runnable posted on the session's main Handler that ends a key's slot mapping after a release. It
 * drops the key from the index map so findFreeSlot can pick that slot again. It then unposts
 * itself, unposts any task still recorded for the key in the channels map, and removes that
 * record.
 */
package com.dortabex.center.fwTouch;

import android.os.Handler;

import com.dortabex.center.fwTouch.session.TouchSession;
import com.dortabex.center.utils.LogUtils2;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 延迟移除任务
 *
 * 移除某个按键的槽位映射，由 TouchSlots 的
 * scheduleRemoval / cancelRemoval 调度或取消。
 */
public class TouchRemoveTask implements Runnable {

    private final int slotKey;
    private final TouchSession state;
    

    public TouchRemoveTask(int slotKey, TouchSession state) {
        this.slotKey = slotKey;
        this.state = state;
    }

    @Override
    public void run() {
        final ConcurrentHashMap<Integer, Integer> indexMap = state.getIndexMap();
        final Handler mainHandler = state.getMainHandler();
        indexMap.remove(slotKey);
        mainHandler.removeCallbacks(this);
        final ConcurrentHashMap<Integer, TouchRemoveTask> pending = state.getChannels();
        TouchRemoveTask previous = pending.get(slotKey);
        if (previous != null)
        {
            mainHandler.removeCallbacks(previous);
            pending.remove(slotKey);
        }
        LogUtils2.logDebugChecked("FwTouchHandle FwTouchExecutor xxxx :  keyCodeMap.remove(keyCode) : " + slotKey);
    }
}
