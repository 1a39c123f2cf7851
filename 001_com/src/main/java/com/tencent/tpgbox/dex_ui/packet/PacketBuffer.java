/*
 * Reads and writes little-endian shorts, ints, and length-prefixed byte arrays and strings over a
 * slice of a caller's array, starting at offset and bounded by limit bytes. One position counter,
 * measured from offset, is shared by reads and writes, so mixing them on one instance moves the
 * same cursor. Reads past the limit yield zero bytes instead of failing, and writes report a full
 * buffer by returning -1.
 */
package com.tencent.tpgbox.dex_ui.packet;

/**
 * @brief 报文解析
 * 约定每个报文前两字节为报文长度(short类型)值大于0表示是有效报文
 */
public final class PacketBuffer
{

    private byte[] buffer; ///< 报文接收缓冲区
    private int limit; ///< 报文最长长度
    private int position; ///< 报文当前解析位置
    private int offset; ///< 报文起始偏移

    /**
     * @brief 构造函数
     * @param buffer 报文接收缓冲区
     * @param offset 报文开始解析位置
     * @param limit 报文最长长度
     */
    public PacketBuffer(byte[] buffer, int offset, int limit)
    {
        this.buffer = buffer;
        this.limit = limit;
        this.position = 0;
        this.offset = offset;
    }

    /**
     * @brief 写一个字节到解析位置 并指向下个位置
     * @return 0:成功, -1:接收缓冲区已满
     */
    private int writeByte(byte input)
    {
        if (position >= limit)
            return (-1);
        // limit is measured from offset, so the last writable index is offset + limit - 1.
        buffer[offset + position] = input;
        position++;
        return (0);
    }

    /**
     * @brief 读取当前偏移一个字节 并指向下个位置
     * @return 当前偏移的一个字节 或 0:接收缓冲区已空
     */
    private byte readByte()
    {
        byte ret;
        // Running out returns 0 without advancing, so a multi-byte read on a short buffer gives a
        // zero-padded value.
        if (position >= limit)
            return (0);
        ret = buffer[offset + position];
        position++;
        return (ret);
    }

    /**
     * @brief 获取当前解析位置
     */
    public int getPosition()
    {
        return position;
    }

    /**
     * @brief 写整型（4字节）到接收缓冲区 并指向下个位置
     * @return 0:成功, -1:接收缓冲区已满
     */
    public int writeInt(int input)
    {
        short i1, i2;
        // The low half is written first, so 0x12345678 becomes the bytes 78 56 34 12.
        i2 = (short) ((input >> 16) & 0xFFFF);
        i1 = (short) (input & 0xFFFF);
        if (writeShort(i1) != 0)
            return (-1);
        if (writeShort(i2) != 0)
            return (-1);
        return (0);
    }

    /**
     * @brief 写字符串内容到接收缓冲区 并指向下个位置
     * @return 0:成功 或 -1:接收缓冲区已满
     */
    public int writeString(String input)
    {
        // String.getBytes() encodes with the platform default charset.
        return (writeBytes(input.getBytes()));
    }

    /**
     * @brief 写短整型（2字节）到接收缓冲区 并指向下个位置
     * @return 0:成功 或 -1:接收缓冲区已满
     */
    public int writeShort(short input)
    {
        byte b1, b2;
        b2 = (byte) ((input >> 8) & 0xFF);
        b1 = (byte) (input & 0xFF);
        if (writeByte(b1) != 0)
            return (-1);
        if (writeByte(b2) != 0)
            return (-1);
        return (0);
    }

    /**
     * @brief 写二进制流到接收缓冲区 并指向下个位置
     * @return 0:成功 或 -1:接收缓冲区已满
     */
    public int writeBytes(byte[] input)
    {
        int i;
        // Room for both the 4-byte length prefix and the payload is checked up front, so a failing
        // call writes nothing.
        if (position + 4 + input.length > limit)
            return (-1);
        if (writeInt(input.length) != 0)
            return (-1);
        for (i = 0; i < input.length; i++)
        {
            buffer[offset + position + i] = input[i];
        }
        position += input.length;
        return (0);
    }

    /**
     * @brief 读取一个短整型数据（2字节）
     */
    public short readShort()
    {
        short ret = 0;
        short b0 = readByte();
        short b1 = readByte();
        // Masking stops the sign-extended byte from filling the high bits; the bytes 34 12 read
        // back as 0x1234.
        ret = (short) (b0 & 0xFF);
        ret |= (short) (b1 << 8);
        return (ret);
    }

    /**
     * @brief 读取一个整型数据（4字节）
     */
    public int readInt()
    {
        int ret = 0;
        short i1, i2;
        i1 = readShort();
        i2 = readShort();
        ret = (i1 & 0xFFFF);
        ret |= (i2 << 16);
        return (ret);
    }

    /**
     * @brief 读取一个二进制数据
     */
    public byte[] readBytes()
    {
        byte[] ret;
        int i;
        int length = readInt();
        // The length prefix has already been consumed even when null is returned for a
        // non-positive or oversized length.
        if (length <= 0 || length > limit - position)
            return (null);
        ret = new byte[length];
        for (i = 0; i < length; i++)
            ret[i] = buffer[offset + position + i];
        position += length;
        return (ret);
    }

    /**
     * @brief 读取一个字符串数据
     */
    public String readString()
    {
        byte[] buf = null;
        buf = readBytes();
        if (buf == null)
            return (null);
        return (new String(buf));
    }
}
