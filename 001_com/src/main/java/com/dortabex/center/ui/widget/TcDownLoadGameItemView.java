/*
 * Shows one game row on top of BaseDownLoadGameControlView: time, icon, name, up to three feature
 * tags, a synopsis and a TcDownLoadUIView for download actions. It supplies the layout id, finds
 * the views in initViews, fills them from the inherited gameEntity in updateViews, and maps each
 * download-state hook to a look of the download view. For an InstalledDownLoadGameEntity, the
 * paused, finished, downloading, none and complete hooks show the launch button whatever the
 * download state. A tap on the row opens the game's detail page by package name, and a tap on the
 * download button goes to the inherited handleClick.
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
import com.dortabex.center.ui.activity.TencentGameDetailActivity;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;

import java.util.List;

public class TcDownLoadGameItemView extends BaseDownLoadGameControlView {

    private View itemLayout;
    private TextView timeText;
    private ImageView gameIcon;
    private TextView gameNameText;
    private TextView tagOne;
    private TextView tagTwo;
    private TextView tagThree;
    private TextView synopsisText;
    private TcDownLoadUIView downloadView;
    private TextView statusText;

    public TcDownLoadGameItemView(Context context) {
        super(context);
    }

    public TcDownLoadGameItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TcDownLoadGameItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        // Layout whose ids initViews looks up; each id used there must exist in it.
        return R.layout.tencent_game_download_game_item_view;
    }

    @Override
    protected void initViews() {
        itemLayout = findViewById(R.id.item_layout);
        // The row uses this view as its listener; onClick below handles the row after the base
        // class's onClick.
        itemLayout.setOnClickListener(this);
        timeText = findViewById(R.id.time_textview);
        gameIcon = findViewById(R.id.iv_item_game);
        gameNameText = findViewById(R.id.tv_item_game);
        synopsisText = findViewById(R.id.sign_list_textview);
        statusText = findViewById(R.id.status_textview);
        downloadView = findViewById(R.id.downLoadUIView);
        tagOne = findViewById(R.id.tag1);
        tagTwo = findViewById(R.id.tag2);
        tagThree = findViewById(R.id.tag3);
    }

    @Override
    protected void updateViews() {
        timeText.setText(gameEntity.getCreateTime());
        // The create time shows only when isShow is true, the same flag that makes onNotDownloaded
        // offer the detail button.
        timeText.setVisibility(gameEntity.isShow() ? VISIBLE : GONE);
        GlideUtils.loadRoundedImage(gameIcon,gameEntity.getIcon(),30,R.mipmap.logo_dortabex);
        gameNameText.setText(gameEntity.getGameName());
        // Tags fill the three slots in order and hide the unused ones: two tags show tag1 and tag2
        // and hide tag3, and tags past the third are not shown. A null list leaves all three slots
        // as they were.
        List<String> tags = gameEntity.getFeatureTags();
        if (tags!=null) {
            if (tags.size()>0) {
                tagOne.setText(""+tags.get(0));
                tagOne.setVisibility(VISIBLE);
            } else {
                tagOne.setVisibility(GONE);
            }
            if (tags.size()>1) {
                tagTwo.setText(""+tags.get(1));
                tagTwo.setVisibility(VISIBLE);
            } else {
                tagTwo.setVisibility(GONE);
            }
            if (tags.size()>2) {
                tagThree.setText(""+tags.get(2));
                tagThree.setVisibility(VISIBLE);
            } else {
                tagThree.setVisibility(GONE);
            }
        }
        OpenLightApp openLightApp = gameEntity.getOpenLightApp();
        if (openLightApp!=null) {
            // betaSubStatus 2 swaps the download view for the status text; any other value, or no
            // OpenLightApp at all, shows the download view and hides the text.
            if (openLightApp.getBetaSubStatus() == 2) {
                downloadView.setVisibility(GONE);
                statusText.setVisibility(View.VISIBLE);
            } else {
                downloadView.setVisibility(View.VISIBLE);
                statusText.setVisibility(GONE);
            }
        } else {
            downloadView.setVisibility(View.VISIBLE);
            statusText.setVisibility(GONE);
        }
        synopsisText.setText(gameEntity.getSynopsis());
        // Set again on every update; the download button's clicks go to the inherited handleClick.
        downloadView.setOnButtonClickListener(new TcDownLoadUIView.ButtonClickListener() {
            @Override
            public void onClick(View view) {
                TcDownLoadGameItemView.this.handleClick();
            }
        });
    }

    @Override
    protected void onDownloadPaused() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadPause");
        if (gameEntity instanceof InstalledDownLoadGameEntity) {
            downloadView.showLaunchButton();
        } else {
            downloadView.showPausedState();
        }
    }

    @Override
    protected void onDownloadFinished(GameInfo gameInfo) {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadError");
        if (gameEntity instanceof InstalledDownLoadGameEntity) {
            downloadView.showLaunchButton();
        } else {
            downloadView.showDownloadButton();
        }
    }

    @Override
    protected void onDownloading() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloading");
        if (gameEntity instanceof InstalledDownLoadGameEntity) {
            downloadView.showLaunchButton();
        } else {
            downloadView.showDownloadIcon();
        }
    }

    @Override
    protected void onDownloadWaiting() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadWaiting");
        downloadView.showWaitingState();
    }

    @Override
    protected void onDownloadNone() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadNone");
        if (gameEntity instanceof InstalledDownLoadGameEntity) {
            downloadView.showLaunchButton();
        } else {
            downloadView.showDownloadButton();
        }
    }

    @Override
    protected void onDownloadComplete() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadFinish");
        if (gameEntity instanceof InstalledDownLoadGameEntity) {
            downloadView.showLaunchButton();
        } else {
            downloadView.showInstallButton();
        }
    }

    @Override
    protected void onGameInstalled(GameInfo gameInfo) {
        LogUtils2.logDebug("DownLoadGameItemView", "onApkInstalled");
        // An installed package that PackageUtils.needsUpdate reports as older than the game's
        // version code gets the update button; otherwise it gets the launch button.
        if (PackageUtils.needsUpdate(getContext(), gameInfo.getPackname(), gameInfo.getVersioncode())) {
            downloadView.showUpdateButton();
        } else {
            downloadView.showLaunchButton();
        }
    }

    @Override
    protected void onNotDownloaded() {
        LogUtils2.logDebug("DownLoadGameItemView", "onDownloadDefault");
        // isShow true offers the detail button; otherwise the status and download buttons show,
        // along with the game's size.
        if (gameEntity.isShow()) {
            downloadView.showDetailButton();
        } else {
            downloadView.showStatusButton();
            downloadView.showDownloadButton();
            downloadView.setSize(gameEntity.getSize());
        }
    }

    @Override
    protected void onDownloadStatusChanged(DownloadInfo downloadInfo, GameInfo gameInfo) {
        LogUtils2.logDebug("DownLoadGameItemView", "onRefreshProgress");
        // The progress view changes only when both the download info and the game info are
        // present.
        if (downloadInfo != null && gameInfo != null) {
            // The percent is rounded to hundredths and then cut to a whole number by int division:
            // progress 0.12345 gives 1234.5, which rounds to 1235, and 1235 / 100 = 12; progress
            // 1.0 gives 100.
            downloadView.updateProgress(formatSize(downloadInfo.getDownloadLength())+"/"+gameEntity.getSize(),
                    Math.round(downloadInfo.getProgress() * 10000.0f) / 100);
        }
    }

    @Override
    protected void prepareDownload() {
        LogUtils2.logDebug("DownLoadGameItemView", "onStartDownLoad");
        downloadView.showProgressBar();
    }

    @Override
    protected void onNetworkWarning(DownloadInfo downloadInfo) {
        // Only logs; this hook changes no view.
        LogUtils2.logDebug("DownLoadGameItemView", "refreshGUI");
    }

    @Override
    public void onClick(View v) {
        // Calls the base class first, so its click handling runs before the row check.
        super.onClick(v);
        // Only the row layout opens the detail page; other views this listener is set on are left
        // to the base class.
        if (v.getId() == R.id.item_layout) {
            // 详情页
            TencentGameDetailActivity.start(getContext(), gameEntity.getPackName());
        }
    }
}
