package com.dortabex.center.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One line of the trace report: the event, its value and the report time as URL-encoded form
 * fields.
 */
public class StatisticsParams {

    public static String buildStatisticsQuery(String event, String value, String time) {
        return "event=" + encode(event) + "&value=" + encode(value) + "&time=" + encode(time);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
