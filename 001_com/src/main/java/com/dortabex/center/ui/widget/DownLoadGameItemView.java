/*
 * A list row for one game. It fills its time, icon, name, sign and description from the inherited
 * gameEntity and maps download-state callbacks onto a DownLoadUIView. When gameEntity is an
 * InstalledDownLoadGameEntity, the paused, finished, downloading, none and complete callbacks show
 * the open button instead of a download state. Tapping the row opens a device-connect screen for
 * the game's numeric id, while the embedded button goes to the inherited handleClick.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.dortabex.center.R;
import com.dortabex.center.bean.InstalledDownLoadGameEntity;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;

/**
 * @Description: 下载游戏列表item
 */

public class DownLoadGameItemView extends BaseDownLoadGameControlView {
    /**
     * This is the whole-row click target. onClick matches it by R.id.item_layout.
     */
    private View itemLayout;
    // 时间
    private TextView timeText;
    // 游戏icon图标
    private ImageView iconView;
    // 游戏名称
    private TextView titleText;
    private TextView signText;
    // 游戏详情描述
    private TextView descText;
    private DownLoadUIView downLoadUi;

    public DownLoadGameItemView(Context context) {
        super(context);
    }

    public DownLoadGameItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DownLoadGameItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.download_game_item_view;
    }

    @Override
    protected void initViews() {
        itemLayout = findViewById(R.id.item_layout);
        // The row uses this view as its listener, so row taps reach the onClick below, after the
        // base onClick.
        itemLayout.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.time_textview);
        iconView = (ImageView) findViewById(R.id.iv_item_game);
        titleText = (TextView) findViewById(R.id.tv_item_game);
        signText = (TextView) findViewById(R.id.sign_list_textview);
        descText = (TextView) findViewById(R.id.desc_textview);
        downLoadUi = (DownLoadUIView) findViewById(R.id.downLoadUIView);

    }

    @Override
    protected void updateViews() {
        timeText.setText(gameEntity.getCreateTime());
        // The time text is always filled but shown only when isShow() is true. The same flag makes
        // onNotDownloaded show the detail button instead of download controls.
        timeText.setVisibility(gameEntity.isShow() ? VISIBLE : GONE);
        GlideUtils.loadRoundedImage(iconView, gameEntity.getIcon(), 30, R.mipmap.logo_dortabex);
        titleText.setText(gameEntity.getGameName());
        signText.setText(gameEntity.getSignStr());
        descText.setText(gameEntity.getSynopsis());
        // Each updateViews call replaces the listener, so a reused row always calls handleClick
        // for its current game.
        downLoadUi.setOnButtonClickListener(new DownLoadUIView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                handleClick();
            }
        });
    }

    @Override
    protected void onDownloadPaused() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadPause");
        if (gameEntity instanceof InstalledDownLoadGameEntity) {
            downLoadUi.showOpenButton();
        } else {
            downLoadUi.showPausedState();
        }
    }

    @Override
    protected void onDownloadFinished(GameInfo gameInfo) {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadError");
        if (gameEntity instanceof InstalledDownLoadGameEntity) {
            downLoadUi.showOpenButton();
        } else {
            downLoadUi.showDownloadButton();
        }
    }

    @Override
    protected void onDownloading() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloading");
        if (gameEntity instanceof InstalledDownLoadGameEntity) {
            downLoadUi.showOpenButton();
        } else {
            // For a plain entity, a running download shows the face from showDownloadReady. The
            // progress face is chosen in prepareDownload.
            downLoadUi.showDownloadReady();
        }
    }

    @Override
    protected void onDownloadWaiting() {
        // Waiting leaves the row as it is and only writes a log line.
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadWaiting");
    }

    @Override
    protected void onDownloadNone() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadNone");
        if (gameEntity instanceof InstalledDownLoadGameEntity) {
            downLoadUi.showOpenButton();
        } else {
            downLoadUi.showDownloadButton();
        }
    }

    @Override
    protected void onDownloadComplete() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadFinish");
        if (gameEntity instanceof InstalledDownLoadGameEntity) {
            downLoadUi.showOpenButton();
        } else {
            downLoadUi.showInstallButton();
        }
    }

    @Override
    protected void onGameInstalled(GameInfo gameInfo) {
        LogUtils2.logDebug("DownLoadGameItemView", "onApkInstalled");
        // The update button shows when PackageUtils.isPackageVersionMatch returns true for the
        // package, signature and version code. Otherwise the open button shows.
        if ((PackageUtils.isPackageVersionMatch(getContext(), gameInfo.getPackname(), gameInfo.getSignature(), gameInfo.getVersioncode()))) {
            downLoadUi.showUpdateButton();
        } else {
            downLoadUi.showOpenButton();

        }
    }

    @Override
    protected void onNotDownloaded() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadDefault");
        // Rows flagged isShow() get a detail button. Other rows get the status face with a
        // download button and the game's size text.
        if (gameEntity.isShow()) {
            downLoadUi.showDetailButton();
        } else {
            downLoadUi.showStatusButton();
            downLoadUi.showDownloadButton();
            downLoadUi.setSize(gameEntity.getSize());
        }
    }

    @Override
    protected void onDownloadStatusChanged(DownloadInfo downLoadTask, GameInfo gameInfo) {
        LogUtils2.logDebug("DownLoadGameItemView", "onRefreshProgress");

        // A null task or game returns early and leaves the last progress in place.
        if (downLoadTask == null || gameInfo == null) {
            return;
        }

        // The percent is the same whole number as in DownLoadGameButtonView. For example, progress
        // 0.999 becomes 9990, then 99.
        downLoadUi.updateProgress(formatSize(downLoadTask.getDownloadLength()) + "/" + gameEntity.getSize(),
                Math.round(downLoadTask.getProgress() * 10000) / 100);
    }

    @Override
    protected void prepareDownload() {
        LogUtils2.logDebug("DownLoadGameItemView", "onStartDownLoad");

        // Only visibility changes here. The values fill in with the next progress callback.
        downLoadUi.showProgressBar();
    }

    @Override
    protected void onNetworkWarning(DownloadInfo downLoadTask) {
        LogUtils2.logDebug("DownLoadGameItemView", "refreshGUI");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.item_layout:
                // The entity id is a string parsed as an int, so a non-numeric id throws
                // NumberFormatException on tap.
                FragmentLauncher.openDeviceConnect(getContext(), Integer.parseInt(gameEntity.getId()));
                break;
            default:
                break;
        }
    }
}
