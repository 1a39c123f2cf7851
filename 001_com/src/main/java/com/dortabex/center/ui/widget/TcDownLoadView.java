/*
 * A standalone download control for one game, drawn by TcDownLoadUIView1: it maps the inherited
 * download-state hooks onto that view's looks and sends its button taps to handleClick. initViews
 * clears the inherited autoManaged flag and looks up the UI view; updateViews installs the tap
 * listener and turns on setNeedRefreshDownloadInfo on each bind. For an
 * InstalledDownLoadGameEntity, the paused, downloading, finished, none and complete hooks show the
 * launch button. A click on a view with id item_layout opens TencentGameDetailActivity for the
 * entity's package name.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.dortabex.center.R;
import com.dortabex.center.bean.InstalledDownLoadGameEntity;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.ui.activity.TencentGameDetailActivity;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;

public class TcDownLoadView extends BaseDownLoadGameControlView {
    private TcDownLoadUIView1 downLoadUIView;

    public TcDownLoadView(Context context) {
        super(context);
    }

    public TcDownLoadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TcDownLoadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tencent_game_download_view;
    }

    @Override
    protected void initViews() {
        super.autoManaged=false;
        downLoadUIView = (TcDownLoadUIView1) findViewById(R.id.downLoadUIView);
    }

    @Override
    protected void updateViews() {
        // Each bind installs a new listener that replaces the previous one, so button taps reach
        // this view's handleClick.
        downLoadUIView.setOnButtonClickListener(new TcDownLoadUIView1.ButtonClickListener() {
            @Override
            public void onClick(View v) {
               TcDownLoadView.this.handleClick();
            }
        });
        super.setNeedRefreshDownloadInfo(true);
    }

	@Override
	public void refreshDownloadState() {
		super.refreshDownloadState();
	}
	
    @Override
    protected void onDownloadPaused() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadPause");
        // An installed entity shows the launch button even while paused. Other entities get the
        // paused look, whose label TcDownLoadUIView1 applies after its 100 ms delay.
        if (gameEntity instanceof InstalledDownLoadGameEntity){
            downLoadUIView.showLaunchButton();
        }else {
            downLoadUIView.showPausedState();
        }
    }

    @Override
    protected void onDownloadFinished(GameInfo gameInfo) {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadError");
        if (gameEntity instanceof InstalledDownLoadGameEntity){
            downLoadUIView.showLaunchButton();
        }else {
            downLoadUIView.showDownloadButton();
        }
    }

    @Override
    protected void onDownloading() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloading");
        if (gameEntity instanceof InstalledDownLoadGameEntity){
            downLoadUIView.showLaunchButton();
        }else {
            downLoadUIView.showDownloadIcon();
        }
    }

    @Override
    protected void onDownloadWaiting() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadWaiting");
        // Waiting skips the installed-entity check and clears any paused label still pending in
        // TcDownLoadUIView1.
        downLoadUIView.showWaitingState();
    }

    @Override
    protected void onDownloadNone() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadNone");
        if (gameEntity instanceof InstalledDownLoadGameEntity){
            downLoadUIView.showLaunchButton();
        }else {
            downLoadUIView.showDownloadButton();
        }
    }

    @Override
    protected void onDownloadComplete() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadFinish");
        if (gameEntity instanceof InstalledDownLoadGameEntity){
            downLoadUIView.showLaunchButton();
        }else {
            downLoadUIView.showInstallButton();
        }
    }

    @Override
    protected void onGameInstalled(GameInfo gameInfo) {
        LogUtils2.logDebug("DownLoadGameItemView", "onApkInstalled");
        if (PackageUtils.needsUpdate(getContext(), gameInfo.getPackname(), gameInfo.getVersioncode())) {
            downLoadUIView.showUpdateButton();
        } else {
            downLoadUIView.showLaunchButton();
        }
    }

    @Override
    protected void onNotDownloaded() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadDefault");
        // When isShow is true, only the detail button is left. Otherwise the download look is
        // shown and the entity's size string is passed to setSize.
        if (gameEntity.isShow()){
            downLoadUIView.showDetailButton();
        }else {
            downLoadUIView.showStatusButton();
            downLoadUIView.showDownloadButton();
            downLoadUIView.setSize(gameEntity.getSize());
        }
    }

    @Override
    protected void onDownloadStatusChanged(DownloadInfo downloadInfo, GameInfo gameInfo) {
        LogUtils2.logDebug("DownLoadGameItemView", "onRefreshProgress");
        if (downloadInfo != null && gameInfo != null){
            // Only the percentage shows in TcDownLoadUIView1, which labels the area with fixed
            // text. The percentage is Math.round(progress * 10000) / 100, so 0.4567 becomes 4567
            // and then 45 by integer division. Nothing is updated when either argument is null.
            downLoadUIView.updateProgress(formatSize(downloadInfo.getDownloadLength())+"/"+gameEntity.getSize(),Math.round(downloadInfo.getProgress()*10000)/100);
        }
    }

    @Override
    protected void prepareDownload() {
        LogUtils2.logDebug("DownLoadGameItemView", "onStartDownLoad");
        downLoadUIView.showProgressBar();
    }

    @Override
    protected void onNetworkWarning(DownloadInfo downloadInfo) {
        // Only logs; a network warning leaves the displayed state unchanged.
        LogUtils2.logDebug("DownLoadGameItemView", "refreshGUI");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A click on any other view gets only the base handling from super.onClick.
        if (v.getId() == R.id.item_layout){
            TencentGameDetailActivity.start(getContext(),gameEntity.getPackName());
        }
    }
}
