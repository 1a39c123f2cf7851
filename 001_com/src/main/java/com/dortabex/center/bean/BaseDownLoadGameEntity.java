/*
 * Download record for a game: an id, an APK size, a download URL and a full GameInfo, plus
 * whatever it inherits from CollectItemType. Three constructors build it from a GameInfo, an
 * OpenLightApp or an OpenGameDetail. The last two construct a GameInfo from the source and call
 * formatSize to produce its readable size text.
 */
package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CollectItemType;
import com.dortabex.center.common.bean.GameInfo;

import java.io.Serializable;

public class BaseDownLoadGameEntity extends CollectItemType implements Serializable {
    protected String gameId;
    protected long apkSize;
    protected String downloadUrl;
    protected GameInfo mGameInfo;

    public BaseDownLoadGameEntity() {
    }

    /**
     * Copies the id, size and URL out of gameInfo and keeps the same object as mGameInfo, so later
     * changes to it show through getGameInfo. A null argument throws NullPointerException.
     */
    public BaseDownLoadGameEntity(GameInfo gameInfo) {
        this.gameId = gameInfo.getGameid();
        this.apkSize = gameInfo.getSizeNum();
        this.downloadUrl = gameInfo.getDownloadurl();
        this.mGameInfo = gameInfo;
    }

    /**
     * Uses the package name as gameId and passes the app id as text in a separate GameInfo
     * argument. Every GameInfo argument with no source value gets an empty string, "0", 0 or null.
     */
    public BaseDownLoadGameEntity(OpenLightApp gameInfo) {
        this.gameId = gameInfo.getPkgName();
        this.apkSize = gameInfo.getFileSize();
        this.downloadUrl = gameInfo.getApkUrl();
        this.mGameInfo = new GameInfo("", gameInfo.getApkUrl(),
                String.valueOf(gameInfo.getAppId()), gameInfo.getPkgName(),
                gameInfo.getFileSize(), formatSize(gameInfo.getFileSize()),
                gameInfo.getVersionName(), gameInfo.getVersionCode(), "", "",
                "", "", "", "0", 0, gameInfo.getName(),
                gameInfo.getIconUrl(), 0, gameInfo.getShortDesc(), "", "", "", null);
    }

    /**
     * Same mapping as the OpenLightApp constructor, except that the name comes from getAppName.
     */
    public BaseDownLoadGameEntity(OpenGameDetail gameInfo) {
        this.gameId = gameInfo.getPkgName();
        this.apkSize = gameInfo.getFileSize();
        this.downloadUrl = gameInfo.getApkUrl();
        this.mGameInfo = new GameInfo("", gameInfo.getApkUrl(),
                String.valueOf(gameInfo.getAppId()), gameInfo.getPkgName(),
                gameInfo.getFileSize(), formatSize(gameInfo.getFileSize()),
                gameInfo.getVersionName(), gameInfo.getVersionCode(), "", "",
                "", "", "", "0", 0, gameInfo.getAppName(),
                gameInfo.getIconUrl(), 0, gameInfo.getShortDesc(), "", "", "", null);
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public GameInfo getGameInfo() {
        return mGameInfo;
    }

    public void setGameInfo(GameInfo mGameInfo) {
        this.mGameInfo = mGameInfo;
    }

    /**
     * Picks the largest unit whose threshold the size reaches, stepping by 1024, with one decimal.
     * For example, 500 gives "500 B"; 1536 gives 1536/1024.0 = 1.5, so "1.5 KB"; 3145728 gives
     * "3.0 MB". String.format uses the default locale, so the decimal separator can vary.
     */
    protected String formatSize(long apkSize) {
        if (apkSize < 1024) {
            return apkSize + " B";
        } else if (apkSize < 1024 * 1024) {
            return String.format("%.1f KB", apkSize / 1024.0);
        } else if (apkSize < 1024 * 1024 * 1024) {
            return String.format("%.1f MB", apkSize / (1024.0 * 1024));
        } else {
            return String.format("%.1f GB", apkSize / (1024.0 * 1024 * 1024));
        }
    }
}
