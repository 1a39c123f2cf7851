/*
 * Sets up at most one connection per instance. connect builds a ClientCallback and a
 * ConnectionManager, then initialises the manager. Only after that succeeds does it give the
 * callback its connection and listener. A failure clears both fields and throws a ClientException
 * carrying a code.
 */
package com.tencent.tpgbox.dex_ui.handjoy.client;

import android.content.Context;
import android.util.Log;

import com.tencent.tpgbox.dex_ui.connection.ConnectionManager;

/**
 * 游戏内模拟虚拟 Client 端
 */
public class Client {
    private ConnectionManager  connection = null;  /// 通信
    private ClientCallback      callback  = null;  /// 通信回调

    /**
     * 建立连接
     */
    public void connect(Context ctx, int playerId, MessageListener p2vListener, byte[] netName, char[] netPsw)
    {
        Log.d("TGPBOX","0.1.1.111333");
        if (p2vListener == null) throw new ClientException("000000001", "Listener null.");

        // Repeat calls return silently once a call has set up the connection.
        if (callback != null || connection != null)return;
        callback = new ClientCallback();
        connection = new ConnectionManager(ctx, callback);
        int ret = connection.init( playerId, netName, netPsw);
        if ( ret != 0 )
        {
            Log.d("TGPBOX",String.format("socket init err:%d",ret));
            // Both fields are cleared so that a later connect call is not stopped by the early
            // return above.
            connection = null;
            callback = null;
            throw new ClientException("000000002", "Socket init err." );
        }
        callback.setConnection(connection);
        callback.setListener(p2vListener);
    }

}
