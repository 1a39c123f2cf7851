package com.dortabex.center.business.manager;

import com.dortabex.center.common.bean.GameInfoList;

import java.util.List;

/**
 * GameInfoListCache under the names the game pages use.
 */
public class GameCache {

    private static final GameCache instance = new GameCache();

    public static GameCache getInstance() {
        return instance;
    }

    public void put(String name, List<GameInfoList> list) {
        GameInfoListCache.getInstance().saveGameInfoList(name, list);
    }

    public List<GameInfoList> get(String name) {
        return GameInfoListCache.getInstance().getGameInfoList(name);
    }

    public List<GameInfoList> getGames(String name) {
        return get(name);
    }
}
