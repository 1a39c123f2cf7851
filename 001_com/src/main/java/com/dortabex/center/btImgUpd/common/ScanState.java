/*
 * Process-wide static settings and progress for the Bluetooth image upload flow, read and written
 * directly by the screens instead of being passed between them; in the shown code the scan page
 * reads filterMode and nameKeyword and writes deviceAddress.
 */
package com.dortabex.center.btImgUpd.common;

import com.dortabex.center.btImgUpd.ui.ImageSelectActivity;

import java.util.LinkedList;
import java.util.Queue;

public class ScanState {

    public static boolean finished = false;
    public static boolean cancelled = false;
    public static boolean allowBackground = true; // 扫描是否允许后台
    public static boolean allowRetry = true;      // 扫描结束后是否允许重试
    /**
     * Only 0 selects name matching; any other value makes the scan compare nameKeyword with the
     * device's upper-cased MAC address.
     */
    public static int filterMode = 0; //0名称   1 mac
    /**
     * When empty in name mode, the scan instead requires both BTP and NFC in the device name.
     */
    public static String nameKeyword = ""; // 用户输入关键词
    public static String firstPath = "";
    public static Queue<String> pendingPaths = new LinkedList<>(); // 全局待发送路径队列
    public static boolean pairing = false;      // 是否正在配对，串行执行控制
    public static boolean uploading = false; // 上传是否结束
    public static ImageSelectActivity selectActivity;
    public static int totalCount = 0;      // 总图片数
    public static int progressPercent;
    public static String deviceAddress = "";      // 已配对蓝牙地址
    public static int sentCount = 0;       // 已发送数
    public static boolean sending = false;         // 是否正在发送包
    public static int packetIndex = 0;             // 当前包编号
    public static int frameSize;
    public static int sendInterval = 20;           // 帧间隔(ms)
    public static int retryCount = 0;              // 当前重试次数
}
