/*
 * Turns second-based timestamps into elapsed amounts, relative-time labels and duration strings,
 * and formats millisecond times with SimpleDateFormat patterns. convert divides by fixed factors,
 * treating a month as 30 days and a year as 12 such months, that is 360 days. formatRelativeTime
 * calls elapsedIn repeatedly and stops at the first unit whose count stays under the next unit's
 * threshold.
 */
package com.dortabex.center.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间转换
 */
public class TimeUtils {

    /**
     * Integer division truncates. For example, 3599 seconds gives 59 in MIN and 0 in HOUR.
     */
    private static long convert(long value, TimeUnit unit) {
        switch (unit) {
            case SEC:
                return value / 1;

            case MIN:
                return value / 60;

            case HOUR:
                return value / 60 / 60;

            case DAY:
                return value / 60 / 60 / 24;

            case MONTH:
                return value / 60 / 60 / 24 / 30;

            case YEAR:
                return value / 60 / 60 / 24 / 30 / 12;

            default:
                return -1;
        }
    }

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    public static long currentSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static long elapsedIn(long startSeconds, long endSeconds, TimeUnit unit) {
        // The order of the two times does not matter because the absolute difference is used.
        long elapsedSeconds = Math.abs(endSeconds - startSeconds);
        return convert(elapsedSeconds, unit);
    }

    public static String formatRelativeTime(long startSeconds, long endSeconds) {
        // Under 60 s gives "刚刚". Otherwise it tries minutes under 60, hours under 24, days under
        // 30, then months under 12, and falls back to years. For example, 7200 s is 120 minutes,
        // so it moves on to hours and yields "2小时前"; 40 days gives "1月前".
        return elapsedIn(startSeconds, endSeconds, TimeUnit.SEC) < 60 ? "刚刚" :
                elapsedIn(startSeconds, endSeconds, TimeUnit.MIN) < 60 ?
                        elapsedIn(startSeconds, endSeconds, TimeUnit.MIN) + "分钟前" :
                        elapsedIn(startSeconds, endSeconds, TimeUnit.HOUR) < 24 ?
                                elapsedIn(startSeconds, endSeconds, TimeUnit.HOUR) + "小时前" :
                                elapsedIn(startSeconds, endSeconds, TimeUnit.DAY) < 30 ?
                                        elapsedIn(startSeconds, endSeconds, TimeUnit.DAY) + "天前" :
                                        elapsedIn(startSeconds, endSeconds, TimeUnit.MONTH) < 12 ?
                                                elapsedIn(startSeconds, endSeconds, TimeUnit.MONTH) + "月前" :
                                                elapsedIn(startSeconds, endSeconds, TimeUnit.YEAR) + "年前";
    }

    /**
     * Appends day, hour, minute and second parts and leaves out zero parts. For example, 90061 s
     * gives 1天1时1分1秒. An input of 0 gives "1秒".
     */
    public static String formatDuration(long seconds) {
        StringBuilder duration = new StringBuilder();

        if(seconds == 0) {
            duration.append("1秒");
        }

        long d = seconds / (60 * 60 * 24);
        if(d > 0) {
            duration.append(d + "天");
            seconds = seconds % (60 * 60 * 24);
        }

        long h = seconds / (60 * 60);
        if(h > 0) {
            duration.append(h + "时");
            seconds = seconds % (60 * 60);
        }

        long m = seconds / 60;
        if(m > 0) {
            duration.append(m + "分");
        }

        // seconds is not reduced after the minutes step, but taking the value mod 60 still leaves
        // the right remainder.
        long s = seconds % 60;
        if(s > 0) {
            duration.append(s + "秒");
        }

        return duration.toString();
    }

    /**
     * 获得现在的时间，按指定格式
     */
    public static String formatNow(String format) {
        Date date=new Date();
        // A new formatter is made on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared. It uses the default locale and time zone.
        SimpleDateFormat sdf=new SimpleDateFormat(format);
        return sdf.format(date);
    }


    /**
     * 按指定格式格式化给定时间
     */
    public static String formatTime(long time, String format) {
        Date date = new Date(time);
        SimpleDateFormat sdf=new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * 格式化给定时间，格式yyyyMMdd
     */
    public static String formatDay(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // DateFormat.format(Object) accepts the long as a millisecond Number. formatDate gives
        // identical output.
        return format.format(time);
    }

    /**
     * 格式化给定时间，格式yyyyMMddHHmmss
     */
    public static String formatDateTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(time);
    }

    /**
     * 格式化给定时间，日期，格式yyyyMMdd
     */
    public static String formatDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(time);
    }

    public enum TimeUnit {
        SEC, MIN, HOUR, DAY, MONTH, YEAR
    }

    /**
     * Same value as currentSeconds.
     */
    public static long getCurrentSeconds() {
        return currentSeconds();
    }
}
