package com.zennemex.injectmotionevent.util;

import com.zennemex.injectmotionevent.core.TouchZone;

public class Config {
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public static int captureMode;

    public static boolean logEnabled;

    public static boolean debugLog;

    public static boolean autoStart = false;

    public static boolean watchFightSwitch = false;

    public static boolean isFront = false;

    public static float scaleX = 0;

    public static float scaleY = 0;

    public static String deviceId;

    public static int navBarHeight;

    public static int statusBarHeight;

    public static int clickDelay;

    public static boolean skipCheck = false;

    public static boolean adapterWindowShown = false;

    public static boolean showTouch = false;

    public static TouchZone screenSize = new TouchZone(Config.screenWidth, Config.screenHeight);

    public static String runMode = "0";

    public static int tapInterval = 10;
    public static int swipeInterval = 10;
    public static float speedRatio = 1.0f;
    public static int delayMs = 60;

    public static int threshold = 225;
    public static float radius = 50f;

    public static boolean enableTap = true;
    public static boolean enableSwipe = false;

    public static int teamMode = 2;
    public static int timeoutSec = 50;

    public static boolean useRoot = false;

    public static int offsetX = 0;

    public static boolean pauseOnLock = false;

    public static boolean mouseShown = false;

    public static boolean notifyEnabled = true;

    public static String packageFilter = "";

    // TCP port of the inject server on 127.0.0.1; -Dinject.port or the start's first argument
    public static int port = Integer.getInteger("inject.port", 6666);

    public static boolean debugEnabled = false;

    // 0 gamepad (set_key), 1 keyboard and mouse (set_keyboard)
    public static int deviceMode = 0;

    // udp_start: cursor updates go to the app over UDP
    public static boolean udpMode = false;

    // the mapped game is open; injection is on
    public static boolean gameOpened = false;
    public static boolean injectEnabled = true;

    public static boolean isRunning = true;
    public static boolean isPaused = false;
    public static boolean keyBlocked = false;
    public static boolean pcEventMode = false;
    public static boolean quietMode = false;
    public static boolean slideLinkEnabled = false;

    // 1: a repeated press of a grouped key steps through its functions; otherwise its press waits
    // for a possible combination
    public static int triggerMode = 0;
    // 1: a mouse key pair toggles the cursor through the keys' own functions
    public static int toggleMode = 0;
    // 1: FPS shooting keys fire through core.TouchController
    public static int fpsMode = 0;
    // 1: touches are shifted right by offsetX (the notch)
    public static int offsetMode = 0;

    // scale of the touch device's raw axes to screen pixels
    public static float touchScaleX = 1f;
    public static float touchScaleY = 1f;
}
