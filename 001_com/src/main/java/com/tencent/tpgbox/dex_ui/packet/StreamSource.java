/*
 * Supplies the input stream that SocketReader reads from, backed by either a TCP Socket or an
 * Android LocalSocket.
 */
package com.tencent.tpgbox.dex_ui.packet;

import android.net.LocalSocket;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Socket的输入数据流 作为Socket报文接收的数据来源
 */
final class StreamSource
{
    //参数区
    private LocalSocket localSocket;    ///< 通过LocalSocket传递数据
    private Socket    socket;            ///< 通过Socket传递数据

    /**
     * @brief 构造函数
     */
    public StreamSource(Socket socket)
    {
        this.socket = socket;
    }

    /**
     * @brief 获取输入流
     * @throws IOException 参考InputStream的读取方法
     */
    public InputStream getInputStream() throws IOException
    {
        // The Socket is used when set; the constructor sets only socket, so null is returned when
        // it was given null.
        if (this.socket != null)
            return (socket.getInputStream());
        if (this.localSocket != null)
            return (localSocket.getInputStream());
        return null;
    }
}
