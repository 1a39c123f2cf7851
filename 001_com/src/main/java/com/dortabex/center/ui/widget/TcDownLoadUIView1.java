/*
 * Draws the same three-area download control as TcDownLoadUIView, from its own layout, but labels
 * the states differently. The download and update buttons keep the size label hidden, and the
 * status layout's top margin is 0 in every look. Progress shows a fixed "下载中" (downloading) label
 * instead of the caller's text. The paused label is applied only after a 100 ms delay, and
 * pausedLabelTask ties that delayed label to the newest call so that later state changes can
 * cancel it. Taps on the status button or the progress area reach one ButtonClickListener.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;

public class TcDownLoadUIView1 extends LinearLayout {


    private View statusButtonLayout, progressBarLayout;
    private TextView rightStatusButton;
    private TextView rightDetailButton;
    private TextView apkSizeTextView;
    private CircleProgressBar progressBar;
    private ImageView progressIcon;
    private TextView downloadSizeTextView;
    /**
     * Gets the taps from rightStatusButton and progressBarLayout. While it is null, taps do
     * nothing.
     */
    private ButtonClickListener buttonClickListener;
    /**
     * Holds the newest pending paused-label runnable, or null when none should run. Each runnable
     * compares itself with this field before acting, so reassigning or clearing the field cancels
     * a queued runnable without taking it off the queue.
     */
    private Runnable pausedLabelTask;

    public TcDownLoadUIView1(Context context) {
        super(context);
        initViews();
    }

    public TcDownLoadUIView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TcDownLoadUIView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflates a layout different from TcDownLoadUIView's. Every id looked up below must exist
        // in it, or the listener calls below fail on a null reference.
        LayoutInflater.from(getContext()).inflate(R.layout.tencent_game_down_load_ui_view1, this);
        statusButtonLayout = findViewById(R.id.right_status_button_layout);
        apkSizeTextView = (TextView) findViewById(R.id.apksize_textview);
        rightStatusButton = (TextView) findViewById(R.id.right_status_button_view);
        rightStatusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onClick(v);
                }
            }
        });
        rightDetailButton = (TextView) findViewById(R.id.right_detail_button_view);
        progressBarLayout = findViewById(R.id.progress_bar_layout);
        progressBarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onClick(v);
                }
            }
        });
        progressBar = (CircleProgressBar) findViewById(R.id.cp_down);
        progressIcon = (ImageView) findViewById(R.id.iv_progress_down);
        downloadSizeTextView = (TextView) findViewById(R.id.download_size_textview);
    }

    public void showDetailButton() {
        statusButtonLayout.setVisibility(GONE);
        rightDetailButton.setVisibility(VISIBLE);
        progressBarLayout.setVisibility(GONE);
    }

    public void showStatusButton() {
        statusButtonLayout.setVisibility(VISIBLE);
        rightDetailButton.setVisibility(GONE);
        progressBarLayout.setVisibility(GONE);
    }

    public void showProgressBar() {
        statusButtonLayout.setVisibility(GONE);
        rightDetailButton.setVisibility(GONE);
        progressBarLayout.setVisibility(VISIBLE);
    }

    /**
     * Launch and install get the grey stroke and dark text; download and update get the red fill
     * and white text. In this class all four looks hide the size label.
     */
    public void showLaunchButton() {
        showStatusButton();
        rightStatusButton.setText("启动");
        rightStatusButton.setBackgroundResource(R.drawable.bg_cccccc_stroke_circular);
        rightStatusButton.setTextColor(getResources().getColor(R.color.color_252525));
        apkSizeTextView.setVisibility(GONE);
        setRightStatusButtonLayoutTopMargin(false);
    }

    public void showInstallButton() {
        showStatusButton();
        rightStatusButton.setText("安装");
        rightStatusButton.setBackgroundResource(R.drawable.bg_cccccc_stroke_circular);
        rightStatusButton.setTextColor(getResources().getColor(R.color.color_252525));
        apkSizeTextView.setVisibility(GONE);
        setRightStatusButtonLayoutTopMargin(false);
    }

    public void showDownloadButton() {
        showStatusButton();
        rightStatusButton.setText("下载");
        rightStatusButton.setBackgroundResource(R.drawable.bg_ff0025_circular);
        rightStatusButton.setTextColor(getResources().getColor(R.color.white));
        apkSizeTextView.setVisibility(GONE);
        setRightStatusButtonLayoutTopMargin(true);
    }

    public void showUpdateButton() {
        showStatusButton();
        rightStatusButton.setText("更新");
        rightStatusButton.setBackgroundResource(R.drawable.bg_ff0025_circular);
        rightStatusButton.setTextColor(getResources().getColor(R.color.white));
        apkSizeTextView.setVisibility(GONE);
        setRightStatusButtonLayoutTopMargin(true);
    }

    public void setRightStatusButtonLayoutTopMargin(boolean hasSize) {
        // hasSize makes no difference here, because both branches set topMargin to 0. The cast
        // still requires statusButtonLayout's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusButtonLayout.getLayoutParams();
        if (hasSize){
            layoutParams.topMargin = 0;
        }else{
            layoutParams.topMargin = 0;
        }
        statusButtonLayout.setLayoutParams(layoutParams);
    }

    public void showDownloadIcon() {
        pausedLabelTask = null;
        showProgressBar();
        progressIcon.setImageResource(R.mipmap.icon_down_load_game);
    }

    public void showPausedState() {
        showProgressBar();
        progressIcon.setImageResource(R.mipmap.icon_down_load_game_pause);
        // Only the icon changes synchronously. The label and style are handed to
        // ZApplication.runDelayed with 100L rather than set here, so they overwrite the
        // updateProgress text that follows; a showWaitingState or showDownloadIcon call within
        // that window cancels them.
        pausedLabelTask = new Runnable() {
            @Override
            public void run() {
                // The identity check also covers two quick pauses: the second call replaces the
                // field, so the first runnable returns early and only the newest one sets the
                // label.
                if (pausedLabelTask != this) {
                    return;
                }
                downloadSizeTextView.setText("已暂停");
                setDownloadSizeTextViewStyle(true);
            }
        };
        ZApplication.runDelayed(pausedLabelTask,100L);
    }

    public void showWaitingState() {
        pausedLabelTask = null;
        showProgressBar();
        progressIcon.setImageResource(R.mipmap.icon_down_load_game_pause);
        // The waiting label is posted to the view with no delay and is not tied to
        // pausedLabelTask, so nothing cancels it once it is posted.
        downloadSizeTextView.post(new Runnable() {
            @Override
            public void run() {
                downloadSizeTextView.setText("等待");
                setDownloadSizeTextViewStyle1(true);
            }
        });
    }


    /**
     * Waiting style: with true, a px54 right margin and dark text; with false, no margin and grey
     * text.
     */
    public void setDownloadSizeTextViewStyle1(boolean isDownloading) {
        LinearLayout.LayoutParams layoutParams = (LayoutParams) downloadSizeTextView.getLayoutParams();
        if (isDownloading) {
            layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.px54);
            downloadSizeTextView.setTextColor(getResources().getColor(R.color.color_252525));
        } else {
            layoutParams.rightMargin = 0;
            downloadSizeTextView.setTextColor(getResources().getColor(R.color.color_999999));
        }
        downloadSizeTextView.setLayoutParams(layoutParams);
    }

    /**
     * Paused and downloading style: with true, a px30 right margin (px36 in TcDownLoadUIView) and
     * dark text; with false, no margin and grey text. Both callers in this class pass true.
     */
    public void setDownloadSizeTextViewStyle(boolean isDownloading) {
        LinearLayout.LayoutParams layoutParams = (LayoutParams) downloadSizeTextView.getLayoutParams();
        if (isDownloading) {
            layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.px30);
            downloadSizeTextView.setTextColor(getResources().getColor(R.color.color_252525));
        } else {
            layoutParams.rightMargin = 0;
            downloadSizeTextView.setTextColor(getResources().getColor(R.color.color_999999));
        }
        downloadSizeTextView.setLayoutParams(layoutParams);
    }

    /**
     * Fills the size label and centers the progress label text.
     */
    public void setSize(String size) {
        apkSizeTextView.setText(size);
        downloadSizeTextView.setGravity(Gravity.CENTER);
    }

    /**
     * progress goes to CircleProgressBar unchanged; TcDownLoadView passes a whole percent. The
     * label gets the dark, px30-padded style.
     */
    public void updateProgress(String message, int progress) {
        progressBar.setProgress(progress);
        downloadSizeTextView.setText("下载中");
        setDownloadSizeTextViewStyle(true);
    }

    public interface ButtonClickListener {

        void onClick(View v);
    }

    public void setOnButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }
}
