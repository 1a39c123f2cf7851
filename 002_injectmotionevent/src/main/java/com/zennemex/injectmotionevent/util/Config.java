package com.zennemex.injectmotionevent.util;

import com.zennemex.injectmotionevent.control.TouchMatrix;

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

    public static boolean fastCapture = false;

    public static boolean showTouch = false;

    public static TouchMatrix screenSize = new TouchMatrix(Config.screenWidth, Config.screenHeight);

    public static String runMode = "0";

    public static int tapInterval = 10;
    public static int swipeInterval = 10;
    public static float speedRatio = 1.0f;
    public static int delayMs = 60;

    public static int threshold = 225;
    public static float radius = 50f;

    public static boolean enableTap = true;
    public static boolean enableSwipe = false;

    public static int retryCount = 2;
    public static int timeoutSec = 50;

    public static boolean useRoot = false;

    public static int offsetX = 0;

    public static boolean pauseOnLock = false;

    public static boolean recording = false;

    public static boolean notifyEnabled = true;

    public static String packageFilter = "";
}
