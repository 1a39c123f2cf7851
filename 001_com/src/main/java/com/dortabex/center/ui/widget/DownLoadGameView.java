/*
 * Drives a game's download button on a detail screen. Each download or install state reported by
 * BaseDownLoadGameControlView is turned into one visible area out of four: the download/update
 * block, the progress row, the installed row and the start row. The state callbacks pick the area
 * through showOnly. When they show the download/update block, they also set its label, text
 * colors, icon, background and size together. onDownloadStatusChanged and onNetworkWarning fill in
 * the progress bar, percentage and status text from a DownloadInfo. Clicks on any of the four
 * interactive areas first change the bar's look according to the inherited downloadInfo's state,
 * then hand off to the inherited handleClick.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.dortabex.center.R;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.utils.PackageUtils;

public class DownLoadGameView extends BaseDownLoadGameControlView {
    private ImageView iconImage;
    private TextView downloadText;
    private TextView gameSizeText;
    private View startLayout;
    private View downLayout;
    private View installedLayout;
    private View downOrUpdateAppLayout;
    private RectangleProgressBar1 progressBar;
    private TextView progressText;
    private TextView statusText;

    public DownLoadGameView(Context context) {
        super(context);
    }

    public DownLoadGameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DownLoadGameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_detail_download_view;
    }

    @Override
    protected void initViews() {
        // The state callbacks use these fields without null checks, so they must all be found
        // before any callback runs. Each area given this view as its click listener here goes to
        // the same branch of onClick.
        progressBar = ViewFinder.findView(this, R.id.progress_bar);
        progressBar.setOnClickListener(this);
        progressText = ViewFinder.findView(this, R.id.progress_text);
        statusText = ViewFinder.findView(this, R.id.status_or_speed_text);
        downLayout = ViewFinder.findView(this, R.id.down_layout);
        installedLayout = ViewFinder.findView(this, R.id.installed_layout);
        installedLayout.setOnClickListener(this);
        startLayout = ViewFinder.findView(this, R.id.start_layout);
        startLayout.setOnClickListener(this);
        downOrUpdateAppLayout = ViewFinder.findView(this, R.id.down_or_update_app_layout);
        downloadText = ViewFinder.findView(this, R.id.downLoad_text);
        downOrUpdateAppLayout.setOnClickListener(this);
        gameSizeText = ViewFinder.findView(this, R.id.game_size_text);
        iconImage = ViewFinder.findView(this, R.id.icon);
    }

    @Override
    protected void updateViews() {

    }

    @Override
    protected void prepareDownload() {

    }

    /**
     * A paused task keeps the progress row visible, so the bar and percentage stay on screen with
     * the paused status text.
     */
    @Override
    protected void onDownloadPaused() {
        statusText.setText("暂停中");
        showOnly(downLayout);
    }

    /**
     * Ends by resetting the download/update block to exactly the same look that onDownloadNone and
     * onNotDownloaded give it.
     */
    @Override
    protected void onDownloadFinished(GameInfo gameInfo) {
        Toast.makeText(getContext(), "下载出错了", Toast.LENGTH_SHORT).show();
        downloadText.setText("下载游戏");
        downOrUpdateAppLayout.setBackgroundResource(R.mipmap.bg_block);
        // Mode 1 makes the block fill its parent again, undoing the fixed size that the update
        // style sets.
        setDownOrUpdateAppLayoutParams(1);
        downloadText.setTextColor(getContext().getResources().getColor(R.color.black));
        gameSizeText.setTextColor(getContext().getResources().getColor(R.color.black));
        iconImage.setBackgroundResource(R.mipmap.download);
        showOnly(downOrUpdateAppLayout);
    }

    /**
     * The downloading and waiting states share the progress row; its numbers and status text are
     * filled separately by onDownloadStatusChanged.
     */
    @Override
    protected void onDownloading() {
        showOnly(downLayout);
    }

    @Override
    protected void onDownloadWaiting() {
        showOnly(downLayout);
    }

    @Override
    protected void onDownloadNone() {
        downloadText.setText("下载游戏");
        downOrUpdateAppLayout.setBackgroundResource(R.mipmap.bg_block);
        setDownOrUpdateAppLayoutParams(1);
        downloadText.setTextColor(getContext().getResources().getColor(R.color.black));
        gameSizeText.setTextColor(getContext().getResources().getColor(R.color.black));
        iconImage.setBackgroundResource(R.mipmap.download);
        showOnly(downOrUpdateAppLayout);
    }

    /**
     * A completed download switches to the installed row, hiding the progress row.
     */
    @Override
    protected void onDownloadComplete() {
        showOnly(installedLayout);
    }

    /**
     * There are three outcomes, checked in order. If the version check in PackageUtils passes, the
     * block gets the update label, white text and icon, and the fixed size (mode 0). Otherwise, if
     * isDownloadable holds, only the start row is shown. In every other case the block is reset to
     * the download style that fills its parent.
     */
    @Override
    protected void onGameInstalled(GameInfo gameInfo) {
        if (PackageUtils.isPackageVersionMatch(getContext(), gameInfo.getPackname(), gameInfo.getSignature(), gameInfo.getVersioncode())) {
            showOnly(downOrUpdateAppLayout);
            downOrUpdateAppLayout.setBackgroundResource(R.drawable.bg_app_update);
            setDownOrUpdateAppLayoutParams(0);
            downloadText.setTextColor(getContext().getResources().getColor(R.color.cl_while));
            gameSizeText.setTextColor(getContext().getResources().getColor(R.color.cl_while));
            downloadText.setText("更新游戏");
            iconImage.setBackgroundResource(R.mipmap.download_while);
        } else if (isDownloadable(gameInfo)) {
            showOnly(startLayout);
        } else {
            downloadText.setText("下载游戏");
            iconImage.setBackgroundResource(R.mipmap.download);
            downOrUpdateAppLayout.setBackgroundResource(R.mipmap.bg_block);
            setDownOrUpdateAppLayoutParams(1);
            downloadText.setTextColor(getContext().getResources().getColor(R.color.black));
            gameSizeText.setTextColor(getContext().getResources().getColor(R.color.black));
            showOnly(downOrUpdateAppLayout);
        }
    }

    @Override
    protected void onNotDownloaded() {
        downloadText.setText("下载游戏");
        downOrUpdateAppLayout.setBackgroundResource(R.mipmap.bg_block);
        setDownOrUpdateAppLayoutParams(1);
        downloadText.setTextColor(getContext().getResources().getColor(R.color.black));
        gameSizeText.setTextColor(getContext().getResources().getColor(R.color.black));
        iconImage.setBackgroundResource(R.mipmap.download);
        showOnly(downOrUpdateAppLayout);
    }

    @Override
    protected void onDownloadStatusChanged(DownloadInfo downloadInfo, GameInfo gameInfo) {
        // Both arguments must be non-null, or nothing on screen changes. gameInfo is only checked
        // here and not read afterwards.
        if (downloadInfo != null && gameInfo != null) {
            // Multiplying by 10000, rounding and then integer-dividing by 100 gives a whole
            // percent with the fraction dropped. For example, 0.4567 gives 4567 and then 45, while
            // 0.99996 rounds to 10000 and gives 100.
            progressBar.setProgress(Math.round(downloadInfo.getProgress() * 10000) / 100);
            progressText.setText(Math.round(downloadInfo.getProgress() * 10000) / 100 + "%");
            Context context = getContext();
            // The speed is formatted on every call, even when the status text ends up showing a
            // state label instead.
            String speed = Formatter.formatShortFileSize(context, downloadInfo.getNetworkSpeed());
            // 3: paused, 1: waiting
            if (downloadInfo.getState() == 3) {
                statusText.setText(R.string.btn_pause);
            } else if (downloadInfo.getState() == 1) {
                statusText.setText(R.string.btn_waiting);
            } else {
                // Every state other than the two labelled above shows the formatted speed with a
                // per-second suffix.
                statusText.setText(speed + "/s");
            }
        }
    }

    @Override
    protected void onNetworkWarning(DownloadInfo downloadInfo) {
        // Only a task in state 3 changes the bar's look here; a null downloadInfo skips this step.
        if (downloadInfo != null && downloadInfo.getState() == 3) {
            progressBar.switchBar(2);
        }
        // gameEntity must be non-null. The size text is refreshed on every warning, whether or not
        // downloadInfo is null.
        gameSizeText.setText(gameEntity.getSize());
        // updateByDownloadInfo receives downloadInfo even when it is null.
        updateByDownloadInfo(downloadInfo);
    }

    /**
     * Hides all four areas and then shows the given view, so only one area is visible afterwards.
     * Every caller here passes one of the four; any other view would leave all four hidden.
     */
    private void showOnly(View view) {
        downLayout.setVisibility(GONE);
        installedLayout.setVisibility(GONE);
        startLayout.setVisibility(GONE);
        downOrUpdateAppLayout.setVisibility(GONE);
        view.setVisibility(VISIBLE);
    }

    // mode 0 gives the update button its fixed size; any other mode fills the parent
    private void setDownOrUpdateAppLayoutParams(int mode) {
        // The cast requires the block's parent to be a RelativeLayout; any other parent would
        // throw a ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downOrUpdateAppLayout.getLayoutParams();
        // Resetting both sizes to MATCH_PARENT first means that leaving mode 0 restores the
        // filling size rather than keeping the fixed one.
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        if (mode == 0) {
            layoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.px784);
            layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.px102);
        }
        // Setting the params again applies the changed sizes and triggers a new layout pass.
        downOrUpdateAppLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        // The base class handles every click first, whatever the view's id.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.installed_layout:
            case R.id.progress_bar:
            case R.id.start_layout:
            case R.id.down_or_update_app_layout:
                if (downloadInfo != null) {
                    // States 2 and 6 switch the bar to look 2, state 3 switches it to look 3, and
                    // any other state leaves it as it is. A null downloadInfo skips straight to
                    // handleClick.
                    switch (downloadInfo.getState()) {
                        case 2:
                            progressBar.switchBar(2);
                            break;
                        case 6:
                            progressBar.switchBar(2);
                            break;
                        case 3:
                            progressBar.switchBar(3);
                            break;
                    }
                }
                // handleClick runs for all four ids, always after any change to the bar.
                handleClick();
                break;
        }
    }
}
