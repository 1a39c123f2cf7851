package com.dortabex.center.business.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.DefaultPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Game lists kept under a name (such as "MineAllGame"), in memory and in the preferences, so the
 * last list loaded is there at the next start.
 */
public class GameInfoListCache {

    private static final String PREFIX = "game_info_list_";
    private static final Map<String, List<GameInfoList>> lists = new HashMap<>();
    private static final GameInfoListCache instance = new GameInfoListCache();

    public static GameInfoListCache getInstance() {
        return instance;
    }

    public void saveGameInfoList(String name, List<GameInfoList> list) {
        List<GameInfoList> copy = list == null ? new ArrayList<GameInfoList>() : new ArrayList<>(list);
        synchronized (lists) {
            lists.put(name, copy);
        }
        DefaultPrefs.getInstance().put(PREFIX + name, new Gson().toJson(copy));
    }

    /**
     * The list saved under the name; null when none was ever saved.
     */
    public List<GameInfoList> getGameInfoList(String name) {
        synchronized (lists) {
            List<GameInfoList> list = lists.get(name);
            if (list != null) {
                return list;
            }
        }
        String json = DefaultPrefs.getInstance().getString(PREFIX + name, "");
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            List<GameInfoList> list = new Gson().fromJson(json, new TypeToken<List<GameInfoList>>() {
            }.getType());
            synchronized (lists) {
                lists.put(name, list);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
