/*
 * Reads the message type as the first little-endian int of a block and returns how many bytes were
 * consumed.
 */
package com.tencent.tpgbox.dex_ui.handjoy.message;

import com.tencent.tpgbox.dex_ui.packet.PacketBuffer;

/**
 * @brief 报文消息解析类
 */
public class MessageParser {

    public int messageType = 0;

    public MessageParser()
    {
    }

    public int parse(byte[] data, int length)
    {
        PacketBuffer in = new PacketBuffer(data, 0, length);
        messageType = in.readInt();
        // Returns 4, or less when the block is shorter than four bytes, because reads stop
        // advancing at the limit.
        return in.getPosition();
    }
}
