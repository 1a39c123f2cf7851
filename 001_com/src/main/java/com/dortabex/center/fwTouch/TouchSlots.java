/*
 * Holds the eight touch slots that PacketBuilder encodes and picks free slots for new keys. Each
 * slot is a Counters whose sent value marks a press and whose received and lost values hold X and
 * Y. A slot is free only when it is not pressed and no key in the index map points to it. A
 * released slot therefore stays reserved until its TouchRemoveTask removes the mapping. resetSlots
 * must run before any slot access, because the constructor leaves the array empty.
 */
package com.dortabex.center.fwTouch;

import com.dortabex.center.fwTouch.session.Counters;
import com.dortabex.center.fwTouch.session.TouchSession;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 触点槽管理 + 空槽定位
 *
 * 本类只做三件事：内存读写、槽定位策略、延迟移除调度。
 */
public class TouchSlots
{
    private final int count = 8;
    private final Counters[] slotArray;
    private final AtomicLong[] timestamps;

    public TouchSlots()
    {
        this.slotArray = new Counters[count];
        this.timestamps = new AtomicLong[count];
        for (int i = 0; i < count; i++)
        {
            timestamps[i] = new AtomicLong(0);
        }
    }

    public void resetSlots()
    {
        for (int i = 0; i < count; i++)
        {
            slotArray[i] = new Counters();
        }
    }

    public void updateSlot(int index, int action, int px, int py)
    {
        Counters counters = slotArray[index];
        // Action codes follow MotionEvent: 0 (DOWN) and 2 (MOVE) keep the slot pressed with the
        // new coordinates. 1 (UP) clears the press and zeroes both coordinates. Any other code
        // clears the press but keeps the coordinates.
        boolean isDown = (action == 0) || (action == 2);
        counters.setSent(isDown ? 1 : 0);
        counters.setReceived(action == 1 ? 0 : px);
        counters.setLost(action == 1 ? 0 : py);
    }

    public void pressSlot(int index, int px, int py)
    {
        Counters counters = slotArray[index];
        counters.setSent(1);
        counters.setReceived(px);
        counters.setLost(py);
    }

    /** 该槽是否已被某个 key 占用 */
    public boolean isSlotMapped(int slotIndex, ConcurrentHashMap<Integer, Integer> indexMap)
    {
        // containsValue scans the whole map, once for each slot checked.
        return indexMap.containsValue(slotIndex);
    }

    /** 空闲槽定位：sent 为 0 且 keyMap 无映射 */
    public synchronized int findFreeSlot(ConcurrentHashMap<Integer, Integer> indexMap)
    {
        for (int i = 0; i < count; i++)
        {
            if (slotArray[i].getSent()==0 && !isSlotMapped(i, indexMap))
            {
                return i;
            }
        }
        // 全忙时返回 -1
        return -1;
    }

    public int countFreeSlots(ConcurrentHashMap<Integer, Integer> indexMap)
    {
        int count = 0;
        for (int i = 0; i < this.count; i++)
        {
            if (slotArray[i].getSent() == 0 && !isSlotMapped(i, indexMap))
            {
                count++;
            }
        }
        return count;
    }

    /* ---- 延迟移除（调度 / 取消）---- */
    public void scheduleRemoval(int slotKey, TouchSession state)
    {
        // Cancelling first keeps at most one pending task per key, both in the map and in the
        // Handler queue.
        cancelRemoval(slotKey, state);
        TouchRemoveTask removeTask = new TouchRemoveTask(slotKey,state);
        state.getChannels().put(slotKey, removeTask);

        long delayMs = removalDelay(state);
        state.getMainHandler().postDelayed(removeTask, delayMs);
    }

    private long removalDelay(TouchSession state)
    {
        // More free slots mean a longer hold: 8 free gives 48 + 12 × 4 = 96 ms, 5 free gives 48 +
        // 12 × 2 = 72 ms, and none gives 48 ms.
        return 48L + 12L * (countFreeSlots(state.getIndexMap()) / 2);
    }

    public void cancelRemoval(int slotKey, TouchSession state)
    {
        ConcurrentHashMap<Integer, TouchRemoveTask> pending = state.getChannels();
        TouchRemoveTask previous = pending.get(slotKey);
        if (previous != null)
        {
            state.getMainHandler().removeCallbacks(previous);
            pending.remove(slotKey);
        }
    }

    public Counters[] getSlots()
    {
        return slotArray;
    }

    public int getCount()
    {
        return count;
    }

}
