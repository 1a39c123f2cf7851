package com.dortabex.center.iwifiadbtest;

/**
 * 全局配置信息
 */

public class AdbConfig {

    /**
     * Must be true before pairDevice will start pairing.
     */
    public static boolean wifiAdbReady;


    /**
     * Process-wide values, written when OK is pressed.
     */
    public static String localIp;
    public static String codePart1;
    public static String codePart2;

}
