package com.dortabex.center;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.tencent.tpgbox.dex_ui.handjoy.client.SslClient;
import com.tencent.tpgbox.dex_ui.handjoy.client.SslClientCallback;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.tpgbox.GamepadBean;
import com.dortabex.center.tpgbox.CryptoKeys;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.InjectManager;
import com.dortabex.center.utils.ToastUtils;

public class SSLClientService extends Service implements SslClientCallback {
    private SslClient sslClient;
    private static String remotePkgName;
    private boolean gamepadReceiverRegistered = false;

    public SSLClientService(){
        sslClient = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (gamepadReceiverRegistered) {
            unregisterReceiver(gamepadDataReceiver);
            gamepadReceiverRegistered = false;
        }
        unregisterReceiver(startQueryReceiver);
        unregisterReceiver(ssocketPortReceiver);

        Intent localIntent = new Intent(ZApplication.getAppContext(), SSLClientService.class);
        // restart this service
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(localIntent);
        } else {
            startService(localIntent);
        }
    }

    @Override
    public void onCreate() {
        Log.i("SSLClientService", "SSLClientService.onCreate");
        // onDestroy restarts this service with startForegroundService from API 26, which must be
        // followed by startForeground
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel("ssl_client",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            startForeground(3, new Notification.Builder(this, "ssl_client")
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.logo_icon)
                    .build());
        }

        registerReceiver(startQueryReceiver, new IntentFilter("com.tencent.tpgbox.broadcast.notify_ssl_client_service_start_query"));
        registerReceiver(ssocketPortReceiver, new IntentFilter("com.tencent.tpgbox.broadcast.notify_ssocket_svr_port"));

        sendStartedBroadcast();
    }

    protected BroadcastReceiver startQueryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();
            if (action != null && 0 == action.compareTo("com.tencent.tpgbox.broadcast.notify_ssl_client_service_start_query"))
            {
                Log.i("SSLClientService", "m_startQueryBroadcastReceiver");
                sendStartedBroadcast();
            }
        }
    };

    private void sendStartedBroadcast(){
        final Intent intent = new Intent("com.tencent.tpgbox.broadcast.notify_ssl_client_service_started");
        intent.putExtra("package_name", getPackageName());
        sendBroadcast(intent);

        Log.i("SSLClientService", "broadCastOnCreated");
    }

    protected BroadcastReceiver ssocketPortReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();
            if (action != null && 0 == action.compareTo("com.tencent.tpgbox.broadcast.notify_ssocket_svr_port")) {
                int ssocketSvrIp = arg1.getIntExtra("ssocket_port", 0);
                if (0 != ssocketSvrIp) {
                    remotePkgName = arg1.getStringExtra("pkgname");
                    Log.i("SSLClientService", String.format("onSSocketSvrStarted, port[%d], pkgname[%s]", ssocketSvrIp, remotePkgName));
                    startSSocketClient(ssocketSvrIp);
                }
            }
        }
    };

    private void startSSocketClient(int ssocketSvrPort) {
        sslClient = new SslClient();

        // decode the stored key material with a rolling xor
        byte xor = (byte)0x03;
        byte[] resA = new byte[CryptoKeys.keyBytes.length];
        for (int i = 0; i < CryptoKeys.keyBytes.length; ++i) {
            resA[i] = (byte)(CryptoKeys.keyBytes[i] ^ xor);
            xor ^= resA[i];
        }

        char[] resB = new char[CryptoKeys.passwordChars.length];
        for (int i = 0; i < CryptoKeys.passwordChars.length; ++i) {
            resB[i] = (char)(CryptoKeys.passwordChars[i] ^ xor);
            xor ^= resB[i];
        }

        sslClient.connect(this, ssocketSvrPort, this, resA, resB);
        GattManager.getInstance().initBluetooth();
        GattManager.getInstance().syncInjectState();

        ToastUtils.showToast("请按Power+A连接手柄");
        if (!gamepadReceiverRegistered) {
            registerReceiver(gamepadDataReceiver, createDataAvailableFilter());
            gamepadReceiverRegistered = true;
        }
    }

    @Override
    public void onSocketEvent(int eventType, byte[] data) {
        Log.i("SSLClientService", "eventType: " + eventType);
        if (eventType == 5) {
            GattManager.getInstance().syncInjectState();
        } else if (eventType == 7 || eventType == 6) {
            Log.i("SSLClientService", String.format("changed %d", eventType));
        } else if (eventType == 8) {
            Log.i("SSLClientService", "err_SocketDisconnect");
        }
    }

    private static IntentFilter createDataAvailableFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    private BroadcastReceiver gamepadDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GamepadBean value = (GamepadBean) intent.getSerializableExtra("com.example.bluetooth.le.EXTRA_DATA");
            if (value == null) {
                return;
            }
            if (value.getKeyCode() == 108) {
                InjectManager.getInstance().handleStartButton(remotePkgName);
            } else {
                onGamepadData(value);
            }
        }
    };

    private void onGamepadData(GamepadBean data) {
    }
}
