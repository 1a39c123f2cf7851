/*
 * Collects event names and values, then build turns each pair into one query line through
 * StatisticsParams.buildStatisticsQuery and joins the lines with newlines. The adders store fixed
 * event-name keys in a HashMap and return this for chaining.
 */
package com.dortabex.center.bean;

import com.dortabex.center.utils.StatisticsParams;
import com.dortabex.center.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class TcEventBodyValue {

    private HashMap<String, String> map;

    public TcEventBodyValue() {
        map = new HashMap<>();
    }

    /**
     * Keys are stored as given, so adding the same event name twice keeps only the last value, and
     * count reports distinct keys, not calls.
     */
    public TcEventBodyValue add(String key, String value) {
        map.put(key, value);
        return this;
    }

    public TcEventBodyValue addAppLauncher(String value) {
        map.put("app_launcher", value);
        return this;
    }

    public TcEventBodyValue addClick(String value) {
        map.put("click", value);
        return this;
    }

    public TcEventBodyValue addShow(String value) {
        map.put("show", value);
        return this;
    }

    public TcEventBodyValue addDownload(String value) {
        map.put("download", value);
        return this;
    }

    public TcEventBodyValue addInstall(String value) {
        map.put("install", value);
        return this;
    }

    public TcEventBodyValue addRemove(String value) {
        map.put("remove", value);
        return this;
    }

    public TcEventBodyValue addSearch(String value) {
        map.put("search", value);
        return this;
    }

    public TcEventBodyValue addUpdate(String value) {
        map.put("update", value);
        return this;
    }

    public TcEventBodyValue addStartGame(String value) {
        map.put("start_game", value);
        return this;
    }

    public TcEventBodyValue addBookGame(String value) {
        map.put("book_game", value);
        return this;
    }

    public TcEventBodyValue addCancelBook(String value) {
        map.put("cancel_book", value);
        return this;
    }

    public TcEventBodyValue addFollowGame(String value) {
        map.put("follow_game", value);
        return this;
    }

    public TcEventBodyValue addCancelFollow(String value) {
        map.put("cancel_follow", value);
        return this;
    }


    /**
     * Returns "" for a null or empty map. The timestamp is formatted once before the loop, so
     * every line shares it; HashMap iteration order is unspecified, so line order need not match
     * the order of the add calls. For two entries the result is line1 + "\n" + line2, with no
     * trailing newline.
     */
    public String newBodyStr(HashMap<String, String> mapBody) {
        if (mapBody == null || mapBody.size() == 0) return "";
        int i = 0;
        String bodyValue = "";
        String time = TimeUtils.formatDateTime(System.currentTimeMillis());
        for (Map.Entry<String, String> entry : mapBody.entrySet()) {
            if (i == 0) {
                bodyValue = StatisticsParams.buildStatisticsQuery(entry.getKey(), entry.getValue(), time);
            } else {
                bodyValue = bodyValue + "\n" + StatisticsParams.buildStatisticsQuery(entry.getKey(), entry.getValue(), time);
            }
            i++;
        }
        return bodyValue;
    }

    /**
     * 构建统计参数
     */
    public String build() {
        return newBodyStr(map);
    }


    public int count() {
        return map.size();
    }


    /**
     * Returns the field itself, not a copy, so changes made through it change what build and count
     * see.
     */
    public HashMap<String, String> getMap() {
        return map;
    }
}
