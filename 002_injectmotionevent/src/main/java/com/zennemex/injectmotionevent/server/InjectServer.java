package com.zennemex.injectmotionevent.server;

import android.content.res.Resources;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zennemex.injectmotionevent.inject.TouchInjector;
import com.zennemex.injectmotionevent.input.PadReader;
import com.zennemex.injectmotionevent.control.GameInfo;
import com.zennemex.injectmotionevent.core.EventDispatcher;
import com.zennemex.injectmotionevent.core.KeyMapManager;
import com.zennemex.injectmotionevent.core.MouseController2;
import com.zennemex.injectmotionevent.control.WeaponsMgr;
import com.zennemex.injectmotionevent.util.Config;
import com.zennemex.injectmotionevent.util.FileLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

public class InjectServer implements Runnable {

    /**
     * The start, as the app has the phone run it over ADB as the shell user:
     * {@code app_process / com.zennemex.injectmotionevent.server.InjectServer [port]}. Serves
     * 127.0.0.1:port (default Config.port) until the process is killed.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            Config.port = Integer.parseInt(args[0]);
        }
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // games run in landscape
        Config.screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        Config.screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        Config.screenSize.initMatrix(Config.screenWidth, Config.screenHeight);
        new InjectServer().run();
    }
    private static ServerSocket serverSocket = null;
    private static ListenerWork listenerWork;
    private static Socket clientSocket = null;
    private static PrintWriter writer = null;
    public static boolean activeSend = true;
    private ClientHandler clientHandler;


    public static void sendMsg(String msg) {

        if (clientSocket != null&&writer!=null) {
            try {
                FileLogger.logInfo("sendMsg："+msg);
                writer.println(msg);
                writer.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void handleClient(final Socket socket) {

        boolean verifyOk = false;
        try {

            if (!socket.isConnected() || socket.isClosed() || socket.isInputShutdown()) {
                return;
            }
            socket.setKeepAlive(true);
            socket.setSoTimeout(500);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            long startMill = SystemClock.uptimeMillis();
            char[] buf = new char[2048];

            while (!verifyOk) {
                try {
                    int len = in.read(buf);
                    if (len <= 0) {
                        break;
                    }
                    String readString = new String(buf, 0, len);
                    if (TextUtils.isEmpty(readString)) {
                        continue;
                    }
                    String[] array = readString.contains("\r\n")? readString.split("\r\n"):
                            readString.contains("\r")? readString.split("\r"):
                            readString.contains("\n")? readString.split("\n"):new String[]{readString};
                    for (String s : array) {

                        FileLogger.logInfo(s+"===readString");
                        if (!TextUtils.isEmpty(s)&&s.contains("action")) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                if (jsonObject.getString("action").trim().contains("verify#Joyu")) {
                                    verifyOk = true;
                                    break;
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                    }

                } catch (SocketTimeoutException e) {
                    // keep waiting for the handshake until the socket closes or the time is up
                    if (socket.isClosed() || (SystemClock.uptimeMillis() - startMill) >= 500)
                        break;
                } catch (Throwable e) {
                    FileLogger.logError(e.toString());
                    break;
                }
            }


            if (verifyOk) {
                try {
                    clientSocket = socket;
                    if (clientHandler != null) {
                        clientHandler.stopRequested = true;
                    }

                    if (listenerWork != null) {
                        listenerWork.unregisterObserver();
                        listenerWork = null;
                    }

                    clientHandler = new ClientHandler(socket);
                    clientHandler.start();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            FileLogger.logError(e.toString());
        } finally {
            FileLogger.logInfo("-- InjectClient  step 2 finally：");

           if(!verifyOk&&socket!=null){
               try {
                   socket.close();
               } catch (IOException e1) {
                   e1.printStackTrace();
               }
           }

        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                serverSocket = new ServerSocket(Config.port, 50, InetAddress.getLoopbackAddress());
                FileLogger.logInfo("InjectClient");
                while (!serverSocket.isClosed()) {
                    handleClient(serverSocket.accept());
                    FileLogger.logInfo("InjectClient"+" accept："
                    );
                }
            } catch (IOException e) {
                FileLogger.logInfo("-- InjectClient  step 1 ："
                        + e.getMessage());
                e.printStackTrace();
                try {
                    if (serverSocket != null) {
                        serverSocket.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    static private class ClientHandler extends Thread {

        private Socket socket;
        // set when a newer verified client takes over this connection
        public boolean stopRequested;
        char[] buffer = new char[102400];


        public ClientHandler(Socket socket) {
            this.socket = socket;
        }


        @Override
        public void run() {
            try {
                if (socket.isConnected() && !socket.isClosed() && !
                        socket
                                .isInputShutdown()) {
                    socket.setSoTimeout(60000);
                    socket.setKeepAlive(true);
                    writer = new PrintWriter(socket.getOutputStream());
                    if(activeSend) sendMsg("isActiveSend");
                    sendMsg("version:410");
                    if (Config.debugEnabled) {
                        sendMsg("handle#" + Config.runMode);
                    }
                    sendMsg("version_name:4.1.0");
                    Config.udpMode = false;
                    try {
                        WeaponsMgr.getInstance().resetLevels();
                    } catch (Throwable e) {
                        FileLogger.logInfo("-- InjectClient WeaponsMgr getInstance Throwable ："
                                + e.toString());
                    }
                    listenerWork = new ListenerWork();
                    listenerWork.registerObserver();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    while (true) {
                        try {
                            int msgLength = in.read(buffer);
                            if (msgLength <= 0) {
                                break;
                            }
                            String readString = new String(buffer, 0, msgLength);
                            FileLogger.logInfo(readString+"===readClientString");
                            if (TextUtils.isEmpty(readString)) {
                                continue;
                            }
                            String[] array = readString.contains("\r\n")? readString.split("\r\n"):
                                    readString.contains("\r")? readString.split("\r"):
                                    readString.contains("\n")? readString.split("\n"):new String[]{readString};
                            for (String s : array) {

                                FileLogger.logInfo(s+"===readString");


                                if (TextUtils.isEmpty(s)) {
                                    continue;
                                }

                                if (!s.contains("action")) {
                                    continue;
                                }

                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    String action = jsonObject.getString("action");
                                    if (action.trim().contains("deviceMode")) {
                                        String[] actions = action.split("#");
                                        if (actions.length == 2) {
                                            if ("1".equals(actions[1])) {
                                                Config.deviceMode = 1;
                                                Config.debugLog = Config.packageFilter.contains("BETOP")
                                                        || Config.packageFilter.contains("BTP");
                                                if (Config.debugEnabled) {
                                                    sendMsg("showMouse");
                                                }
                                            } else {
                                                Config.deviceMode = 0;
                                                Config.debugLog = false;
                                                if (Config.debugEnabled) {
                                                    sendMsg("closeMouse");
                                                }
                                            }
                                            if (Config.debugEnabled) {
                                                if(Config.deviceMode==0){
                                                    sendMsg("set_key#" + GameInfo.currentGame);
                                                }else{
                                                    sendMsg("set_keyboard#" + GameInfo.currentGame);
                                                }

                                            }
                                        }

                                    } else if (action.trim().equals("set_key")) {
                                        String keyJson = jsonObject.getString("keys");
                                        KeyMapManager.getInstance().setKeys(keyJson);
                                    } else if (action.trim().equals("set_keyboard")) {
                                        final String keyboard = jsonObject.getString("keys");
                                        KeyMapManager.getInstance().setKeyboard(keyboard);
                                    } else if (action.trim().equals("set_game")) {
                                        String gameJson = jsonObject.getString("games");
                                        GameInfo.getInstance().setGames(gameJson);
                                    } else if (action.trim().equals("adapterWindowDismiss")) {
                                        if (Config.autoStart && Config.enableTap) {
                                            LocalCommandServer.getInstance().setInjectMode(true);
                                        }
                                        EventDispatcher.getInstance().handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Config.adapterWindowShown = false;
                                            }
                                        }, 300);

                                    } else if (action.trim().equals("adapterWindowShow")) {
                                        Config.adapterWindowShown = true;
                                        TouchInjector.getInstance().clear();
                                        LocalCommandServer.getInstance().setInjectMode(false);
                                    } else if (action.trim().equals("isActiveSend")) {
                                        activeSend=false;

                                    } else if (action.trim().equals("showButton")) {
                                        Config.showTouch = true;
                                        sendMsg("showButton" + "#" + GameInfo.currentGame);
                                    } else if (action.trim().equals("keySetting")) {
                                        if (Config.adapterWindowShown) {
                                            sendMsg("adapterWindowDismiss" + "#" + GameInfo.currentGame);
                                        } else {
                                            sendMsg("adapterWindowShow" + "#" + GameInfo.currentGame);
                                        }
                                    } else if (action.trim().equals("whitePointShowButton")) {
                                        Config.showTouch = true;
                                        sendMsg("whitePointShowButton" + "#" + GameInfo.currentGame);
                                    } else if (action.trim().equals("showMouse")) {
                                        Config.logEnabled = true;
                                        Config.mouseShown = true;
                                        if (Config.deviceMode == 0 && Config.autoStart) {
                                            MouseController2.getInstance().resetCursor();
                                        }
                                        MouseCommandServer.sendMessage("mouse#1");
                                    } else if (action.trim().equals("closeMouse")) {
                                        Config.logEnabled = false;
                                        Config.mouseShown = false;
                                        MouseController2.getInstance().stopMoving();
                                        MouseCommandServer.sendMessage("mouse#0");
                                    } else if (action.trim().contains("mouseSpeed")) {
                                        String speed = action.trim().split("#")[1];
                                        Config.radius = Float.valueOf(speed) * Config.speedRatio;

                                    } else if (action.trim().contains("isnomlmode")) {

                                        if (action.trim().split("#")[1].equals("true")) {
                                            Config.enableTap = true;
                                            LocalCommandServer.getInstance().setInjectMode(true);
                                        } else {
                                            Config.enableTap = false;
                                            LocalCommandServer.getInstance().setInjectMode(false);
                                        }
                                        MouseCommandServer.sendGameState();
                                    } else if (action.trim().contains("teammode")) {
                                        if (action.trim().contains("1")) {
                                            Config.teamMode = 1;
                                        } else {
                                            Config.teamMode = 2;
                                        }

                                    } else if (action.trim().contains("Client_PkgName")) {
                                        String[] actions = action.split("#");
                                        if (actions.length == 2) {
                                            Config.deviceId = actions[1];
                                            if (listenerWork != null) {
                                                listenerWork.refreshJoyUid();
                                            }
                                        }
                                    } else if (action.trim().contains("openMouse")) {
                                        if (action.contains("1")) {
                                            Config.notifyEnabled = false;
                                            if (Config.logEnabled || Config.mouseShown) {
                                                sendMsg("closeMouse");
                                            }
                                        } else {
                                            Config.notifyEnabled = true;
                                        }
                                    } else if (action.trim().contains("clear")) {
                                        TouchInjector.getInstance().clear();
                                    } else if (action.startsWith("configuration#")) {
                                         KeyMapManager.getInstance().configuration(action);
                                    } else if (action.startsWith("requestShot")) {
                                        // screenshot requests are ignored
                                    } else if (action.trim().startsWith("currRotation#")) {
                                        String actions[] = action.split("#");
                                        int rotation = Integer.parseInt(actions[1]);
                                        FileLogger.logInfo("==========currRotation rotation=>"+rotation+",Config.isTopGame=>"
                                                +Config.autoStart);
                                        switch (rotation) {
                                            case 1:
                                            case 3: {
                                                if ( !Config.autoStart&&actions.length>2) {
                                                    GameInfo.currentGame = actions[2];
                                                    Config.autoStart = true;
                                                    GameInfo.getInstance().apply();
                                                }

                                                break;
                                            }
                                            case 0: {
                                                if(Config.autoStart) {
                                                    Config.autoStart = false;
                                                    GameInfo.getInstance().reset();
                                                }
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                    } else if (action.startsWith("handleName#")) {

                                        ListenerWork.applyPackageConfig(action);
                                        PadReader.open(Config.packageFilter);

                                    } else if (action.startsWith("subClass#")) {
                                        ListenerWork.applyIndexedConfig(action);
                                        PadReader.open(Config.packageFilter);
                                    } else if (action.startsWith("udp_start")) {

                                        Config.udpMode = true;
                                    } else if (action.startsWith("MaotouPoint")) {

                                        final String point = action.substring("MaotouPoint#".length());
                                        KeyMapManager.maotou.setPoint(point);

                                    } else if (action.equals("set_zfps")) {
                                        String keyJson = jsonObject.getString("keys");
                                        KeyMapManager.getInstance().setZfps(keyJson);
                                    }else if (action.equals("train")) {
                                        String keyJson = jsonObject.getString("keys");
                                        WeaponsMgr.getInstance().onTrainCommand(keyJson);
                                    }else if (action.startsWith("train_sampling_debug")) {
                                    WeaponsMgr.getInstance().runDetection();
                                }else if (action.equals("set_zfps2")) {
                                        String keyJson = jsonObject.getString("keys");
                                        KeyMapManager.getInstance().setZfps2(keyJson);
                                    }else if (action.startsWith("stayVision")) {
                                        boolean visionSwitch = jsonObject.getBoolean("visionSwitch");
                                        Config.screenSize.setVisionSwitch(visionSwitch);
                                    }else if (action.startsWith("sightConvert")) {
                                        boolean isFirstWeapon = jsonObject.getBoolean("isFirstWeapon");
                                        WeaponsMgr.getInstance().cycleSightConvert(isFirstWeapon);
                                    }else if (action.startsWith("fpsWeapons")) {
                                        if(WeaponsMgr.getInstance().switchHelper!=null) {
                                            int fpsSens = jsonObject.getInt("fpsSens");
                                            int bufIndex = jsonObject.getInt("bufIndex");
                                            WeaponsMgr.getInstance().switchHelper.switchWeaponsFps( fpsSens,  bufIndex) ;
                                        }
                                    }
                                } catch (Throwable e) {
                                    FileLogger.logInfo("-- InjectClient  step 3 ："
                                            + e.getMessage());
                                    e.printStackTrace();

                                }
                            }
                        } catch (SocketTimeoutException e) {
                            FileLogger.logInfo("-- InjectClient  step 4 ："
                                    + e.getMessage());

                            if (stopRequested) {
                                break;
                            }

                            if (socket.isClosed()) {
                                break;
                            }

                        } catch (Throwable e) {
                            FileLogger.logInfo("-- InjectClient  step 5 ："
                                    + e.getMessage());
                            FileLogger.logError(e.toString());
                            break;
                        }

                    }
                }
            } catch (Throwable e) {
                FileLogger.logInfo("-- InjectClient  step 5 ："
                        + e.getMessage());
                FileLogger.logError(e.toString());
            }
            finally {

                FileLogger.logInfo("-- InjectClient  step 6 finally：");
                if (socket != null) {

                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                if(!stopRequested&&!Config.autoStart){
                    ListenerWork.applyIndexedConfig("subClass#");
                    PadReader.open(Config.packageFilter);
                }
            }
        }
    }
}
