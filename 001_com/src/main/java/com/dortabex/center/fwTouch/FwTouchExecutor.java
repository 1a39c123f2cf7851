package com.dortabex.center.fwTouch;

import com.dortabex.center.application.ZApplication;
import com.dortabex.center.fwTouch.ble.FwTouchBleManager;
import com.dortabex.center.fwTouch.session.TouchSession;
import com.dortabex.center.fwTouch.util.HexFormatter;
import com.dortabex.center.utils.LogUtils2;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 触摸事件执行器（流程编排）
 *
 *   injectKeyEvent( slotKey, action, X, Y )
 *     ↓ 查表（已有映射则复用）→ 空槽定位（若无）
 *     ↓ slots.updateSlot / pressSlot / scheduleRemoval / cancelRemoval
 *
 *   startSendLoop（后台线程，12ms 周期）
 *     ↓ sendNext() → 委派 PacketBuilder.build() 构建数据包
 *     ↓        → 与 lastPacket 内容对比，同一包最多重发 10 次
 *     ↓ isReady 门控 → sendPacket() → FwTouchBleManager.writeNoResponse()
 */
public class FwTouchExecutor
{
    /**
     * Sends go out without a response, and the loop never checks whether they succeeded.
     */
    private final FwTouchBleManager device;
    private final TouchSession state;
    private final TouchSlots   slots;
    private final PacketBuilder packetBuilder;

    /**
     * This counts how many times the current packet content has been sent. Once it reaches 10,
     * sending stops until the content changes. reset(count) sets its starting value.
     */
    private int repeatCount = 0;
    // 默认数据包：帧头 0x46、掩码 0、8 个槽各 4 字节
    byte[] defaultPacket = {70, 0, 0, 16, 0, 0, 0, 16, 0, 0, 0, 16, 0, 0, 0, 16, 0, 0, 0, 16, 0, 0, 0, 16, 0, 0, 0, 16,
            0, 0, 0, 16, 0, 0};
    /**
     * The loop keeps its own copy of the last packet sent. reset clears it together with
     * repeatCount.
     */
    private byte[] lastPacket = null;

    public FwTouchExecutor(FwTouchBleManager device, TouchSession session)
    {
        this.device = device;
        this.state  = session;
        this.slots = new TouchSlots();
        this.packetBuilder = new PacketBuilder(slots);
        // initSlots must run before the send loop starts. The slot array holds null entries until
        // resetSlots fills it, and build reads every slot.
        initSlots();
        startSendLoop();
    }

    public synchronized void reset(int count)
    {
        initSlots();
        repeatCount = count;
        lastPacket  = null;
    }

    /* ---- 槽初始化 ---- */
    private void initSlots()
    {
        slots.resetSlots();
    }

    /**
     * 应用一条触摸事件到槽位结构（线程安全）。
     * 编排顺序：查表 → 复用 / 空槽定位 → 更新槽 → 调度移除。
     */
    public synchronized void injectKeyEvent(int slotKey, int action, int realX, int realY)
    {
        ConcurrentHashMap<Integer, Integer> indexMap = state.getIndexMap();

        // ---- Step 1：查表 ----
        if (indexMap.containsKey(slotKey))
        {
            // 已有固定槽位，直接复用
            int fixedIndex = indexMap.get(slotKey);
            // For a key that already has a slot, UP (1) clears the pressed flag and zeroes the
            // coordinates. DOWN (0) and MOVE (2) keep the slot pressed at the new position.
            slots.updateSlot(fixedIndex, action, realX, realY);

            // 释放事件：调度清理映射
            if (action == 1)
            {
                if (indexMap.containsKey(slotKey))
                {
                    slots.scheduleRemoval(slotKey, state);
                }
            }
            else
            {
                // DOWN/MOVE：取消已调度的移除（防止按键重新被按下后被清理）
                slots.cancelRemoval(slotKey, state);
            }

            return;
        }

        // ---- Step 2：空槽定位 ----
        int freeSlot = slots.findFreeSlot(indexMap);
        // All 8 slots are busy, so the event is only logged and then dropped.
        if (freeSlot == -1) {
            LogUtils2.logDebugChecked("FwTouchExecutor deviceInjectKeyEvent usePosition == -1，8个touchId全部被使用，没有可用的touchId ");
        }

        // Only DOWN claims a new slot. MOVE or UP for a key with no slot is ignored.
        if (freeSlot != -1 && action == 0)
        {
            // DOWN：分配新槽位并记录在键值表
            slots.pressSlot(freeSlot, realX, realY);
            indexMap.put(slotKey, freeSlot);
        }
    }

    /* ---- 后台发送线程（每 12ms 发送一次）---- */
    private void startSendLoop()
    {
        // The loop never ends, so it takes a thread of its own from the cached pool: on the single
        // low-priority thread it would hold back GattConnector's dispatch of the pad's answers.
        ZApplication.runHighPriority(new Runnable()
        {
            @Override
            public void run()
            {
                // The loop never exits. An interrupt is printed, and sending carries on.
                while (true)
                {
                    // 门控：state 就绪时才发送
                    if (state.isReady())
                    {
                        // 1. 发送
                        sendNext();
                    }

                    // 2. 睡眠
                    try
                    {
                        // With a 12 ms period and the cap of 10 repeats, an unchanged packet is
                        // sent for about 120 ms and then stops.
                        Thread.sleep(12);
                    } catch (InterruptedException _e)
                    {
                        _e.printStackTrace();
                    }
                }
            }
        });
    }

    public synchronized boolean sendNext()
    {
        byte[] packet = packetBuilder.build();
        if (!HexFormatter.isEqual(lastPacket, packet))
        {
            // After reset, lastPacket is null and the count given to reset is kept.
            if (lastPacket != null) repeatCount = 0;
            // A copy is kept so that later comparisons use this loop's own bytes.
            lastPacket = packet.clone();
        }
        if (repeatCount >= 10) return false;
        repeatCount++;

        sendPacket(packet);
        return true;
    }

    private void sendPacket(byte[] packet)
    {
        LogUtils2.logDebugChecked("XXXXAAAAABBBBBBCCCC FwTouchHandle FwTouchExecutor sendPack: " + HexFormatter.toHex(packet));
        device.writeNoResponse(packet);
    }

}
