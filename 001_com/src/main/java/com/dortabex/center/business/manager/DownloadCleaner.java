/*
 * Looks up a cached downloaded game, either by package name or by passing gameName to
 * findGameById. When a game is found, removes its task from the okhttpserver DownloadManager by
 * game id and then drops it from DownloadedGameCache.
 */
package com.dortabex.center.business.manager;

import android.util.Log;

import com.dortabex.center.common.bean.GameInfo;

public class DownloadCleaner {

    public static void removePackage(String packageName) {
        GameInfo info = DownloadedGameCache.getInstance().findGameByPackage(packageName);
        Log.d("Package-remove", packageName + "#1");
        if (info != null) {
            Log.d("Package-remove", packageName + "#2");
            // The task is removed before the cache entry is dropped, while info still supplies the
            // game id; an unknown package only logs the first line.
            com.lzy.okhttpserver.download.DownloadManager.getInstance().removeTask(info.getGameid());
            DownloadedGameCache.getInstance().removeGame(info);
        }
    }

    public static void removeGameDownload(String gameName) {
        GameInfo info = DownloadedGameCache.getInstance().findGameById(gameName);
        if (info != null) {
            com.lzy.okhttpserver.download.DownloadManager.getInstance().removeTask(info.getGameid());
            DownloadedGameCache.getInstance().removeGame(info);
        }
    }
}
