// A small replacement of lzy okhttpserver (as modified for this app): one download task, its game, file, progress, state and listeners.
package com.lzy.okhttpserver.download;

import com.lzy.okhttpserver.listener.DownloadListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadInfo {

    String taskKey;
    String url;
    String targetFolder;
    String targetPath;
    String fileName;
    float progress;
    long totalLength;
    long downloadLength;
    long networkSpeed;
    int state = DownloadManager.NONE;
    String gameid;
    String packname;
    String signature;
    int versioncode;
    String gameInfo;

    /** The token of the run that may work on this task; null when none may. */
    volatile Object runToken;

    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();

    public String getTaskKey() {
        return taskKey;
    }

    public String getUrl() {
        return url;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public String getFileName() {
        return fileName;
    }

    /** From 0 to 1. */
    public float getProgress() {
        return progress;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    /** Bytes per second over the last measure. */
    public long getNetworkSpeed() {
        return networkSpeed;
    }

    /** One of DownloadManager's NONE, WAITING, DOWNLOADING, PAUSE, FINISH and ERROR. */
    public int getState() {
        return state;
    }

    public String getGameid() {
        return gameid;
    }

    public String getPackname() {
        return packname;
    }

    public String getSignature() {
        return signature;
    }

    public int getVersioncode() {
        return versioncode;
    }

    /** The game the task was added with, as JSON. */
    public String getGameInfo() {
        return gameInfo;
    }

    /** Adds the listener under key, replacing any listener added under the same key. */
    public synchronized void addDownloadListener(Object key, DownloadListener listener) {
        if (listener != null) {
            listeners.put(key, listener);
        }
    }

    public synchronized void removeDownloadListener(Object key) {
        listeners.remove(key);
    }

    public synchronized void removeAllDownloadListeners() {
        listeners.clear();
    }

    synchronized List<DownloadListener> listeners() {
        return new ArrayList<>(listeners.values());
    }
}
