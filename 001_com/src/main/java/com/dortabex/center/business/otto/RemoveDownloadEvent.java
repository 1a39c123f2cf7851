/*
 * Event that carries the DownloadInfo of a download to delete in a public, mutable field.
 */
package com.dortabex.center.business.otto;

import com.lzy.okhttpserver.download.DownloadInfo;

/**
 * 删除下载
 */
public class RemoveDownloadEvent extends BaseEvent {
    public DownloadInfo downloadInfo;

    public RemoveDownloadEvent(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }
}
