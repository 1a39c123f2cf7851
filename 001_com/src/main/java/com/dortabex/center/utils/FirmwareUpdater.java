/*
 * Runs a two-part firmware upgrade as a timed state machine. runUpgrade or runUpgradeRetry sends
 * the packet for the current state through the listener and then waits; onPacketReceived, fed the
 * device's replies, moves the shared state forward and ends the wait early. The image holds two
 * 0x80000-byte regions, each a length and a 32-byte check value followed by data. Data goes in
 * 64-byte chunks taken at the offset the device reports, with each acknowledgement looping back to
 * a query. A run returns true from state 7, and false from state 8, on cancel, after too many
 * header sends, or on interrupt.
 */
package com.dortabex.center.utils;

/**
 * 固件升级处理器
 * 负责固件升级的流程：分包校验信息下发 → 数据传输 → 完成确认
 */
public class FirmwareUpdater {
    /**
     * Callbacks run on whichever thread calls runUpgrade or onPacketReceived; onSend gets the full
     * packet, including its leading marker byte, together with a fixed command string.
     */
    public interface UpdateListener {
        void onProgress(int progress);
        void onSend(String cmd, byte[] packet);
    }

    /**
     * Read on each send and progress update; when it is null, packets and progress reports go
     * nowhere.
     */
    private UpdateListener listener;

    // 当前升级进度，-1表示尚未开始升级
    public int progress = -1;

    // 分包长度字段在分包中的偏移
    final int bleHeaderLen = 2;
    // 单个分包区域大小 0x80000=524288
    final int firmwareSize = 0x80000;

    // 升级命令包中使用的字节常量
    final byte codeZero = 0;
    final byte codeOne = 1;
    final byte codeTwo = 2;
    final byte codeFifteen = 15;
    final byte codeEighty = 80;
    final byte codeEightyFour = 84;

    // 固件文件数据
    byte[] firmware = null;
    // 发送命令包的序号
    int seq = 0;
    int errorCount = 0;
    // 收到的应答包序号
    int ackSeq = 0;

    // 升级状态机当前状态
    int state = 0;
    // 升级分包的偏移值，0为一分包，1为二分包
    int part = 0;
    // 当前分包的64byte子包偏移值
    int packetIndex = 0;
    // 已发送的数据长度
    int[] sentCounts = new int[]{0, 0};
    // 总数据长度
    int[] totals = new int[]{0, 0};
    // 一/二分包的32字节校验值
    byte[] keyA = new byte[32];
    byte[] keyB = new byte[32];
    // 待发送数据
    byte[] buffer = new byte[65];
    // 一/二分包数据在固件中的起始偏移
    int dataOffset = 0;
    /**
     * Example: dataBase 524326 = 0x80000 + 38, the same 38-byte header skip that dataOffset
     * applies to part 0.
     */
    int dataBase = 0;
    // 计时，收到应答后置为65535以结束当前等待
    volatile long elapsed = 0;
    // 取消标志，由 cancel() 置位，升级循环据此结束
    private volatile boolean cancelled = false;

