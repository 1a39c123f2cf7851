package com.zennemex.injectmotionevent.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.zennemex.injectmotionevent.bean.DeviceInfo;
import com.zennemex.injectmotionevent.bean.GamepadBean;
import com.zennemex.injectmotionevent.bean.Position;
import com.zennemex.injectmotionevent.server.InjectServer;
import com.zennemex.injectmotionevent.server.ListenerWork;
import com.zennemex.injectmotionevent.util.CommandParser;
import com.zennemex.injectmotionevent.util.Config;
import com.zennemex.injectmotionevent.util.FileLogger;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class EventDispatcher {

    private static final EventDispatcher instance = new EventDispatcher();
    private long lastLogTime;
    private long lastShowPotionTime = 0;
    private GamepadBean gamepad = new GamepadBean();
    public final Gson gson = new Gson();
    public Handler handler;
    private final HandlerThread thread = new HandlerThread("HandlerThread");
    private int setGameCount;


    private EventDispatcher() {
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.obj instanceof GestureScheduler.GestureTask) {
                    GestureScheduler.getInstance().scheduleStep(msg.what, (GestureScheduler.GestureTask) msg.obj, msg.arg1);
                    return;
                }
                switch (msg.what) {
                    case 42:
                        InjectServer.sendMsg("set_game");
                        if (setGameCount < 5) {
                            setGameCount += 1;
                            sendEmptyMessageDelayed(42, 5000);
                        }
                        break;
                    case 43:
                        PendingEvent event = (PendingEvent) msg.obj;
                        TouchController.getInstance().dispatchTick(event);
                        break;
                    case 44:
                        PendingEvent event2 = (PendingEvent) msg.obj;
                        MouseController.getInstance().runSweepStep(event2);
                        break;
                    case 41:
                        ListenerWork.startInjectService();
                        break;
                    case 30:
                        FileLogger.logInfo("command top err");
                        break;
                    case 31:
                        FileLogger.logInfo("command input err");
                        break;
                    case 32:
                        FileLogger.logInfo("command check err");
                        break;
                    case 33:
                        FileLogger.logInfo("command alive err");
                        break;
                    case 34:
                        FileLogger.logInfo("command start err");
                        break;
                    case 11:
                        if (RockerController.leftStep > 3 && RockerController.leftStep < 6) {
                            RockerController.leftStep = 8;
                        }
                        break;
                    case 12:
                        if (RockerController.leftStep > 3) {
                            RockerController.leftStep = 8;
                        }
                        break;
                    case 13:
                        if (RockerController.rightStep > 3 && RockerController.rightStep < 6) {
                            RockerController.rightStep = 8;
                        }
                        break;
                    case 14:
                        if (RockerController.rightStep > 3) {
                            RockerController.rightStep = 8;
                        }
                        break;
                    case 1:
                        if (System.currentTimeMillis() - lastShowPotionTime > 1000) {
                            InjectServer.sendMsg("showPotion");
                        }
                        break;
                }
            }
        };
    }

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void startSetGame() {
        handler.removeMessages(42);
        handler.sendEmptyMessage(42);
    }

    public void stopSetGame() {
        handler.removeMessages(42);
        setGameCount = 0;
    }

    public void injectJson(String command) {
        try {
            List<Map<String, Float>> parsedCommands = CommandParser.parseCommands(command);
            for (Map<String, Float> commandMap : parsedCommands) {
                if (commandMap != null && commandMap.size() >= 4 && commandMap.containsKey("action")
                        && commandMap.containsKey("x")
                        && commandMap.containsKey("y")
                        && commandMap.containsKey("keycode")) {
                    int action = commandMap.get("action").intValue();
                    inject(null, commandMap.get("keycode").intValue(), action, commandMap.get("x"), commandMap.get("y"));
                } else {
                    FileLogger.logInfo("recv and parse Map is illegal !");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void inject(DeviceInfo deviceInfo, int keycode, int action, float x, float y) {
        long curr = SystemClock.uptimeMillis();
        if (curr - lastLogTime > 1000L * 10) {
            lastLogTime = curr;
            FileLogger.logConsole("inject a:" + action + " c:" + keycode + " x:" + x + " y:" + y);
        }
        if (keycode > 5000 && keycode < 5010) {
            TouchController.getInstance().onExtraKey(keycode, action);
            return;
        }
        if (keycode >= 4000 && keycode < 4010) {
            Config.touchScaleX = deviceInfo.absXScale;
            Config.touchScaleY = deviceInfo.absYScale;
            TouchController.getInstance().onTouchEvent(deviceInfo, keycode, action, x, y);
            return;
        }
        if (!Config.gameOpened) {
            FileLogger.logConsole("映射游戏没有打开");
            return;
        }
        if (Config.pcEventMode && Config.debugEnabled) {
            gamepad.action(action);
            gamepad.keyCode(keycode);
            InjectServer.sendMsg("PcEvent#" + gson.toJson(gamepad));
        }
        if (isBluetoothGamepad()) {
            gamepad.action(action);
            gamepad.keyCode(keycode);
            InjectServer.sendMsg("PcKeyEvent#" + gson.toJson(gamepad));
        }
        if (keycode == 108 || keycode == 9012) {
            InjectServer.sendMsg("code|" + keycode + "|" + action);
            return;
        }
        if (Config.injectEnabled) {
            if (Config.deviceMode == 0) {
                if (keycode == 106 || keycode == 107) {
                    RockerController.getInstance().dispatchRockerEvent(action, keycode, x, y);
                } else {
                    KeyDispatcher.getInstance().dispatchKeyAction(action, keycode);
                }
            } else {
                if (keycode == 9005) {
                    MouseController.getInstance().onMouseMove(x, y);
                } else {
                    if (!Config.quietMode && Config.debugEnabled) {
                        InjectServer.sendMsg("code|" + keycode + "|" + action);
                    }
                    if (OrientationController.getInstance().isOrientationKey(keycode)) {
                        OrientationController.getInstance().invalidateKey(action, keycode);
                    } else {
                        KeyDispatcher.getInstance().dispatchKeyAction(action, keycode);
                    }
                }
            }
        }
    }

    private boolean isBluetoothGamepad() {
        return "BEITONG A1N3 BFM".equals(Config.packageFilter)
                || "BEITONG A1N2 BFM".equals(Config.packageFilter)
                || "BEITONG A1N3 BFM".equals(Config.packageFilter)
                || "BTP-A2P3A BFM".equals(Config.packageFilter)
                || "BEITONG 2650NS BFM".equals(Config.packageFilter)
                || "BEITONG 2585NS BFM".equals(Config.packageFilter)
                || "BETOP T6".equals(Config.packageFilter)
                || "BTP-T6P2A BFM".equals(Config.packageFilter)
                || "BTP-S3P1A BFM".equals(Config.packageFilter)
                || "JZ-V4 BFM".equals(Config.packageFilter)
                || "BEITONG V1NS BFM".equals(Config.packageFilter)
                || "BTP-S3P8A BFM".equals(Config.packageFilter)
                || "BTP-KP50A BFM".equals(Config.packageFilter)
                || "BTP-HH10A BFM".equals(Config.packageFilter)
                || "BTP-KP70A BFM".equals(Config.packageFilter)
                || "BTP-KP30A BFM".equals(Config.packageFilter)
                || "BTP-KP20 BFM".equals(Config.packageFilter)
                || "BTP-KP50B BFM".equals(Config.packageFilter)
                || "Xbox Wireless Controller".equals(Config.packageFilter);
    }

    public static class PendingEvent {
        int keyCode;
        int action;
        Position position;
        long delay;

        public PendingEvent(int keyCode, int action, int interval, Position position) {
            this.keyCode = keyCode;
            this.action = action;
            this.position = position;
            this.delay = (1000 / interval) - 32;
            if (this.delay < 36) {
                this.delay = 36;
            }
        }
    }
}
