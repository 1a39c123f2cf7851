package com.dortabex.center.ui.inject;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.manager.GameListManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.InjectStatusEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.ChannelCommandHandler;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.VirtualTemplateDispatcher;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's client of the injection server, which runs on this device as the shell user and
 * listens on 127.0.0.1 (port: pref "inject_server_port", default 6666). After the handshake
 * {"action":"verify#Joyu"} it sends JSON actions, one per line, and hands the server's lines to
 * the screens and managers that act on them. isConnect is true while a verified connection stands,
 * which the app calls "activated".
 */
public class SocketClient {
    private static final String TAG = "SocketClient";
    public static final int DEFAULT_PORT = 6666;
    private static final long RETRY_DELAY = 2000;

    public static boolean isConnect;
    public static int injectVersion;
    public static String injectVersionName = "";

    private static final SocketClient instance = new SocketClient();

    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean initialized;
    private volatile boolean destroyed;
    private volatile Socket socket;
    private volatile PrintWriter writer;
    private volatile Thread readThread;

    private SocketClient() {
    }

    public static SocketClient getInstance() {
        return instance;
    }

    public boolean isInit() {
        return initialized;
    }

    public boolean isConnect() {
        return isConnect;
    }

    /**
     * Starts the thread that connects to the server, reads its lines and reconnects after each
     * loss. A second call does nothing.
     */
    public synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        destroyed = false;
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A thread that onDestroy() has replaced or dropped stops here.
                while (!destroyed && readThread == Thread.currentThread()) {
                    connectAndRead();
                    if (!destroyed) {
                        try {
                            Thread.sleep(RETRY_DELAY);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        }, "Inject_SocketClient");
        readThread.start();
    }

    public static int getPort() {
        return DefaultPrefs.getInstance().getInt("inject_server_port", DEFAULT_PORT);
    }

