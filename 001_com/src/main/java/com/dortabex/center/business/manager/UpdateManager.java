/*
 * Holds the latest update info and starts or stops UpdateDownService, passing it the download url
 * and size; progress listeners are set on the service statically.
 */
package com.dortabex.center.business.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.UpdateInfo;
import com.dortabex.center.ui.service.UpdateDownService;

public class UpdateManager {

    private static UpdateManager instance;

    /**
     * Set by setUpdateInfo. It is null until then, in which case startUpdateDownload only shows a
     * short toast.
     */
    private UpdateInfo updateInfo;

    private UpdateManager() {

    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    public void startUpdateDownload() {
        Context context = ZApplication.getAppContext();
        if (updateInfo == null) {
            Toast.makeText(context, "检查更新失败！", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(context, UpdateDownService.class);
            intent.putExtra("url", updateInfo.getUpdateurl());
            intent.putExtra("size", updateInfo.getSize());
            // From API 26, background apps must start services this way, and the service is then
            // expected to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    public void stopUpdateDownload() {
        try {
            Context context = ZApplication.getAppContext();
            Intent intent = new Intent(context, UpdateDownService.class);
            context.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * A null listener is ignored, which leaves any earlier listener in place.
     */
    public void setDownloadCallback(UpdateDownService.DownloadListener2 downloadCallBack) {
        if (null != downloadCallBack) {
            UpdateDownService.setProgressListener(downloadCallBack);
        }
    }

    /**
     * Only clears the progress listener and does not stop the service; stopUpdateDownload does
     * that.
     */
    public void cancelDownloadTask() {
        UpdateDownService.clearProgressListener();
    }
}
