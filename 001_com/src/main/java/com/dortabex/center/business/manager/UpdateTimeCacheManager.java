/*
 * Keeps a map from template name to last update timestamp in DefaultPrefs as JSON, so callers can
 * tell whether a server timestamp is newer than the cached one. The prefs key joins TemUpdateTime,
 * AppState.selectedTag and either #SINGLE or #LARGE, chosen by isSpecialSubClass, so each tag and
 * device class gets its own map. Every method rebuilds the key on each call, so the result follows
 * the current tag and device.
 */
package com.dortabex.center.business.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.application.AppState;

import java.util.HashMap;

public class UpdateTimeCacheManager {

    private static UpdateTimeCacheManager instance;

    private UpdateTimeCacheManager() {
    }

    public static UpdateTimeCacheManager getInstance() {
        if (instance == null) {
            synchronized (UpdateTimeCacheManager.class) {
                if (instance == null) {
                    instance = new UpdateTimeCacheManager();
                }
            }
        }
        return instance;
    }


    /**
     * Reads, changes and writes back the whole map; an existing entry for the name is overwritten.
     */
    public void saveUpdateTime(String themeName, long updateTimeStamp) {
        HashMap<String, Long> timeMap = loadUpdateTimes();
        if (null == timeMap) {
            timeMap = new HashMap<>();
        }
        LogUtils2.logInfo("TemUpdateTimeCacheManager name : " + themeName+"  time : " + updateTimeStamp);
        timeMap.put(themeName, updateTimeStamp);
        Gson gson = new Gson();
        String strJson = gson.toJson(timeMap);
        if (BluetoothDeviceUtils.isSpecialSubClass()) {
            DefaultPrefs.getInstance().putString("TemUpdateTime" + AppState.selectedTag + "#SINGLE",
                    strJson);
        } else {
            DefaultPrefs.getInstance().putString("TemUpdateTime" + AppState.selectedTag + "#LARGE",
                    strJson);
        }
    }

    /**
     * True only when the new time is non-zero, the name is already cached and the new time is
     * strictly later. Cached 100 with new 150 gives true, while new 0, an equal time or an
     * uncached name gives false.
     */
    public boolean isUpdateNeeded(String themeName, long newUpdateTime) {
        HashMap<String, Long> map = loadUpdateTimes();
        if (null != map) {
            Long cacheTime = map.get(themeName);
            LogUtils2.logInfo("TemUpdateTimeCacheManager time : " + newUpdateTime+"  time1 : " + cacheTime);
            if (newUpdateTime != 0 && cacheTime != null && newUpdateTime > cacheTime) {
                return true;
            }
        }
        return false;
    }

    public boolean hasUpdateTime(String themeName) {
        HashMap<String, Long> map = loadUpdateTimes();
        if (null != map) {
            return map.containsKey(themeName);
        }
        return false;
    }

    /**
     * Falls back to an empty map when nothing is stored or the JSON fails to parse; a later
     * saveUpdateTime then writes over the unparseable value.
     */
    public HashMap<String, Long> loadUpdateTimes() {
        HashMap<String, Long> timeMap = new HashMap<>();
        String json = "";
        if (BluetoothDeviceUtils.isSpecialSubClass()) {
            json = DefaultPrefs.getInstance().getString("TemUpdateTime" + AppState.selectedTag + "#SINGLE", "");
        } else {
            json = DefaultPrefs.getInstance().getString("TemUpdateTime" + AppState.selectedTag + "#LARGE", "");
        }
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                timeMap = gson.fromJson(json, new TypeToken<HashMap<String, Long>>() {
                }.getType());
            } catch (Exception e) {
            }

        }
        return timeMap;
    }

}
