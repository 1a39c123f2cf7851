// A small replacement of lzy okhttpserver (as modified for this app): what a download task reports to its listeners, on the main thread.
package com.lzy.okhttpserver.listener;

import com.lzy.okhttpserver.download.DownloadInfo;

public abstract class DownloadListener {

    /** Progress, speed or state changed while waiting, downloading or paused. */
    public abstract void onProgress(DownloadInfo downloadInfo);

    public abstract void onFinish(DownloadInfo downloadInfo);

    /** The task was added to the manager. */
    public abstract void onAdd(DownloadInfo downloadInfo);

    /** errorCode: the HTTP status, or 0 when the request or the file failed. */
    public abstract void onError(DownloadInfo downloadInfo, String errorMsg, int errorCode, Exception e);

    /** The task was removed from the manager. */
    public abstract void onRemove(DownloadInfo downloadInfo);
}
