/*
 * Binds one game entry in a list row: updateViews copies the entity's time, icon, name, up to
 * three feature tags, synopsis, beta status and selection state into the child views found by
 * initViews. The download-state hooks move the embedded TcDownLoadUIView between its launch,
 * install, download, update, progress, paused and waiting looks. For an
 * InstalledDownLoadGameEntity, the paused, downloading, finished, none and complete hooks show the
 * launch button whatever the download state is. Taps on the TcDownLoadUIView buttons go to
 * handleClick. A tap on the row re-applies the selection icon and forwards the tap to an optional
 * select listener.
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
import com.dortabex.center.bean.OpenLightApp;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;

import java.util.List;

public class TcDownLoadGameItemView1 extends BaseDownLoadGameControlView {

    private View itemLayout;
    private TextView timeTextView;
    private ImageView gameIcon;
    private TextView gameNameTextView;
    private TcDownLoadUIView downloadUIView;
    private TextView synopsisTextView, statusTextView;
    private TextView tag1TextView;
    private TextView tag2TextView;
    private TextView tag3TextView;
    private ImageView selectImage;
    /**
     * Optional callback that gets selectImage when the row is clicked in selection state 1 or 2.
     * When it is null, a row click only reaches super.onClick.
     */
    private OnClickListener selectImageClickListener;


    public TcDownLoadGameItemView1(Context context) {
        super(context);
    }


    public TcDownLoadGameItemView1(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TcDownLoadGameItemView1(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tencent_game_download_game_item_view1;
    }

    @Override
    protected void initViews() {
        itemLayout = findViewById(R.id.item_layout);
        // Registering this view as the row's click listener sends taps to onClick below, which
        // passes them to super.onClick before it handles selection.
        itemLayout.setOnClickListener(this);
        timeTextView = (TextView) findViewById(R.id.time_textview);
        gameIcon = (ImageView) findViewById(R.id.iv_item_game);
        gameNameTextView = (TextView) findViewById(R.id.tv_item_game);
        synopsisTextView = (TextView) findViewById(R.id.sign_list_textview);
        statusTextView = (TextView) findViewById(R.id.status_textview);
        downloadUIView = (TcDownLoadUIView) findViewById(R.id.downLoadUIView);
        tag1TextView = (TextView) findViewById(R.id.tag1);
        tag2TextView = (TextView) findViewById(R.id.tag2);
        tag3TextView = (TextView) findViewById(R.id.tag3);
        selectImage = (ImageView) findViewById(R.id.selectImage);
    }

    @Override
    protected void updateViews() {

        timeTextView.setText(gameEntity.getCreateTime());
        // isShow is also read in onNotDownloaded, where it chooses between the detail button and
        // the download button.
        timeTextView.setVisibility(gameEntity.isShow() ? VISIBLE : GONE);
        GlideUtils.loadRoundedImage(gameIcon, gameEntity.getIcon(), 30, R.mipmap.logo_dortabex);
        gameNameTextView.setText(gameEntity.getGameName());
        List<String> tag = gameEntity.getFeatureTags();
        // A null tag list leaves all three tag views as an earlier bind set them. Otherwise at
        // most the first three entries are shown and the tag views beyond the list's size are
        // hidden; two tags, for example, show tag1 and tag2 and hide tag3.
        if (tag != null) {
            if (tag.size() > 0) {
                tag1TextView.setText(tag.get(0) + "");
                tag1TextView.setVisibility(VISIBLE);
            } else
                tag1TextView.setVisibility(GONE);

            if (tag.size() > 1) {
                tag2TextView.setText(tag.get(1) + "");
                tag2TextView.setVisibility(VISIBLE);
            } else
                tag2TextView.setVisibility(GONE);

            if (tag.size() > 2) {
                tag3TextView.setText(tag.get(2) + "");
                tag3TextView.setVisibility(VISIBLE);
            } else {
                tag3TextView.setVisibility(GONE);
            }
        }

        OpenLightApp lightApp = gameEntity.getOpenLightApp();
        // Only a betaSubStatus of exactly 2 replaces the download control with the status text. A
        // null OpenLightApp or any other status shows the download control.
        if (lightApp != null) {
            if (lightApp.getBetaSubStatus() == 2) {
                downloadUIView.setVisibility(GONE);
                statusTextView.setVisibility(VISIBLE);
            } else {
                downloadUIView.setVisibility(VISIBLE);
                statusTextView.setVisibility(GONE);
            }
        } else {
            downloadUIView.setVisibility(VISIBLE);
            statusTextView.setVisibility(GONE);
        }


        synopsisTextView.setText(gameEntity.getSynopsis());
        // A new listener is installed on each bind and replaces the previous one, so taps on the
        // download control reach this view's handleClick.
        downloadUIView.setOnButtonClickListener(new TcDownLoadUIView.ButtonClickListener() {
            @Override
            public void onClick(View v) {
                TcDownLoadGameItemView1.this.handleClick();
            }
        });

        // 0: no selection, 1: unselected, 2: selected
        int selectState = gameEntity.getSelectStatus();
        // Values other than 0, 1 and 2 match no branch, so selectImage keeps whatever visibility
        // and background it had before.
        if (selectState == 0) {
            selectImage.setVisibility(View.GONE);
        } else if (selectState == 1) {
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setBackgroundResource(R.mipmap.gou_unselected);
        } else if (selectState == 2) {
            selectImage.setVisibility(View.VISIBLE);
            selectImage.setBackgroundResource(R.mipmap.gou);
        }
    }

    @Override
    protected void onDownloadPaused() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadPause");
        // An installed entity still shows the launch button while paused; only other entities get
        // the paused progress look.
        if (gameEntity instanceof InstalledDownLoadGameEntity) {
            downloadUIView.showLaunchButton();
        } else {
            downloadUIView.showPausedState();
        }
    }

    @Override
    protected void onDownloadFinished(GameInfo gameInfo) {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadError");
        if (gameEntity instanceof InstalledDownLoadGameEntity) {
            downloadUIView.showLaunchButton();
        } else {
            downloadUIView.showDownloadButton();
        }
    }

    @Override
    protected void onDownloading() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloading");
        if (gameEntity instanceof InstalledDownLoadGameEntity) {
            downloadUIView.showLaunchButton();
        } else {
            downloadUIView.showDownloadIcon();
        }
    }

    @Override
    protected void onDownloadWaiting() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadWaiting");
        // Unlike the other state hooks, waiting does not check for InstalledDownLoadGameEntity, so
        // installed entries also show the waiting state.
        downloadUIView.showWaitingState();
    }

    @Override
    protected void onDownloadNone() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadNone");
        if (gameEntity instanceof InstalledDownLoadGameEntity) {
            downloadUIView.showLaunchButton();
        } else {
            downloadUIView.showDownloadButton();
        }
    }

    @Override
    protected void onDownloadComplete() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadFinish");
        if (gameEntity instanceof InstalledDownLoadGameEntity) {
            downloadUIView.showLaunchButton();
        } else {
            downloadUIView.showInstallButton();
        }
    }

    @Override
    protected void onGameInstalled(GameInfo gameInfo) {
        LogUtils2.logDebug("DownLoadGameItemView", "onApkInstalled");
        // PackageUtils.needsUpdate is given gameInfo's package name and version code, and its
        // answer chooses between the update button and the launch button.
        if (PackageUtils.needsUpdate(getContext(), gameInfo.getPackname(), gameInfo.getVersioncode())) {
            downloadUIView.showUpdateButton();
        } else {
            downloadUIView.showLaunchButton();
        }
    }

    @Override
    protected void onNotDownloaded() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadDefault");
        // When isShow is true, only the detail button is shown. Otherwise the status button gets
        // the download look and the entity's size string fills the size label.
        if (gameEntity.isShow()) {
            downloadUIView.showDetailButton();
        } else {
            downloadUIView.showStatusButton();
            downloadUIView.showDownloadButton();
            downloadUIView.setSize(gameEntity.getSize());
        }
    }

    @Override
    protected void onDownloadStatusChanged(DownloadInfo downloadInfo, GameInfo gameInfo) {
        LogUtils2.logDebug("DownLoadGameItemView", "onRefreshProgress");
        if (downloadInfo != null && gameInfo != null) {
            // The label is the downloaded length passed through formatSize, then a slash, then the
            // entity's size string. The percentage comes from Math.round(progress * 10000), which
            // counts hundredths of a percent, followed by integer division by 100, which truncates
            // to a whole percent: 0.4567 gives 4567 and then 45. Nothing is updated when either
            // argument is null.
            downloadUIView.updateProgress(formatSize(downloadInfo.getDownloadLength()) + "/" + gameEntity.getSize(), Math.round(downloadInfo.getProgress() * 10000) / 100);
        }
    }

    @Override
    protected void prepareDownload() {
        LogUtils2.logDebug("DownLoadGameItemView", "onStartDownLoad");
        downloadUIView.showProgressBar();
    }

    @Override
    protected void onNetworkWarning(DownloadInfo downloadInfo) {
        // Only logs; a network warning does not change what is displayed.
        LogUtils2.logDebug("DownLoadGameItemView", "refreshGUI");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A row click does not change selectStatus itself. For state 1 or 2 it re-applies the
        // matching icon and hands selectImage to the listener; state 0 adds nothing beyond
        // super.onClick.
        if (v.getId() == R.id.item_layout) {

            int selectState = gameEntity.getSelectStatus();
            if (selectState == 1) {
                selectImage.setVisibility(View.VISIBLE);
                selectImage.setBackgroundResource(R.mipmap.gou_unselected);
                if (selectImageClickListener != null)
                    selectImageClickListener.onClick(selectImage);
            } else if (selectState == 2) {
                selectImage.setVisibility(View.VISIBLE);
                selectImage.setBackgroundResource(R.mipmap.gou);
                if (selectImageClickListener != null)
                    selectImageClickListener.onClick(selectImage);
            }
        }
    }

    public void setOnSelectImageClickListener(OnClickListener listener) {
        this.selectImageClickListener = listener;
    }
}
