package com.zennemex.injectmotionevent.control;

import android.app.ActivityThread;
import android.content.pm.IPackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennemex.injectmotionevent.bean.AppInfo;
import com.zennemex.injectmotionevent.core.EventDispatcher;
import com.zennemex.injectmotionevent.core.KeyDispatcher;
import com.zennemex.injectmotionevent.inject.TouchInjector;
import com.zennemex.injectmotionevent.server.LocalCommandServer;
import com.zennemex.injectmotionevent.util.Config;
import com.zennemex.injectmotionevent.util.FileLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mapped games and the one being played. The app sends its games with set_game, a JSON array
 * of {packageName, uid}; the server asks for them (set_game) when a game starts before it knows
 * any.
 */
public class GameInfo {
    private static final GameInfo instance = new GameInfo();
    public static String currentGame = "";

    private final Map<String, AppInfo> apps = new HashMap<>();
    private final Map<String, AppInfo> games = new HashMap<>();

    public static GameInfo getInstance() {
        return instance;
    }

    public synchronized void setGames(String json) {
        List<AppInfo> list = new Gson().fromJson(json, new TypeToken<List<AppInfo>>() {}.getType());
        games.clear();
        for (AppInfo info : list) {
            games.put(info.packageName, info);
            if (info.uid >= 0) {
                apps.put(info.packageName, info);
            }
        }
        EventDispatcher.getInstance().stopSetGame();
    }

    /**
     * The package's uid, from the games the app sent or else from the package manager; null when
     * the package is unknown.
     */
    public synchronized AppInfo getAppInfo(String packageName) {
        if (packageName == null) {
            return null;
        }
        AppInfo info = apps.get(packageName);
        if (info == null) {
            try {
                IPackageManager pm = ActivityThread.getPackageManager();
                int uid = pm.getPackageUid(packageName, 0, 0);
                if (uid >= 0) {
                    info = new AppInfo(packageName, uid);
                    apps.put(packageName, info);
                }
            } catch (Throwable e) {
                FileLogger.logError("GameInfo getPackageUid " + packageName + " " + e);
            }
        }
        return info;
    }

    /**
     * The app in front changed. While a game is being played, the mapping is on only while that
     * game is in front.
     */
    public synchronized void updateForegroundUid(int uid) {
        AppInfo game = games.get(currentGame);
        Config.isFront = game != null && game.uid == uid;
        if (Config.autoStart && game != null) {
            LocalCommandServer.getInstance().setInGame(Config.isFront);
        }
    }

    /**
     * The game currentGame starts (the screen turned to landscape with it).
     */
    public void apply() {
        FileLogger.logInfo("GameInfo apply " + currentGame);
        LocalCommandServer.getInstance().setInGame(true);
        synchronized (this) {
            if (games.isEmpty()) {
                EventDispatcher.getInstance().startSetGame();
            }
        }
        WeaponsMgr.getInstance().setSampling(true);
        FightWatcher.getInstance().startCheck(true);
    }

    /**
     * The game ended: every touch is lifted and the mapping stops.
     */
    public void reset() {
        FileLogger.logInfo("GameInfo reset " + currentGame);
        LocalCommandServer.getInstance().setInGame(false);
        KeyDispatcher.getInstance().cancelSeriesClicks();
        TouchInjector.getInstance().resetState();
        WeaponsMgr.getInstance().setSampling(false);
        FightWatcher.getInstance().startCheck(false);
    }
}
