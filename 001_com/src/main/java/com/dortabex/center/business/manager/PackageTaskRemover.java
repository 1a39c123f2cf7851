/*
 * Removes a game's install task from DownloadManager and its record from DownloadedGameCache,
 * finding the game either by package name or by game id.
 */
package com.dortabex.center.business.manager;

import android.util.Log;

import com.lzy.okhttpserver.download.DownloadManager;
import com.dortabex.center.common.bean.GameInfo;

public class PackageTaskRemover {

    /**
     * Logs "#1" on every call and "#2" only when a cached game matches the package.
     */
    public static void removePackageTaskLogged(String packageName) {
        GameInfo gameInfo = DownloadedGameCache.getInstance().findGameByPackage(packageName);
        Log.d("Package-remove", packageName + "#1");
        if (gameInfo != null) {
            Log.d("Package-remove", packageName + "#2");
            DownloadManager.getInstance().removeInstallTask(gameInfo.getGameid());
            DownloadedGameCache.getInstance().removeGame(gameInfo);
        }
    }

    /**
     * 移除安装任务
     */
    public static void removeInstallPackage(String gameId) {
        GameInfo gameInfo = DownloadedGameCache.getInstance().findGameById(gameId);
        // An unknown id does nothing; a match removes the install task first and then the cache
        // record.
        if (gameInfo != null) {
            DownloadManager.getInstance().removeInstallTask(gameInfo.getGameid());
            DownloadedGameCache.getInstance().removeGame(gameInfo);
        }
    }

}
