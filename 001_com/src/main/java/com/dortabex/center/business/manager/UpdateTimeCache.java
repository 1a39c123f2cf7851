/*
 * Stores per-key update timestamps as one JSON map in preferences. The preference key is built
 * from AppConfig.cacheKeyTag with a #SINGLE or #LARGE suffix chosen by DeviceUtils.isSingleScreen,
 * so the two screen modes keep separate maps. Every method reloads the map from storage.
 * saveUpdateTime then puts one entry and rewrites the whole map under the same suffixed key.
 */
package com.dortabex.center.business.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class UpdateTimeCache {
    private static UpdateTimeCache instance;

    private UpdateTimeCache() {
    }

    public static UpdateTimeCache getInstance() {
        if (instance == null) {
            synchronized (UpdateTimeCache.class) {
                if (instance == null) {
                    instance = new UpdateTimeCache();
                }
            }
        }
        return instance;
    }

    /**
     * 保存json数据更新的时间
     *
     * @param name 数据的key值
     * @param time 时间戳
     */
    public void saveUpdateTime(String name, long time) {
        // The null check covers parsing that yields null; a missing value already comes back as an
        // empty map.
        HashMap<String, Long> updateTimes = loadUpdateTimes();
        if (updateTimes == null) {
            updateTimes = new HashMap<>();
        }
        LogUtils.d("TemUpdateTimeCacheManager name : " + name + "  time : " + time);
        updateTimes.put(name, time);
        Gson gson = new Gson();
        String json = gson.toJson(updateTimes);
        if (DeviceUtils.isSingleScreen()) {
            PreferenceManager.getInstance().putString("TemUpdateTime" + AppConfig.cacheKeyTag + "#SINGLE", json);
        } else {
            PreferenceManager.getInstance().putString("TemUpdateTime" + AppConfig.cacheKeyTag + "#LARGE", json);
        }
    }

    /**
     * 判断给定时间是否比缓存的更新时间新
     *
     * @param name 数据的key值
     * @param time 时间戳
     * @return true : 比缓存时间新
     */
    public boolean isNewerThanCached(String name, long time) {
        HashMap<String, Long> cached = loadUpdateTimes();
        if (cached != null) {
            Long time1 = cached.get(name);
            LogUtils.d("TemUpdateTimeCacheManager time : " + time + "  time1 : " + time1);
            // A zero time is never newer, and a key with no stored time also gives false. For
            // example, with 100 stored, 150 gives true while 100 gives false.
            if (0 != time && time1 != null && time > time1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否缓存过某项数据
     *
     * @param name 需要缓存数据的key值
     * @return true : 包含 false : 不包含
     */
    public boolean hasCachedTime(String name) {
        HashMap<String, Long> cached = loadUpdateTimes();
        // Only the presence of the key counts, so a stored time of zero still returns true.
        return cached != null && cached.containsKey(name);
    }

    /**
     * Starts from an empty map, so a missing value or a swallowed parse failure both return an
     * empty map rather than null.
     */
    public HashMap<String, Long> loadUpdateTimes() {
        HashMap<String, Long> cachedTimes = new HashMap<>();
        String timesStr;
        if (DeviceUtils.isSingleScreen()) {
            timesStr = PreferenceManager.getInstance().getString("TemUpdateTime" + AppConfig.cacheKeyTag + "#SINGLE", "");
        } else {
            timesStr = PreferenceManager.getInstance().getString("TemUpdateTime" + AppConfig.cacheKeyTag + "#LARGE", "");
        }
        if (!TextUtils.isEmpty(timesStr)) {
            try {
                Type type = new TypeToken<HashMap<String, Long>>() {
                }.getType();
                cachedTimes = new Gson().fromJson(timesStr, type);
            } catch (Exception e) {
            }
        }
        return cachedTimes;
    }
}
