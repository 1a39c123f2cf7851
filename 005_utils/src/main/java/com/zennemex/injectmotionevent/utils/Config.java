/*
 * Holds process-wide settings as static fields with no methods: compile-time constants (package
 * names, version, log tag) beside mutable fields that other classes read and write directly as
 * shared state, such as screen size, axis scales, slide bounds and mode flags. Static initializers
 * run in textual order, which matters for the one field built from others.
 */
package com.zennemex.injectmotionevent.utils;

import com.zennemex.injectmotionevent.manager.StayVisionManager;

public class Config {
    /**
     * A compile-time constant, so code guarded by it is kept or dropped when the reading class is
     * compiled, not at run time.
     */
    public static final boolean DEBUG=true;
    public static final String GAME_PAC_JDDS = "com.netease.jddsaef.mi";
    public static final String GAME_PAC_AQTW ="com.tencent.mf.uam";
    public static final String GAME_PAC_HPJY ="com.tencent.tmgp.pubgmhd";
    public static final String GAME_PAC_WZRY = "com.tencent.tmgp.sgame";
    public static final String G3="G3";
    public static final String SERVER_JAVA_1227="server_java_1227";
    //版本号
    public static final String VERSION="420";
    public static final String VERSION_NAME="4.2.0";

    public static final String TAG="knife_server_java";
    public static int deviceSubClass;
    public static boolean isBetopKeyboard=false;
    public static boolean isTopGame=false;
    public static String Client_PkgName;
    public static float ABS_X_SCALE;
    public static float ABS_Y_SCALE;
    public static int ABS_X_MAX;
    public static int ABS_Y_MAX;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The slide minimums start at 10, while the maximums stay 0 until assigned.
     */
    public static int slideAbsXMin = 10;
    public static int slideAbsXMax;
    public static int slideAbsYMin = 10;
    public static int slideAbsYMax;
    public static float screenHeightPercent = 1.0F;
    public static boolean udpServiceRun;
    public static boolean isShowButton = false;
    public static int VIRTUAL_INSIDE_RADIUS = 60;
    public static int VIRTUAL_OUTSIDE_RADIUS = 225;
    public static float mouseSpeed=50.0F;
    public static boolean zFpsToggle;
    public static boolean isnomlmode=true;
    public static boolean MODE_PC=false;
    public static int teamMode=2;
    public static int delayed=50;
    public static boolean isPcInGame;
    public static String pcHandle="0";
    public static int deviceMode=0;
    public static boolean watchFightSwitch;
    public static boolean isInputActive=false;
    public static boolean isGATT=false;
    public static boolean isWindowPop=false;
    public static boolean isCursorMode=false;
    //角度
    public static int rotation;
    public static boolean needConvertOrientation=false;
    public static boolean isMouseMode=false;
    public static boolean mouseToggle=true;
    public static String DEVICE_NAME="";
    /**
     * Built during class initialization, so it gets screenWidth and screenHeight as they stand
     * then; later assignments to those fields do not reach this call.
     */
    public static StayVisionManager svManager = new StayVisionManager(screenWidth, screenHeight);

    public static boolean isUpdateFpsValue=false;
}