    public FirmwareUpdater() {
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * 固件升级主循环
     *
     * @param firmwareData 固件文件数据
     * @return true=升级成功 false=升级失败
     */
    public boolean runUpgrade(byte[] firmwareData) {
        // Holds one outgoing packet before sendPacket adds the marker byte; the largest, a data
        // packet, uses 7 + 65 + 4 = 76 bytes.
        byte[] sendData = new byte[128];
        this.progress = 0;    //发送进度是0 表示准备升级
        UpdateListener updateListener = this.listener;
        if (updateListener != null) {
            updateListener.onProgress(this.progress);
        }
        this.state = 0;               //默认状态
        this.part = 0;
        this.sentCounts[1] = 0;
        this.sentCounts[0] = 0;
        this.packetIndex = 0;
        this.seq = 0;
        this.errorCount = 0;
        this.ackSeq = 0;
        // Cleared along with the counters, so each run starts from empty chunk data.
        PcProtocol.fillZero(this.buffer, 0, this.buffer.length);
        //固件包分为两部分：一分包和二分包
        this.totals[0] = PcProtocol.readInt(firmwareData, bleHeaderLen);//一分包传输长度
        PcProtocol.copyBytes(this.keyA, 0, firmwareData, 6, 32);//一分包 32字节校验值
        // Part 1 fields sit at the part 0 positions shifted by 0x80000: the length at 524290 and
        // the check value at 524294 to 524325.
        this.totals[1] = PcProtocol.readInt(firmwareData, 524288 + bleHeaderLen);//二分包传输长度
        PcProtocol.copyBytes(this.keyB, 0, firmwareData, 524296 - bleHeaderLen, 32);//二分包 32字节校验值
        this.firmware = firmwareData;
        // Data starts after the 2-byte prefix, the 4-byte length and the 32-byte check value: 2 +
        // 4 + 32 = 38.
        this.dataOffset = 38;
        this.dataBase = 524326;
        long startTime = 0; //状态机每一步的开始时间
        long timeoutMs = 0; //超时时间设置
        int upstate_retry_count = 0;//更新状态重试次数
        // Cleared here, so cancel() takes effect only once a run has started.
        this.cancelled = false;
        while (true) {
            // Cancellation is checked once per pass, after the current wait ends, so it can take
            // up to 2000 ms to apply.
            int currentState = this.cancelled ? 8 : this.state;
            if (currentState == 0 || currentState == 1) {
                upstate_retry_count++;
                // Counts header sends in states 0 and 1 together and is never reset, so the ninth
                // header send is the last one and the tenth entry returns false.
                if (upstate_retry_count >= 10) {
                    return false;
                }
                // seq starts at 0, is incremented before use and wraps to 1, so a sent sequence
                // number is never 0; onPacketReceived relies on this to tell acks apart from
                // device reports that carry 0.
                this.seq++;//包序号
                if (this.seq > 65535) {
                    this.seq = 1;
                }
                PcProtocol.fillZero(sendData, 0, sendData.length);//清空sendData
                // Byte 5 selects the part and equals the state, 0 or 1.
                byte[] packetHead = {codeZero, codeZero, 64, 48, codeOne, (byte) (this.state == 0 ? 0 : 1), codeEighty, codeEightyFour};
                PcProtocol.copyBytes(sendData, 0, packetHead, 0, packetHead.length);
                // Overwrites the two leading zero bytes of the header with the sequence number.
                PcProtocol.copyBytes(sendData, 0, PcProtocol.shortToBytes((short) this.seq), 0, 2);
                // totals[this.state] is valid because states 0 and 1 double as the part indexes.
                PcProtocol.copyBytes(sendData, packetHead.length, PcProtocol.intToBytes(this.totals[this.state]), 0, 4);
                PcProtocol.copyBytes(sendData, packetHead.length + 4, this.state == 0 ? this.keyA : this.keyB, 0, 32);
                PcProtocol.appendChecksum(sendData, 45);//写入校验
                sendPacket(sendData, 46);//发送46字节 含校验
                startTime = PcProtocol.currentTime();
                timeoutMs = 2000;//重置2秒超时
            } else if (currentState == 2) {
                // Sent once both headers are acknowledged; its ack moves the run to state 3.
                this.seq++;
                if (this.seq > 65535) {
                    this.seq = 1;
                }
                PcProtocol.fillZero(sendData, 0, sendData.length);
                byte[] packetHead = {codeZero, codeZero, 64, 48, codeOne, codeTwo, codeZero, codeTwo, 16, codeOne};
                PcProtocol.copyBytes(sendData, 0, packetHead, 0, packetHead.length);
                PcProtocol.copyBytes(sendData, 0, PcProtocol.shortToBytes((short) this.seq), 0, 2);
                PcProtocol.appendChecksum(sendData, 18);
                sendPacket(sendData, 19);
                startTime = PcProtocol.currentTime();
                timeoutMs = 2000;
            } else if (currentState == 3) {
                // A query packet: it carries no sequence number (bytes 0-1 stay zero) and does not
                // advance seq. Its answer therefore comes as a report with sequence 0, not as an
                // ack, and the query is resent every 500 ms until the device reports.
                PcProtocol.fillZero(sendData, 0, sendData.length);
                byte[] packetHead = {codeZero, codeZero, 64, 48, codeZero, (byte) this.part, codeZero, 6};
                PcProtocol.copyBytes(sendData, 0, packetHead, 0, packetHead.length);
                PcProtocol.appendChecksum(sendData, 18);
                sendPacket(sendData, 19);
                startTime = PcProtocol.currentTime();
                timeoutMs = 500;
            } else if (currentState == 4) {
                this.seq++;
                if (this.seq > 65535) {
                    this.seq = 1;
                }
                PcProtocol.fillZero(sendData, 0, sendData.length);
                // Byte 6 carries packetIndex, which onPacketReceived resets to 0 each time it
                // loads a new chunk.
                byte[] packetHead = {codeZero, codeZero, 64, 48, 3, (byte) this.part, (byte) this.packetIndex};
                PcProtocol.copyBytes(sendData, 0, packetHead, 0, packetHead.length);
                PcProtocol.copyBytes(sendData, 0, PcProtocol.shortToBytes((short) this.seq), 0, 2);
                // buffer holds the 64-byte chunk plus its checksum byte, loaded by
                // onPacketReceived; the send offset follows it, and no checksum covers the whole
                // packet.
                PcProtocol.copyBytes(sendData, packetHead.length, this.buffer, 0, this.buffer.length);
                PcProtocol.copyBytes(sendData, packetHead.length + this.buffer.length, PcProtocol.intToBytes(this.sentCounts[this.part]), 0, 4);
                // Length 7 + 65 + 4 = 76 bytes, or 77 once the marker is added.
                sendPacket(sendData, packetHead.length + this.buffer.length + 4);
                startTime = PcProtocol.currentTime();
                timeoutMs = 2000;
            } else if (currentState == 5) {
                // Sent once the device reports that it holds the whole part; byte 5 carries the
                // part, and the ack returns to state 3 to wait for the part-done report.
                this.seq++;
                if (this.seq > 65535) {
                    this.seq = 1;
                }
                PcProtocol.fillZero(sendData, 0, sendData.length);
                byte[] packetHead = {codeZero, codeZero, 64, 48, codeOne, (byte) this.part, codeZero, codeTwo, 48, codeOne};
                PcProtocol.copyBytes(sendData, 0, packetHead, 0, packetHead.length);
                PcProtocol.copyBytes(sendData, 0, PcProtocol.shortToBytes((short) this.seq), 0, 2);
                PcProtocol.appendChecksum(sendData, 18);
                sendPacket(sendData, 19);
                startTime = PcProtocol.currentTime();
                timeoutMs = 2000;
            } else if (currentState == 6) {
                // The final packet after the last part; its ack moves the run to state 7.
                this.seq++;
                if (this.seq > 65535) {
                    this.seq = 1;
                }
                PcProtocol.fillZero(sendData, 0, sendData.length);
                byte[] packetHead = {codeZero, codeZero, 64, 48, codeOne, codeTwo, codeZero, codeTwo, -16, codeOne};
                PcProtocol.copyBytes(sendData, 0, packetHead, 0, packetHead.length);
                PcProtocol.copyBytes(sendData, 0, PcProtocol.shortToBytes((short) this.seq), 0, 2);
                PcProtocol.appendChecksum(sendData, 18);
                sendPacket(sendData, 19);
                startTime = PcProtocol.currentTime();
                timeoutMs = 2000;
            } else {
                if (currentState == 7) {
                    // State 7 is set only by the ack of the state 6 packet.
                    return true;
                }
                if (currentState == 8) {
                    return false;
                }
            }
            // Reset before each wait; when onPacketReceived sets it to 65535, that exceeds both
            // timeouts and ends the wait at once.
            this.elapsed = 0;
            while (true) {
                long tempNow = PcProtocol.currentTime();
                // The addition is locked against the write in onPacketReceived, so a reply's 65535
                // cannot be lost to a concurrent read-modify-write.
                synchronized (this) {
                    this.elapsed += tempNow - startTime;
                }
                // On timeout the outer loop resends the packet of the current state; only states 0
                // and 1 cap their repeats.
                if (this.elapsed < timeoutMs) {
                    try {
                        Thread.sleep(5);
                        // Moving startTime forward makes each pass add only the time since the
                        // last check; example: checks at 0, 6 and 12 ms add up to 12 ms elapsed.
                        startTime = tempNow;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An interrupt during the sleep ends the run as a failure.
                        return false;
                    }
                } else {
                    startTime = tempNow;
                    break;
                }
            }
        }
    }

    /**
     * 固件升级循环，流程与 runUpgrade 相同
     *
     * @param firmwareData 固件文件数据
     * @return true=升级成功 false=升级失败
     */
    public boolean runUpgradeRetry(byte[] firmwareData) {
        // Same steps, fields and timeouts as runUpgrade; both reset the same instance fields, so
        // only one run should be active per instance.
        byte[] sendData = new byte[128];
        this.progress = 0;
        UpdateListener updateListener = this.listener;
        if (updateListener != null) {
            updateListener.onProgress(this.progress);
        }
        this.state = 0;
        this.part = 0;
        this.sentCounts[1] = 0;
        this.sentCounts[0] = 0;
        this.packetIndex = 0;
        this.seq = 0;
        this.errorCount = 0;
        this.ackSeq = 0;
        PcProtocol.fillZero(this.buffer, 0, this.buffer.length);
        this.totals[0] = PcProtocol.readInt(firmwareData, bleHeaderLen);
        PcProtocol.copyBytes(this.keyA, 0, firmwareData, 6, 32);
        this.totals[1] = PcProtocol.readInt(firmwareData, 524288 + bleHeaderLen);
        PcProtocol.copyBytes(this.keyB, 0, firmwareData, 524296 - bleHeaderLen, 32);
        this.firmware = firmwareData;
        this.dataOffset = 38;
        this.dataBase = 524326;
        long startTime = 0;
        long timeoutMs = 0;
        int upstate_retry_count = 0;
        this.cancelled = false;
        while (true) {
            // Same cancel check as runUpgrade, seen only between waits.
            int currentState = this.cancelled ? 8 : this.state;
            if (currentState == 0 || currentState == 1) {
                upstate_retry_count++;
                if (upstate_retry_count >= 10) {
                    return false;
                }
                this.seq++;
                if (this.seq > 65535) {
                    this.seq = 1;
                }
                PcProtocol.fillZero(sendData, 0, sendData.length);
                byte[] packetHead = {codeZero, codeZero, 64, 48, codeOne, (byte) (this.state == 0 ? 0 : 1), codeEighty, codeEightyFour};
                PcProtocol.copyBytes(sendData, 0, packetHead, 0, packetHead.length);
                PcProtocol.copyBytes(sendData, 0, PcProtocol.shortToBytes((short) this.seq), 0, 2);
                PcProtocol.copyBytes(sendData, packetHead.length, PcProtocol.intToBytes(this.totals[this.state]), 0, 4);
                PcProtocol.copyBytes(sendData, packetHead.length + 4, this.state == 0 ? this.keyA : this.keyB, 0, 32);
                PcProtocol.appendChecksum(sendData, 45);
                sendPacket(sendData, 46);
                startTime = PcProtocol.currentTime();
                timeoutMs = 2000;
            } else if (currentState == 2) {
                this.seq++;
                if (this.seq > 65535) {
                    this.seq = 1;
                }
                PcProtocol.fillZero(sendData, 0, sendData.length);
                byte[] packetHead = {codeZero, codeZero, 64, 48, codeOne, codeTwo, codeZero, codeTwo, 16, codeOne};
                PcProtocol.copyBytes(sendData, 0, packetHead, 0, packetHead.length);
                PcProtocol.copyBytes(sendData, 0, PcProtocol.shortToBytes((short) this.seq), 0, 2);
                PcProtocol.appendChecksum(sendData, 18);
                sendPacket(sendData, 19);
                startTime = PcProtocol.currentTime();
                timeoutMs = 2000;
            } else if (currentState == 3) {
                PcProtocol.fillZero(sendData, 0, sendData.length);
                byte[] packetHead = {codeZero, codeZero, 64, 48, codeZero, (byte) this.part, codeZero, 6};
                PcProtocol.copyBytes(sendData, 0, packetHead, 0, packetHead.length);
                PcProtocol.appendChecksum(sendData, 18);
                sendPacket(sendData, 19);
                startTime = PcProtocol.currentTime();
                timeoutMs = 500;
            } else if (currentState == 4) {
                this.seq++;
                if (this.seq > 65535) {
                    this.seq = 1;
                }
                PcProtocol.fillZero(sendData, 0, sendData.length);
                byte[] packetHead = {codeZero, codeZero, 64, 48, 3, (byte) this.part, (byte) this.packetIndex};
                PcProtocol.copyBytes(sendData, 0, packetHead, 0, packetHead.length);
                PcProtocol.copyBytes(sendData, 0, PcProtocol.shortToBytes((short) this.seq), 0, 2);
                PcProtocol.copyBytes(sendData, packetHead.length, this.buffer, 0, this.buffer.length);
                PcProtocol.copyBytes(sendData, packetHead.length + this.buffer.length, PcProtocol.intToBytes(this.sentCounts[this.part]), 0, 4);
                sendPacket(sendData, packetHead.length + this.buffer.length + 4);
                startTime = PcProtocol.currentTime();
                timeoutMs = 2000;
            } else if (currentState == 5) {
                this.seq++;
                if (this.seq > 65535) {
                    this.seq = 1;
                }
                PcProtocol.fillZero(sendData, 0, sendData.length);
                byte[] packetHead = {codeZero, codeZero, 64, 48, codeOne, (byte) this.part, codeZero, codeTwo, 48, codeOne};
                PcProtocol.copyBytes(sendData, 0, packetHead, 0, packetHead.length);
                PcProtocol.copyBytes(sendData, 0, PcProtocol.shortToBytes((short) this.seq), 0, 2);
                PcProtocol.appendChecksum(sendData, 18);
                sendPacket(sendData, 19);
                startTime = PcProtocol.currentTime();
                timeoutMs = 2000;
            } else if (currentState == 6) {
                this.seq++;
                if (this.seq > 65535) {
                    this.seq = 1;
                }
                PcProtocol.fillZero(sendData, 0, sendData.length);
                byte[] packetHead = {codeZero, codeZero, 64, 48, codeOne, codeTwo, codeZero, codeTwo, -16, codeOne};
                PcProtocol.copyBytes(sendData, 0, packetHead, 0, packetHead.length);
                PcProtocol.copyBytes(sendData, 0, PcProtocol.shortToBytes((short) this.seq), 0, 2);
                PcProtocol.appendChecksum(sendData, 18);
                sendPacket(sendData, 19);
                startTime = PcProtocol.currentTime();
                timeoutMs = 2000;
            } else {
                if (currentState == 7) {
                    return true;
                }
                if (currentState == 8) {
                    return false;
                }
            }
            this.elapsed = 0;
            while (true) {
                long tempNow = PcProtocol.currentTime();
                synchronized (this) {
                    this.elapsed += tempNow - startTime;
                }
                if (this.elapsed < timeoutMs) {
                    try {
                        Thread.sleep(5);
                        startTime = tempNow;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                } else {
                    startTime = tempNow;
                    break;
                }
            }
        }
    }

    /**
     * 处理收到的升级响应数据 → 推进升级状态机
     *
     * @param data 收到的响应数据
     */
    public void onPacketReceived(byte[] data) {
        // Replies are ignored until a run has loaded the firmware and set progress to 0 or more;
        // progress stays -1 before the first run.
        int recvLen = data.length;
        if (this.firmware != null && this.progress >= 0) {
            // Only 20-byte replies are considered, and only those that start with the marker byte
            // sendPacket prepends and carry the expected bytes at indexes 3 and 4.
            if (recvLen == 20) {
                if (data[0] == 34) {
                    if (data[3] == 76 && data[4] == 48) {
                        // The checksum is verified over the 19 bytes that follow the marker.
                        byte[] d = new byte[recvLen - 1];
                        PcProtocol.copyBytes(d, 0, data, 1, d.length);
                        if (PcProtocol.verifyChecksum(d, 19) == 0) {
                            // Masking keeps the sequence unsigned; example: the bytes for 40000
                            // read as short -25536 and mask back to 40000, so they still match
                            // seq.
                            this.ackSeq = PcProtocol.readShort(data, 1) & 0xffff;
                            // A matching ack advances from states 0, 1, 2, 4, 5 and 6; state 3 has
                            // no entry because its query carries no sequence and is answered by a
                            // report instead.
                            if (this.ackSeq == this.seq) {
                                int i = this.state;
                                if (i == 0) {
                                    this.state = 1;
                                } else if (i == 1) {
                                    this.state = 2;
                                } else if (i == 2) {
                                    this.state = 3;
                                } else if (i == 4) {
                                    // After a chunk or the part-end packet is acknowledged, the
                                    // next step is another query in state 3.
                                    this.state = 3;
                                } else if (i == 5) {
                                    this.state = 3;
                                } else if (i == 6) {
                                    this.state = 7;
                                }
                            } else if (this.ackSeq == 0 && data[6] == 0) {
                                if (data[5] == 32) {
                                    // The device's received byte count sets the next chunk offset,
                                    // so a chunk the device did not keep is sent again from where
                                    // it stopped.
                                    this.sentCounts[this.part] = PcProtocol.readInt(data, 7);
                                    // With isBd3sn, each part shows 0 to 100 on its own; otherwise
                                    // part 0 fills 0 to 15 percent and part 1 fills 15 to 100.
                                    if (BluetoothDeviceUtils.isBd3sn()) {
                                        this.progress = (this.sentCounts[this.part] * 100) / this.totals[this.part];
                                    } else if (this.part == 0) {
                                        this.progress = (this.sentCounts[this.part] * 15) / this.totals[this.part];
                                    } else {
                                        // Example: part 1 with 2000 of 4000 bytes gives 15 + 2000
                                        // * 85 / 4000 = 15 + 42 = 57, since integer division drops
                                        // the .5.
                                        this.progress = 15 + ((this.sentCounts[this.part] * 85) / this.totals[this.part]);
                                    }
                                    UpdateListener updateListener2 = this.listener;
                                    if (updateListener2 != null) {
                                        updateListener2.onProgress(this.progress);
                                    }
                                    if (this.sentCounts[this.part] >= this.totals[this.part]) {
                                        // Once the device holds the whole part, state 5 announces
                                        // the end instead of sending more data.
                                        this.state = 5;
                                    } else {
                                        // 从固件数据中取出下一个64byte子包，放入待发送数据
                                        PcProtocol.copyBytes(this.buffer, 0, this.firmware,
                                                (this.part == 0 ? this.dataOffset : this.dataBase) + this.sentCounts[this.part], 64);
                                        // Writes the chunk checksum into byte 64, the last byte of
                                        // the 65-byte buffer.
                                        PcProtocol.appendChecksum(this.buffer, 64);
                                        this.packetIndex = 0;
                                        this.state = 4;
                                    }
                                } else if (data[5] == 60) {
                                    // Report 60 ends a part. With isBd3sn the run goes straight to
                                    // the final packet, so only part 0 is transferred. Otherwise
                                    // part 0 switches to part 1 and queries again, while part 1
                                    // goes to the final packet.
                                    if (BluetoothDeviceUtils.isBd3sn()) {
                                        this.state = 6;
                                    } else if (this.part == 0) {
                                        this.part = 1;
                                        this.state = 3;
                                    } else {
                                        this.state = 6;
                                    }
                                } else if (data[5] == 45 || data[5] == 61) {
                                    // Reports 45 and 61 mark the run as failed; it returns false
                                    // on its next pass.
                                    this.state = 8;
                                }
                            }
                            // Every reply that passes the checksum ends the current wait, even one
                            // with an unmatched sequence; the loop then sends for whatever state
                            // is now set, which may be a resend.
                            synchronized (this) {
                                this.elapsed = 65535L;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 发送固件升级数据包
     *
     * @param data 固件数据
     * @param len  数据长度
     */
    void sendPacket(byte[] data, int len) {
        // Prepends the marker byte 34 that onPacketReceived also expects on replies; len must not
        // exceed the length of data.
        byte[] packet = new byte[len + 1];
        packet[0] = 34;
        PcProtocol.copyBytes(packet, 1, data, 0, len);
        UpdateListener updateListener = this.listener;
        if (updateListener != null) {
            // Without a listener, the packet is dropped without error.
            updateListener.onSend("7312", packet);
        }
    }

    /**
     * 指令包序号管理/递增/重置
     * 循环使用1-65535，超过则重置为1
     */
    void advanceSeq() {
        // Same wrap as the inline increments: 65535 is followed by 1, never by 0.
        this.seq++;
        if (this.seq > 65535) this.seq = 1;
    }

    /**
     * 取消当前升级
     */
    public void cancel() {
        // The loop sees the flag at its next pass, after the current wait; until then, replies can
        // still update progress.
        this.cancelled = true;
        this.state = 8;
    }
}
