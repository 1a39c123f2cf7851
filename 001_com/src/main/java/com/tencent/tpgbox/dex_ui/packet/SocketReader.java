/*
 * Frames packets out of a blocking socket stream. Incoming bytes collect in a fixed 4096-byte
 * buffer, and each packet begins with a little-endian short giving its total length, prefix
 * included. readPacket first serves a complete packet that is already buffered. Otherwise it
 * blocks on the stream until one arrives, copies it into the caller's array, and shifts the
 * remaining bytes to the front of the buffer. Every failure is reported as -1.
 */
package com.tencent.tpgbox.dex_ui.packet;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * @brief Socket报文读取
 */
public final class SocketReader {

    private  StreamSource source;
    private  int          bufferCapacity;        ///< 缓冲区容量
    private  int          length;                ///< 缓冲数据长度
    private  byte[]   buffer;            ///< 接收数据的缓冲区

    /**
     * @brief 构造函数
     */
    public SocketReader(Socket input)
    {
        source = new StreamSource(input);
        this.bufferCapacity = 4096;
        buffer = new byte[bufferCapacity];
        length = 0;
    }


    /**
     * @brief 推测数据包长度
     * @return 返回推测到的数据包长度, 缓冲数据不足2字节时返回-1
     */
    private int peekPacketLength()
    {
        // 小于数据包中标识长度的值的字节数通过则直接返回
        if (this.length < 2)
        {
            return -1;
        }

        // 从数据包中尝试读取出长度，以预估数据包可能长度
        PacketBuffer packetBuffer = new PacketBuffer(buffer, 0, length);
        return packetBuffer.readShort();
    }

    /**
     * @brief 从Socket中读取一个完整数据包 该函数会阻塞
     * @param destination 存放数据包数据
     * @param destinationCapacity 数据包空间大小
     * @return 数据包实际长度
     */
    public int readPacket(byte[] destination, int destinationCapacity)
    {
        int packetLength = 0;
        int index = 0;
        int i = 0;

        boolean isStop = length == 0;
        if (!isStop)
        {
            packetLength = peekPacketLength();
            // A prefix of 0x8000 or more reads as a negative short and counts as invalid, along
            // with zero, oversized and not-yet-complete lengths.
            isStop = packetLength > this.bufferCapacity || packetLength <= 0 || packetLength > this.length;
            isStop = isStop || destinationCapacity < packetLength;
            if (!isStop)
            {
                for (index = 0; index < packetLength; index++)
                    destination[index] = buffer[index];

                // Example: with 10 bytes buffered starting 06 00, the packet is 6 bytes; the last
                // 4 bytes move to index 0 and length becomes 4.
                for (i = 0; i < this.length - packetLength; i++)
                    buffer[i] = buffer[i + packetLength];

                length -= packetLength;
            }
            else
            {
                packetLength = -1;
            }
        }
        else
        {
            packetLength = -1;
        }

        // When no buffered packet could be served, the code below reads more from the stream, even
        // if the reason was a destination that was too small.
        if (packetLength > 0)
            return (packetLength);

        //接收缓冲中没有已经读取的完整报文
        //等待新的报文到来
        try
        {
            InputStream inputStream = source.getInputStream();
            int readLength;
            while (true)
            {
                int readCapacity = this.bufferCapacity;
                if (length < readCapacity)
                {
                    readLength = inputStream.read(buffer, length, readCapacity - length);
                    if (readLength > 0)
                    {
                        length += readLength;
                        packetLength = peekPacketLength();
                        // An oversized packet can never fit, so all buffered bytes are dropped.
                        if (packetLength > bufferCapacity)
                        {//数据包超过缓冲区容量
                            length = 0;
                            packetLength = -1;
                            break;
                        }
                        isStop = packetLength <= 0 || packetLength > length;
                        if (isStop)
                        {
                            // Fewer than two bytes, an invalid length or an unfinished packet all
                            // lead to another blocking read.
                            continue;
                        }
                        if (destinationCapacity < packetLength)
                        {//目标缓冲区不能容纳这个数据包
                            // The packet stays in the buffer here, so a later call with a larger
                            // destination can still receive it.
                            packetLength = -1;
                            break;
                        }

                        for (index = 0; index < packetLength; index++)
                            destination[index] = buffer[index];
                        //丢弃数据
                        for (i = 0; i < this.length - packetLength; i++)
                            buffer[i] = buffer[i + packetLength];
                        length -= packetLength;
                        break;
                    }
                    else
                    {
                        // read returns -1 at end of stream; that or a zero-length read ends the
                        // call with -1.
                        packetLength = -1;
                        break;
                    }
                }
                else
                {
                    // A full buffer that holds no complete packet also ends the call.
                    packetLength = -1;
                    break;
                }
            }

            if (packetLength > 0)
                return (packetLength);

        }
        catch (IOException e)
        {
        }
        return (-1);
    }

}