    private void connectAndRead() {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress("127.0.0.1", getPort()), 3000);
            s.setKeepAlive(true);
            socket = s;
            writer = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"));
            writeLine(actionJson("verify#Joyu"));
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String line;
            while (!destroyed && (line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0) {
                    if (!isConnect) {
                        // The server answers only a verified client, so its first line means the
                        // mapping service is active.
                        onConnected();
                    }
                    onMessage(line);
                }
            }
        } catch (Exception e) {
            LogUtils2.logDebug(TAG, "connection ended: " + e);
        } finally {
            writer = null;
            socket = null;
            try {
                s.close();
            } catch (Exception ignored) {
            }
            if (isConnect) {
                isConnect = false;
                LogUtils2.writeMappingLog("inject disconnected");
                BusProvider.post(new InjectStatusEvent(true));
            }
        }
    }

    private void onConnected() {
        isConnect = true;
        LogUtils2.writeMappingLog("inject connected");
        sendAction("Client_PkgName#" + ZApplication.getAppContext().getPackageName());
        sendDeviceStatus2Java();
        BusProvider.post(new InjectStatusEvent(false));
    }

    /**
     * Hands one line of the server to the part of the app that acts on it.
     */
    private void onMessage(final String line) {
        LogUtils2.logDebug(TAG, "read " + line);
        if (line.equals("isActiveSend")) {
            // Acknowledged once, so that the server stops announcing it on each connect.
            sendAction("isActiveSend");
        } else if (line.startsWith("version_name:")) {
            injectVersionName = line.substring("version_name:".length());
        } else if (line.startsWith("version:")) {
            try {
                injectVersion = Integer.parseInt(line.substring("version:".length()).trim());
            } catch (NumberFormatException e) {
                return;
            }
            Intent intent = new Intent("intent.action.version");
            intent.putExtra("version", injectVersion);
            ZApplication.getAppContext().sendBroadcast(intent);
        } else if (line.startsWith("code|")) {
            // the pad's START (108) or toolbox key (9012), as the GATT paths hand it on
            String[] code = line.split("\\|");
            ChannelCommandHandler.onSuspendBallTouch(Integer.parseInt(code[1]), Integer.parseInt(code[2]));
        } else if (line.startsWith("train#")) {
            FloatWindowManager.getInstance().onTrainResult(line);
        } else if (line.equals("set_game")) {
            // a game started before the server had the games: send them again
            GameListManager.getInstance().notifyGameListUpdated();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onUiMessage(line);
                }
            });
        }
    }

    private void onUiMessage(String line) {
        String game = argument(line);
        if (line.startsWith("showMouse")) {
            ChannelCommandHandler.setCursorPosition(line);
        } else if (line.startsWith("closeMouse")) {
            ChannelCommandHandler.resetCursorState(line);
        } else if (line.startsWith("move_mouse")) {
            ChannelCommandHandler.moveCursor(line);
        } else if (line.startsWith("adapterWindowShow")) {
            ChannelCommandHandler.showAdapterWindow(game);
        } else if (line.startsWith("adapterWindowDismiss")) {
            ChannelCommandHandler.dismissAdapterWindow();
        } else if (line.startsWith("set_key#") || line.startsWith("set_keyboard#")) {
            VirtualTemplateDispatcher.dispatchTemplate(game);
        } else if (line.startsWith("showButton#") || line.startsWith("whitePointShowButton#")) {
            if (BluetoothDeviceUtils.isSpecialDeviceConnected()) {
                FloatWindowManager.getInstance().showSmallKeyBoardView(
                        KeyboardInjectManager.getInstance().loadLastTemplate().get(game));
            } else {
                FloatWindowManager.getInstance().showSmallKeyView(InjectKeyManager.lastTemplates.get(game));
            }
        }
    }

    private static String argument(String line) {
        int i = line.indexOf('#');
        return i < 0 ? "" : line.substring(i + 1);
    }

    private static String actionJson(String action) {
        try {
            return new JSONObject().put("action", action).toString();
        } catch (Exception e) {
            return "{\"action\":" + JSONObject.quote(action) + "}";
        }
    }

    private void sendAction(String action) {
        sendDataToJava(actionJson(action));
    }

    private void writeLine(String data) {
        PrintWriter w = writer;
        if (w != null) {
            w.print(data);
            w.print("\n");
            w.flush();
        }
    }

    /**
     * Sends one JSON line to the server. Without a connection the line is dropped: the app sends
     * its state again on the next connect.
     */
    public void sendDataToJava(final String data) {
        if (TextUtils.isEmpty(data) || destroyed) {
            return;
        }
        sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (writer == null) {
                    LogUtils2.logDebug(TAG, "not connected, dropped " + data);
                    return;
                }
                writeLine(data);
            }
        });
    }

    /**
     * Tells the server the name of the connected handle and whether it maps a pad or a keyboard.
     */
    public void notifyJavaDeviceConnected() {
        sendAction("handleName#" + AppState.userIdText);
        BluetoothDeviceUtils.updateDeviceMode(false);
    }

    /**
     * No handle: the server drops the handle's name.
     */
    public void notifyJavaDeviceDisconnect() {
        sendAction("handleName#");
    }

    /**
     * No handle, but the virtual mapping is on: the server drops the handle's name and maps as a
     * pad.
     */
    public void notifyJavaVirtualConnected() {
        sendAction("handleName#");
        sendAction("deviceMode#0");
    }

    /**
     * Sends the current device state, as InputDeviceUtils decides it: a handle, the virtual mapping
     * (pref "virtual_toggle", default on) or nothing.
     */
    public void sendDeviceStatus2Java() {
        if (!TextUtils.isEmpty(AppState.userIdText)) {
            notifyJavaDeviceConnected();
        } else if (DefaultPrefs.getInstance().getBoolean("virtual_toggle", true)) {
            notifyJavaVirtualConnected();
        } else {
            notifyJavaDeviceDisconnect();
        }
    }

    /**
     * Closes the connection and stops reconnecting; init() starts again.
     */
    public synchronized void onDestroy() {
        destroyed = true;
        initialized = false;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
    }
}
