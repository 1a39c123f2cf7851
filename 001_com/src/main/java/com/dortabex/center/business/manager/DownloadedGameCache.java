/*
 * Keeps an in-memory list of GameInfo entries for games known from download tasks, so other code
 * can map a game id or package name back to its info. reloadFromDownloads rebuilds the list from
 * the download manager's tasks, while addGame and removeGame edit it one entry at a time. Both
 * finders return null until the list has been filled.
 */
package com.dortabex.center.business.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.utils.PackageUtils;

import java.util.LinkedList;
import java.util.List;

public class DownloadedGameCache {

    private static DownloadedGameCache instance;

    /**
     * Null until reloadFromDownloads or addGame runs; addGame keeps the newest entry at the front.
     */
    private List<GameInfo> games;

    private DownloadedGameCache() {
    }

    public static DownloadedGameCache getInstance() {
        if (instance == null) {
            synchronized (DownloadedGameCache.class) {
                if (instance == null) {
                    instance = new DownloadedGameCache();
                }
            }
        }
        return instance;
    }

    /**
     * 从下载任务中获取游戏列表
     * 填充到游戏列表中
     */
    public void reloadFromDownloads() {
        // Replaces the whole list, so earlier addGame entries not backed by a task are dropped.
        // Each task's stored game JSON is parsed into a GameInfo, in the order getAllTask returns
        // them.
        games = new LinkedList<>();
        List<DownloadInfo> infos = DownloadManager.getInstance().getAllTask();
        for (DownloadInfo info: infos) {
            Gson gson = new Gson();
            GameInfo gameInfo = gson.fromJson(info.getGameInfo(), GameInfo.class);
            games.add(gameInfo);
        }
    }

    /**
     * Returns the first entry whose game id equals gameId; an empty list, missing list or empty id
     * gives null.
     */
    public GameInfo findGameById(String gameId) {
        if (games == null || games.size() == 0 || TextUtils.isEmpty(gameId))
            return null;

        for (GameInfo info: games) {
            if (info.getGameid().equals(gameId))
                return info;
        }
        return null;
    }

    /**
     * The signature check and the list dump only feed the debug log; the match itself is the first
     * entry whose package name equals packageName.
     */
    public GameInfo findGameByPackage(String packageName) {
        boolean sign = PackageUtils.hasOfficialSignature(ZApplication.getAppContext(),packageName);
        Gson s = new Gson();
        Log.d("Package-remove",s.toJson(games)+"");
        Log.d("Package-remove","sign:" +sign  );
        Log.d("Package-remove","packageName:" +packageName  );
        if (games == null || games.size() == 0 || TextUtils.isEmpty(packageName))
            return null;

        for (GameInfo info: games) {
            if (packageName.equals(info.getPackname())) {
                return info;
            }
        }
        return null;
    }

    /**
     * An entry equal to the one added is removed first, so the game appears once, at index 0.
     */
    public synchronized void addGame(GameInfo add) {
        if (add == null)
            return;

        if (games == null)
            games = new LinkedList<>();
        if (games.contains(add))
            games.remove(add);
        games.add(0,add);
    }

    public synchronized void removeGame(GameInfo remove) {
        if (games != null && games.size() > 0 &&  (remove != null || games.contains(remove)))
            games.remove(remove);
    }
}
