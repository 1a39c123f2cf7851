/*
 * Receives socket events for Client and turns them into listener calls. A connect event becomes
 * message type 1. Each data block is parsed for its leading int type, and only types 5, 6 and 7
 * are passed on, always with null data.
 */
package com.tencent.tpgbox.dex_ui.handjoy.client;

import com.tencent.tpgbox.dex_ui.connection.ConnectionManager;
import com.tencent.tpgbox.dex_ui.connection.SocketCallback;
import com.tencent.tpgbox.dex_ui.handjoy.message.MessageParser;

/**
 * @brief 客户端的消息处理回调
 */
public final class ClientCallback implements SocketCallback {
    private MessageListener     listener = null;  /// 游戏内监听的p2v消息
    private ConnectionManager connection;         /// 通信

    /**
     * @brief 构造函数
     */
    public ClientCallback()
    {

    }

    /**
     * @brief 建立连接成功后，第一个回调函数
     */
    @Override
    public void onConnected()
    {
        // Assumes setListener has already run; with a null listener this call throws
        // NullPointerException.
        listener.onMessage(1, null);
    }

    /**
     * @brief 设置通信对象
     */
    public void setConnection(ConnectionManager socket)
    {
        this.connection = socket;
    }

    /**
     * @brief 设置监听回调
     */
    public void setListener(MessageListener listener)
    {
        this.listener = listener;
    }

    /**
     * @brief 数据回调
     */
    @Override
    public void onData(byte[] data)
    {
        // 解析通信报文
        MessageParser messageParser = new MessageParser();
        messageParser.parse(data, data.length);
        // Any other type is dropped without notice, including the 0 that an empty block parses to.
        switch (messageParser.messageType)
        {
            case 5:
            case 6:
            case 7:
                listener.onMessage(messageParser.messageType, null);
                break;
            default:
        }

    }
}
