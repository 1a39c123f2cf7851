/*
 * A download button bound to one game. It supplies a layout and view hooks to
 * BaseDownLoadGameControlView and maps each download-state callback onto a face of its
 * DownLoadButtonUIView. updateViews sends taps on that button to the inherited handleClick.
 * Progress callbacks turn the task's progress into a whole-number percentage plus size and speed
 * strings.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.dortabex.center.R;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;

/**
 * @Description: 下载游戏按钮-视图层
 */

public class DownLoadGameButtonView extends BaseDownLoadGameControlView {

    /**
     * Found in initViews, this is the UI that every state callback below drives.
     */
    private DownLoadButtonUIView buttonUi;

    public DownLoadGameButtonView(Context context) {
        super(context);
    }

    public DownLoadGameButtonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DownLoadGameButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.download_game_button_view;
    }

    @Override
    protected void initViews() {
        // The download_game_button_view layout must contain a DownLoadButtonUIView with this id,
        // or the cast and later calls fail.
        buttonUi = (DownLoadButtonUIView) findViewById(R.id.downLoadButtonUIView);
    }

    @Override
    protected void updateViews() {
        // Each updateViews call replaces the listener. Both click targets of the UI lead to
        // handleClick.
        buttonUi.setOnButtonClickListener(new DownLoadButtonUIView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                handleClick();
            }
        });
    }

    @Override
    protected void onDownloadPaused() {
        LogUtils2.logDebug("DownLoadGameButtonView", "onDownloadPause");
        // The icon changes now. The paused tip text follows about 100 ms later unless a
        // downloading call replaces it first.
        buttonUi.showPaused();
    }

    @Override
    protected void onDownloadFinished(GameInfo gameInfo) {
        LogUtils2.logDebug("DownLoadGameButtonView", "onDownloadError");
        // This resets to the download label, the same face that onDownloadNone shows.
        buttonUi.showDownloadGame();
    }

    @Override
    protected void onDownloading() {
        LogUtils2.logDebug("DownLoadGameButtonView", "onDownloading");
        buttonUi.showDownloading();
    }

    /**
     * Waiting leaves the current face as it is and only writes a log line.
     */
    @Override
    protected void onDownloadWaiting() {
        LogUtils2.logDebug("DownLoadGameButtonView", "onDownloadWaiting");
    }

    @Override
    protected void onDownloadNone() {
        LogUtils2.logDebug("DownLoadGameButtonView", "onDownloadNone");
        buttonUi.showDownloadGame();
    }

    @Override
    protected void onDownloadComplete() {
        LogUtils2.logDebug("DownLoadGameButtonView", "onDownloadFinish");
        buttonUi.showInstallGame();
    }

    @Override
    protected void onGameInstalled(GameInfo gameInfo) {
        LogUtils2.logDebug("DownLoadGameButtonView", "onApkInstalled");
        // The update label shows when PackageUtils.needsUpdate reports one for this package and
        // version code. Otherwise the open label shows.
        if (PackageUtils.needsUpdate(getContext(), gameInfo.getPackname(), gameInfo.getVersioncode())) {
            buttonUi.showUpdateGame();
        } else {
            buttonUi.showOpenGame();
        }
    }

    @Override
    protected void onNotDownloaded() {
        LogUtils2.logDebug("DownLoadGameButtonView", "onDownloadDefault");
        buttonUi.showStatusButton();
        buttonUi.showDownloadGame();
    }

    @Override
    protected void onDownloadStatusChanged(DownloadInfo downLoadTask, GameInfo gameInfo) {
        LogUtils2.logDebug("DownLoadGameButtonView", "onRefreshProgress");

        // A null task or game returns early and leaves the last shown progress in place.
        if (downLoadTask == null || gameInfo == null) {
            return;
        }
        // The speed value is formatted by the platform Formatter as a short file size, with /s
        // appended.
        String speed = Formatter.formatShortFileSize(getContext(), downLoadTask.getNetworkSpeed()) + "/s";
        // Math.round then integer division by 100 gives a whole percent. For example, progress
        // 0.4567 becomes 4567, then 45, shown as 45%.
        String downLoadProgress = Math.round(downLoadTask.getProgress() * 10000) / 100 + "%";
        // The size text is the downloaded length from the inherited formatSize over the size
        // string of the inherited gameEntity, not of the gameInfo argument.
        buttonUi.updateProgress(formatSize(downLoadTask.getDownloadLength()) + "/" + gameEntity.getSize(),
                Math.round(downLoadTask.getProgress() * 10000) / 100, speed, downLoadProgress);

    }

    @Override
    protected void prepareDownload() {
        LogUtils2.logDebug("DownLoadGameButtonView", "onStartDownLoad");

        // This switches to the progress face before any progress arrives. The tip and icon keep
        // their earlier values until a downloading or paused callback.
        buttonUi.showProgressBar();
    }

    @Override
    protected void onNetworkWarning(DownloadInfo downLoadTask) {
        // A network warning only writes a log line here.
        LogUtils2.logDebug("DownLoadGameButtonView", "refreshGUI");
    }

    @Override
    public void onClick(View v) {
        // This defers to the base onClick. The switch has no cases of its own.
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }
}
