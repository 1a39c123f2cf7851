package com.dortabex.center.iwifiadbtest;

import static com.dortabex.center.utils.LogUtils2.logDebug;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * IP 工具类
 */
public class IpUtils {

    /**
     * 获取IP地址(适用于WIFI)
     */
    public static String getIpAddress2(Context context) {
        // On any exception this returns an error message string, never null.
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipInt = wifiInfo.getIpAddress();
            return intToIp(ipInt);
        } catch (Exception e) {
            return " 获取IP出错鸟!!!!请保证是WIFI,或者请重新打开网络!\n" + e.getMessage();
        }
    }

    private static String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        // WifiInfo.getIpAddress() holds the first octet in the low byte. For example, 0x0101A8C0
        // gives the bytes C0 A8 01 01, printed as 192.168.1.1.
        byte[] bytes = intToBytes(ipInt);  //得到IP所有字节，正常有4项
        for (int i = 0; i < bytes.length; i++) {
            int newIPSegment = bytes[i];
            // Java bytes are signed, so 0xC0 reads as -64, and adding 256 gives 192.
            if (newIPSegment < 0) { // 字节为负数
                newIPSegment = newIPSegment + 256; // -1 --> 255
                logDebug("SeekPortServiceListener","newIPSegment : "+newIPSegment);
            }else {
                logDebug("SeekPortServiceListener","newIPSegment : "+newIPSegment);
            }
            // No dot is added after the fourth octet.
            if (i == 3) {
                sb.append(newIPSegment);
            } else {
                sb.append(newIPSegment);
                sb.append(".");
            }
        }
        return sb.toString();
    }

    /**
     * Splits n least significant byte first: b[0] holds bits 0-7 and b[3] holds bits 24-31.
     */
    public static byte[] intToBytes(int n) {
        byte[] b = new byte[4];
        b[3] = (byte) (n >> 24 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[0] = (byte) (n & 0xff);
        return b;
    }


}
