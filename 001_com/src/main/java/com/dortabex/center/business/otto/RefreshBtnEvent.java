/*
 * Event carrying a DownloadInfo in a public field, read directly because there is no getter.
 */
package com.dortabex.center.business.otto;

import com.lzy.okhttpserver.download.DownloadInfo;

/**
 * description： 刷新下载按钮
 */
public class RefreshBtnEvent extends BaseEvent {

    public DownloadInfo downloadInfo;

    public RefreshBtnEvent(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }
}
