/*
 * Drives the download button on a game detail screen by building on DownLoadView. It supplies the
 * layout and widgets and implements the state hooks, each of which reveals one of four panes
 * through showOnly: progress, installed, start, or the download/update button. The download/update
 * pane has two looks. The plain download look fills its parent, and the update look has its own
 * background, a fixed size, its own text colour and its own icon. Clicks on any pane go through
 * onDownloadClick, which checks the repair flag before performDownloadAction.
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
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.ToastUtils;

public class GameDetailDownLoadView extends DownLoadView {

    private RectangleProgressBar1 progressBar;
    private TextView progressText;
    private TextView statusText;    // 状态信息
    private View downLayout;//下载进度
    private View installedLayout;    // 已安装布局
    private View startLayout;//开始
    private View updateLayout;//下载游戏
    private TextView downloadText,sizeText;//下载文字,游戏大小
    private ImageView iconView;



    public GameDetailDownLoadView(Context context) {
        this(context, null);
    }

    public GameDetailDownLoadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameDetailDownLoadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.game_detail_download_view;
    }


    @Override
    protected void onDownloadStarted() {
    }

    @Override
    protected void initWidgets() {
        progressBar = ViewFinder.findView(this, R.id.progress_bar);
        progressBar.setOnClickListener(this);
        progressText = ViewFinder.findView(this, R.id.progress_text);
        statusText = ViewFinder.findView(this, R.id.status_or_speed_text);
        downLayout = ViewFinder.findView(this,R.id.down_layout);
        installedLayout = ViewFinder.findView(this, R.id.installed_layout);
        installedLayout.setOnClickListener(this);
        startLayout = ViewFinder.findView(this, R.id.start_layout);
        startLayout.setOnClickListener(this);
        updateLayout = ViewFinder.findView(this,R.id.down_or_update_app_layout);
        downloadText = ViewFinder.findView(this, R.id.downLoad_text);
        updateLayout.setOnClickListener(this);
        sizeText = ViewFinder.findView(this,R.id.game_size_text);
        iconView = ViewFinder.findView(this,R.id.icon);
    }

    @Override
    protected void updateView(GameInfoList gameInfoList, DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            // Only state 3 changes the bar here, switching it to mode 2; other states leave the
            // bar's mode as it is.
            if (downloadInfo.getState() == 3) {
                progressBar.switchBar(2);
            }
        }

        // A size of whole digits before 'M', e.g. "512M", is formatted from 512. A value such as
        // "1.5M" or one in another unit is shown as given.
        try {
            sizeText.setText(formatSize(Long.valueOf(gameInfoList.getSize().split("M")[0])));
        } catch (NumberFormatException e) {
            sizeText.setText(gameInfoList.getSize());
        }
        updateButtonState(downloadInfo);
    }

    @Override
    protected void showWaitingState() {
        statusText.setText("暂停中");
        showOnly(downLayout);
    }

    @Override
    protected void showFailedState() {
        // Shows a toast, then the same plain download look as the idle state.
        Toast.makeText(getContext(),"下载出错了",Toast.LENGTH_SHORT).show();
        downloadText.setText("下载游戏");
        updateLayout.setBackgroundResource(R.mipmap.bg_block);
        setDownOrUpdateAppLayoutParams(1);
        downloadText.setTextColor(getContext().getResources().getColor(R.color.black));
        sizeText.setTextColor(getContext().getResources().getColor(R.color.black));
        iconView.setBackgroundResource(R.mipmap.download);
        showOnly(updateLayout);
    }

    @Override
    protected void showPausedState() {
        showOnly(downLayout);
    }

    @Override
    protected void showDownloadingState() {
        showOnly(downLayout);
    }

    @Override
    protected void showIdleState() {
        downloadText.setText("下载游戏");
        updateLayout.setBackgroundResource(R.mipmap.bg_block);
        setDownOrUpdateAppLayoutParams(1);
        downloadText.setTextColor(getContext().getResources().getColor(R.color.black));
        sizeText.setTextColor(getContext().getResources().getColor(R.color.black));
        iconView.setBackgroundResource(R.mipmap.download);
        showOnly(updateLayout);
    }

    @Override
    protected void showUninstalledState() {
        downloadText.setText("下载游戏");
        updateLayout.setBackgroundResource(R.mipmap.bg_block);
        setDownOrUpdateAppLayoutParams(1);
        downloadText.setTextColor(getContext().getResources().getColor(R.color.black));
        sizeText.setTextColor(getContext().getResources().getColor(R.color.black));
        iconView.setBackgroundResource(R.mipmap.download);
        showOnly(updateLayout);
    }

    @Override
    protected void showRepairMessage(String repairMessage) {

    }

    @Override
    protected void showRepairNotice(String repairNotice) {

    }

    @Override
    protected void onDownloadFinished(GameInfoList gameInfoList) {
        // 多个扩展包时只能更新下载
        if (gameInfoList.getExtend_pack().size() > 1) {
            downloadText.setText("下载游戏");
            updateLayout.setBackgroundResource(R.mipmap.bg_block);
            setDownOrUpdateAppLayoutParams(1);
            downloadText.setTextColor(getContext().getResources().getColor(R.color.black));
            sizeText.setTextColor(getContext().getResources().getColor(R.color.black));
            iconView.setBackgroundResource(R.mipmap.download);
            showOnly(updateLayout);
        } else { // 如果游戏资源都下载完成，就显示已安装状态
            showOnly(installedLayout);
        }
    }

    @Override
    protected void showInstallAction(GameInfoList gameInfoList, GameInfo gameInfo) {
        // 只有一个包时
        if (gameInfoList.getExtend_pack().size() == 1) {
            // 如果versionMatch为true,那么就表示支持更新游戏
            if (PackageUtils.isPackageVersionMatch(getContext(), gameInfo.getPackname(), gameInfo.getSignature(), gameInfo.getVersioncode())) {
                showOnly(updateLayout);
                updateLayout.setBackgroundResource(R.drawable.bg_app_update);
                setDownOrUpdateAppLayoutParams(0);
                downloadText.setTextColor(getContext().getResources().getColor(R.color.cl_while));
                sizeText.setTextColor(getContext().getResources().getColor(R.color.cl_while));
                downloadText.setText("更新游戏");
                iconView.setBackgroundResource(R.mipmap.download_while);
            } else {
                // Without a version match, isInstallRequired chooses between the start pane and
                // the plain download button.
                if (isInstallRequired(gameInfo)) {
                    showOnly(startLayout);
                } else {
                    downloadText.setText("下载游戏");
                    iconView.setBackgroundResource(R.mipmap.download);
                    updateLayout.setBackgroundResource(R.mipmap.bg_block);
                    setDownOrUpdateAppLayoutParams(1);
                    downloadText.setTextColor(getContext().getResources().getColor(R.color.black));
                    sizeText.setTextColor(getContext().getResources().getColor(R.color.black));
                    showOnly(updateLayout);
                }
            }
        } else { // 如果有拓展包的话, 显示下载按钮
            downloadText.setText("下载游戏");
            updateLayout.setBackgroundResource(R.mipmap.bg_block);
            setDownOrUpdateAppLayoutParams(1);
            downloadText.setTextColor(getContext().getResources().getColor(R.color.black));
            sizeText.setTextColor(getContext().getResources().getColor(R.color.black));
            iconView.setBackgroundResource(R.mipmap.download);
            showOnly(updateLayout);
        }
    }

    private void setDownOrUpdateAppLayoutParams(int state){
        // The cast needs updateLayout to sit in a RelativeLayout. Size is reset to MATCH_PARENT
        // first, so leaving the update look restores full size; any state other than 0 keeps
        // MATCH_PARENT.
        RelativeLayout.LayoutParams updateLayoutParams = ((RelativeLayout.LayoutParams)updateLayout.getLayoutParams());
        updateLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        updateLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        if(state == 0){
            updateLayoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.px784);
            updateLayoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.px102);
        }
        updateLayout.setLayoutParams(updateLayoutParams);
    }


    @Override
    protected void updateStateView(DownloadInfo downloadInfo, GameInfo gameInfo) {
        // Nothing changes unless both are present.
        if (downloadInfo != null && gameInfo != null) {
            //换算为整数百分比
            progressBar.setProgress(Math.round(downloadInfo.getProgress() * 10000.0f)/100);
            // Rounding to hundredths of a percent and then dividing as integers truncates, so a
            // progress of 0.4567 gives 4567 / 100 = 45.
            progressText.setText((Math.round(downloadInfo.getProgress() * 10000f)/100)+"%");
            String networkSpeed = Formatter.formatShortFileSize(getContext(), downloadInfo.getNetworkSpeed());
            // States 3 and 1 show fixed labels, and every other state shows the formatted network
            // speed per second.
            if (downloadInfo.getState()==3) {
                statusText.setText(R.string.btn_pause);
            } else if (downloadInfo.getState()==1) {
                statusText.setText(R.string.btn_waiting);
            }else{
                statusText.setText(networkSpeed + "/s");
            }
        }
    }

    @Override
    protected void onDownloadClick(View view, GameInfoList info, GameInfo gameInfo, DownloadInfo mDownloadInfo) {
        // Order matters here. A single pack with repairflag 1 only shows the error toast, and
        // repairflag 2 books the game instead. Only after those checks is the bar state synced and
        // performDownloadAction run.
        switch (view.getId()) {
            case R.id.down_or_update_app_layout:
            case R.id.installed_layout:
            case R.id.progress_bar:
            case R.id.start_layout:
                if (info.getExtend_pack().size() == 1 && info.getRepairflag() == 1) {
                    ToastUtils.showCustomToast(StringHelper.getStringRes(R.string.game_error));
                    return;
                }
                if (info.getRepairflag() == 2) {
                    bespeakGame(info.getGameid());
                    return;
                }
                // This reads the inherited downloadInfo field, not the mDownloadInfo argument.
                // States 2 and 6 set bar mode 2, state 3 sets mode 3, and other states leave the
                // bar as it is.
                if (downloadInfo != null) {
                    switch (downloadInfo.getState()) {
                        case 2:
                        case 6:
                            progressBar.switchBar(2);
                            break;
                        case 3:
                            progressBar.switchBar(3);
                            break;
                    }
                }
                performDownloadAction();
                break;

            default:
                break;
        }
    }

    @Override
    protected void resetStateView() {

    }

    /**
     * Each call hides the other three panes; passing a view that is not one of the four would
     * leave all four hidden.
     */
    private void showOnly(View view) {
        downLayout.setVisibility(GONE);
        installedLayout.setVisibility(GONE);
        startLayout.setVisibility(GONE);
        updateLayout.setVisibility(GONE);
        view.setVisibility(VISIBLE);
    }
}
