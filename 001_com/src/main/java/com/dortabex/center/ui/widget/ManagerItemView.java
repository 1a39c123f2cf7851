/*
 * Shows one entry in the download manager list: icon, title, progress, size, speed and an action
 * button whose icon and effect follow the task's state. bindData attaches the view to a
 * DownloadInfo, looks up its game in DownloadedGameCache and registers a single listener keyed by
 * taskId. It first unregisters from any previously bound task, so a reused view follows only one
 * download. Listener callbacks and window attach redraw the row through updateState and
 * updateProgress. The action button starts, pauses, resumes or installs depending on the state,
 * and delete removes the task and its cache entry before the adapter refreshes.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.dortabex.center.R;
import com.dortabex.center.business.manager.DownloadedGameCache;
import com.dortabex.center.business.manager.PackageTaskRemover;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.adapter.DownloadAdapter;
import com.dortabex.center.ui.widget.dialog.CommonDialog;
import com.dortabex.center.ui.widget.dialog.DialogCallback;
import com.dortabex.center.utils.AppHelper;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.ToastUtils;

public class ManagerItemView extends LinearLayout implements View.OnClickListener {

    private TextView progressText;
    private TextView sizeText;
    private TextView speedText;
    private TextView titleText;
    private TextView tipText;
    /**
     * The shared DownloadManager instance, assigned in initViews and used for the add, pause and
     * remove calls.
     */
    public DownloadManager downloadManager;
    private TextView progressTipText;
    private DownloadInfo downloadInfo;
    private GameInfo gameInfo;
    private ImageView gameIcon;
    private ImageView downIcon;
    private ProgressBar progressBar;
    /**
     * One listener per view, built once in the constructor and reused across binds; it is
     * registered on whichever DownloadInfo is currently bound.
     */
    private com.lzy.okhttpserver.listener.DownloadListener downloadListener;
    /**
     * Set only in bindData, and startTask returns early while it is empty, so no task can be added
     * before the first bind.
     */
    private String taskKey;
    private CommonDialog deleteDialog;

    private CircleProgressBar circleProgress;
    /**
     * The adapter that is refreshed after a removal callback or a confirmed delete; set in
     * bindData.
     */
    private DownloadAdapter refreshCallback;
    /**
     * The key under which the listener is registered with DownloadInfo and DownloadManager. It is
     * taken from this view's hashCode, so the view can later remove the listener it added.
     */
    private int taskId;
    private View lineView;

    public ManagerItemView(Context context) {
        this(context, null, 0);
    }

    public ManagerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ManagerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        // Both run before any bind, so taskId and downloadListener exist when bindData first calls
        // addListener.
        initTaskId();
        createListener();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_manager_view, this);

        downIcon = (ImageView) ViewFinder.findViewWithClick(this, R.id.iv_manager_down, this);
        titleText = (TextView) ViewFinder.findView(this, R.id.tv_manager_game_title);
        ViewFinder.findViewWithClick(this, R.id.iv_manager_delete, this);
        progressText = (TextView) ViewFinder.findView(this, R.id.tv_manager_progress);
        sizeText = (TextView) ViewFinder.findView(this, R.id.tv_manager_size);
        gameIcon = (ImageView) ViewFinder.findView(this, R.id.iv_manager_game);
        progressTipText = (TextView) ViewFinder.findView(this, R.id.tv_manager_progress_tip);
        tipText = (TextView) ViewFinder.findView(this, R.id.tv_manager_tip);
        progressBar = (ProgressBar) ViewFinder.findView(this, R.id.pb_downloading);
        circleProgress = (CircleProgressBar) ViewFinder.findView(this, R.id.cp_down);
        speedText = (TextView) ViewFinder.findView(this, R.id.tv_down_speed);
        lineView = (View) ViewFinder.findView(this, R.id.line11);
        downloadManager = DownloadManager.getInstance();
    }

    private void initTaskId() {
        taskId = hashCode();
    }

    public void bindData(final DownloadInfo data, DownloadAdapter downloadCallback) {
        // A null task leaves the view and its current subscription unchanged.
        if (data == null) return;
        // Must run before the field is overwritten, because removeListener reads
        // this.downloadInfo; otherwise the old task would keep calling into this view.
        removeListener();
        this.refreshCallback = downloadCallback;
        this.downloadInfo = data;
        taskKey = data.getTaskKey();
        // The task key is used as the game id for the cache lookup. A miss leaves gameInfo null,
        // and updateGameInfo then keeps the previous title and icon.
        gameInfo = DownloadedGameCache.getInstance().findGameById(data.getTaskKey());
        updateGameInfo();
        addListener();
        // Because updateProgress runs after updateState here, its color_9f9f9f or color_b22c2d
        // ring colours replace those updateState chose, except in state 4, where it sets none.
        // Listener callbacks run only updateState; in states 2, 3 and 6 that method sets its own
        // colours after calling updateProgress, so its colours stay.
        updateState(data);
        updateProgress();
    }

    private void createListener() {
        // Every state callback here ends in updateState. The one carrying a message also shows it
        // as a toast, and onRemove asks the adapter to refresh instead.
        downloadListener = new com.lzy.okhttpserver.listener.DownloadListener() {
            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                ManagerItemView.this.updateState(downloadInfo);
            }

            @Override
            public void onFinish(DownloadInfo downloadInfo) {
                ManagerItemView.this.updateState(downloadInfo);
            }

            @Override
            public void onAdd(DownloadInfo downloadInfo) {
                ManagerItemView.this.updateState(downloadInfo);
            }

            @Override
            public void onError(DownloadInfo downloadInfo, String s, int i, Exception e) {
                if (!TextUtils.isEmpty(s)) {
                    ToastUtils.showReplacingToast(s);
                }
                ManagerItemView.this.updateState(downloadInfo);
            }

            @Override
            public void onRemove(DownloadInfo downloadInfo) {
                refreshCallback.refresh();
            }
        };
    }

    private void removeListener() {
        // Removes only the listener registered under this view's taskId, leaving any other
        // listeners on the same task.
        if (downloadInfo != null) downloadInfo.removeDownloadListener(taskId);
    }

    private void addListener() {
        if (downloadInfo != null) {
            downloadInfo.addDownloadListener(taskId, downloadListener);
        }
    }

    private void updateGameInfo() {
        if (gameInfo == null) return;
        if (TextUtils.isEmpty(gameInfo.getVersionname())) {
            titleText.setText(gameInfo.getGamename());
        } else {
            titleText.setText(gameInfo.getGamename());
        }
        GlideUtils.loadRoundedImage(gameIcon, gameInfo.getIconpath(), 30, R.mipmap.logo_dortabex);
    }

    private void updateState(DownloadInfo downloadInfo) {
        // Calls for any task other than the bound one are ignored.
        if (!this.downloadInfo.equals(downloadInfo)) return;

        // These resets come first because state 4 changes the tip colour and the bar, and a reused
        // row in another state must not keep those changes.
        progressTipText.setText(R.string.tv_finish_tip);
        progressTipText.setTextColor(getResources().getColor(R.color.cl_decs));
        progressBar.setVisibility(VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        switch (downloadInfo.getState()) {
            // State 1, which the click handler labels as waiting, centres the themed download icon
            // and sets the ring to color_038AFD without refreshing the numbers.
            case 1:
                TypedValue typedValue1 = new TypedValue();
                getContext().getTheme().resolveAttribute(R.attr.icDown, typedValue1, true);
                downIcon.setImageResource(typedValue1.resourceId);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params1.addRule(RelativeLayout.CENTER_IN_PARENT);
                downIcon.setLayoutParams(params1);
                tipText.setText(R.string.tv_down_waiting);
                circleProgress.setProgressStartColor(getResources().getColor(R.color.color_038AFD));
                circleProgress.setProgressEndColor(getResources().getColor(R.color.color_038AFD));
                break;
            // State 4, labelled finished, shows the install tip in the theme colour and the themed
            // install icon, hides the linear bar and forces 100% whatever the stored progress.
            case 4:
                tipText.setText(R.string.tv_down_finish);
                progressTipText.setText(R.string.tv_install_tip);
                TypedValue typedValue4 = new TypedValue();
                getContext().getTheme().resolveAttribute(R.attr.themeColor, typedValue4, true);
                progressTipText.setTextColor(getResources().getColor(typedValue4.resourceId));
                TypedValue typedValue5 = new TypedValue();
                getContext().getTheme().resolveAttribute(R.attr.icInstall, typedValue5, true);
                downIcon.setImageResource(typedValue5.resourceId);
                progressBar.setVisibility(INVISIBLE);
                progressText.setText("100%");
                break;
            // State 3, labelled stopped, shows the pause icon and refreshes the numbers before
            // setting the ring to color_ff0025, so that colour replaces the grey set by
            // updateProgress.
            case 3:
                TypedValue typedValue2 = new TypedValue();
                getContext().getTheme().resolveAttribute(R.attr.icPause, typedValue2, true);
                downIcon.setImageResource(R.mipmap.down_pause_white);
                tipText.setText(R.string.tv_down_pause);
                updateProgress();
                circleProgress.setProgressStartColor(getResources().getColor(R.color.color_ff0025));
                circleProgress.setProgressEndColor(getResources().getColor(R.color.color_ff0025));
                break;
            // State 5 shows the same icon and ring colour as state 3 but with the tv_down_error
            // tip, and does not refresh the numbers.
            case 5:
                TypedValue typedValue3 = new TypedValue();
                getContext().getTheme().resolveAttribute(R.attr.icPause, typedValue3, true);
                downIcon.setImageResource(R.mipmap.down_pause_white);
                circleProgress.setProgressStartColor(getResources().getColor(R.color.color_ff0025));
                circleProgress.setProgressEndColor(getResources().getColor(R.color.color_ff0025));
                tipText.setText(R.string.tv_down_error);
                break;
            // State 0 shows the themed download icon with the pause tip; the ring colours and
            // numbers keep their previous values.
            case 0:
                TypedValue typedValue6 = new TypedValue();
                getContext().getTheme().resolveAttribute(R.attr.icDown, typedValue6, true);
                downIcon.setImageResource(typedValue6.resourceId);
                tipText.setText(R.string.tv_down_pause);
                break;
            // State 2, labelled downloading, and state 6 show the stop icon centred and refresh
            // the numbers. They then set the ring to color_038AFD, replacing the color_b22c2d from
            // updateProgress.
            case 2:
            case 6:
                TypedValue typedValue7 = new TypedValue();
                getContext().getTheme().resolveAttribute(R.attr.icDown, typedValue7, true);
                downIcon.setImageResource(R.mipmap.ic_down_stop);
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                downIcon.setLayoutParams(params2);
                tipText.setText(R.string.tv_down_downloading);
                updateProgress();
                circleProgress.setProgressStartColor(getResources().getColor(R.color.color_038AFD));
                circleProgress.setProgressEndColor(getResources().getColor(R.color.color_038AFD));
                break;
        }
    }

    /**
     * 更新进度
     */
    private void updateProgress() {
        // Shows whole percent, truncated after rounding to hundredths. Example: a progress of
        // 0.12345 gives round(1234.5) = 1235, and 1235 / 100 in int arithmetic is 12, shown as
        // "12%".
        progressText.setText(Math.round(downloadInfo.getProgress() * 10000.0f) / 100 + "%");
        sizeText.setText(Formatter.formatShortFileSize(getContext(), downloadInfo.getDownloadLength()) + "/" + Formatter.formatShortFileSize(getContext(), downloadInfo.getTotalLength()));
        // The ring counts in thousands of bytes so that the long lengths fit in an int. Example:
        // 52,400,000 of 104,800,000 bytes gives progress 52400 out of a max of 104800.
        circleProgress.setMax((int) (downloadInfo.getTotalLength() / 1000));
        circleProgress.setProgress((int) (downloadInfo.getDownloadLength() / 1000));
        String current = Formatter.formatShortFileSize(getContext(), downloadInfo.getNetworkSpeed());
        // The speed line shows a pause label in state 3 and a waiting label in state 1. In state 4
        // it is hidden and 100% is forced. In every other state it shows the formatted network
        // speed followed by "/s".
        if (downloadInfo.getState() == 3) {
            speedText.setText(R.string.btn_pause);
            speedText.setVisibility(View.VISIBLE);
            circleProgress.setProgressStartColor(getResources().getColor(R.color.color_9f9f9f));
            circleProgress.setProgressEndColor(getResources().getColor(R.color.color_9f9f9f));
        } else if (downloadInfo.getState() == 4) {
            speedText.setText(R.string.btn_install);
            speedText.setVisibility(View.GONE);
            progressText.setText("100%");
        } else if (downloadInfo.getState() == 1) {
            speedText.setVisibility(View.VISIBLE);
            speedText.setText(R.string.btn_waiting);
            circleProgress.setProgressStartColor(getResources().getColor(R.color.color_9f9f9f));
            circleProgress.setProgressEndColor(getResources().getColor(R.color.color_9f9f9f));
        } else {
            speedText.setVisibility(View.VISIBLE);
            speedText.setText(current + "/s");
            circleProgress.setProgressStartColor(getResources().getColor(R.color.color_b22c2d));
            circleProgress.setProgressEndColor(getResources().getColor(R.color.color_b22c2d));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_manager_delete:
                showDeleteDialog();
                break;
            case R.id.iv_manager_down:
                // While no task is bound, taskKey is still unset, so startTask returns without
                // adding anything.
                if (downloadInfo == null) {
                    startTask();
                } else {
                    switch (downloadInfo.getState()) {
                        case 4://完成
                            // A finished task opens the installer for its target file; when
                            // installApk reports failure, the stored package for this task key is
                            // removed.
                            if (!PackageUtils.installApk(getContext(), downloadInfo.getTargetPath())) {
                                PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                            }
                            break;
                        case 1://等待
                        case 2://下载
                            // Waiting and running tasks are paused, and the ring turns grey at
                            // once, before the listener reports the new state.
                            downloadManager.pauseTask(downloadInfo.getTaskKey());
                            circleProgress.setProgressStartColor(getResources().getColor(R.color.color_9f9f9f));
                            circleProgress.setProgressEndColor(getResources().getColor(R.color.color_9f9f9f));
                            break;
                        case 5:
                        case 3://停止
                        case 0:
                            // Stopped tasks and those in states 5 and 0 are restarted through
                            // startTask, and the ring switches to color_b22c2d even if startTask
                            // returns early.
                            startTask();
                            circleProgress.setProgressStartColor(getResources().getColor(R.color.color_b22c2d));
                            circleProgress.setProgressEndColor(getResources().getColor(R.color.color_b22c2d));
                            break;
                    }
                }
                break;
        }
    }

    private void startTask() {
        // AppHelper decides from the task and game whether a download may start. If it may, the
        // task is added again under its key with this view's listener.
        if (!AppHelper.canStartDownload(downloadInfo, gameInfo)) {
            return;
        }
        if (TextUtils.isEmpty(taskKey)) {
            return;
        }
        downloadManager.addTask(taskKey, taskId, downloadListener);
    }

    @Override
    protected void onAttachedToWindow() {
        // Redraws from the bound task and registers the listener again when the view returns to a
        // window, because onDetachedFromWindow removed it.
        updateState(downloadInfo);
        addListener();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeListener();
        super.onDetachedFromWindow();
    }


    private void showDeleteDialog() {
        deleteDialog = new CommonDialog(getContext(), new DialogCallback() {
            @Override
            public void onAccept(Object obj) {
                // The task is removed by gameInfo, then the game leaves DownloadedGameCache and
                // the adapter reloads the list. Rejecting the dialog does nothing.
                downloadManager.removeTask(gameInfo);
                DownloadedGameCache.getInstance().removeGame(gameInfo);
                refreshCallback.refresh();
            }

            @Override
            public void onReject(Object obj) {

            }
        });
        // The dialog title falls back to an empty string when no game was found for the task.
        deleteDialog.setTexts(gameInfo == null ? "" : gameInfo.getGamename(), getResources().getString(R.string.dialog_delete_tip));
        deleteDialog.showDialog();
    }


    /**
     * Hides the divider under the row when last is true, for the final item in the list, and shows
     * it otherwise.
     */
    public void setLineGone(boolean last) {
        if(last){
            lineView.setVisibility(GONE);
        }else{
            lineView.setVisibility(VISIBLE);
        }
    }
}
