/*
 * A compound download button with two faces: a text status button and a circular progress panel
 * with a tip, arrow icon, size, speed and percent text. Each show method first swaps visibility
 * between the two layouts, then sets its text or icon, so callers only pick a state. Taps on
 * either the status button or the progress panel go to the one OnButtonClickListener along with
 * the tapped view. The paused tip text is applied after 100 ms through ZApplication.runDelayed.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;

/**
 * @Description: 下载游戏按钮
 */

public class DownLoadButtonUIView extends LinearLayout {
    // 显示状态按钮-打开游戏、安装游戏、更新游戏、下载游戏
    private View statusButtonLayout;
    // 状态按钮
    private TextView statusButton;
    // 显示进度条上下箭头、百分比
    private View progressBarLayout;
    // 进度条
    private CircleProgressBar progressBar;
    // 进度条上下标识
    private ImageView progressIcon;
    // 已下载大小/游戏包大小
    private TextView sizeText;
    // 下载速度
    private TextView speedText;
    // 下载进度
    private TextView progressText;
    // 正在下载、已暂停提示
    private TextView tipText;
    // 每次设置提示文字时递增，延迟任务只在未被后续调用取代时生效
    private int tipToken;
    /**
     * Both click targets share this listener. While it is null, taps are ignored.
     */
    private OnButtonClickListener buttonListener;


    public DownLoadButtonUIView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Every constructor inflates the same layout, so the view works whether it is built in code or
     * from XML.
     */
    public DownLoadButtonUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DownLoadButtonUIView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With this view as root, the inflated children attach to this LinearLayout, and the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.down_load_button_ui_view, this);

        statusButtonLayout = findViewById(R.id.right_status_button_layout);
        statusButton = (TextView) findViewById(R.id.right_status_button_view);
        statusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onClick(v);
                }
            }
        });

        progressBarLayout = findViewById(R.id.progress_bar_layout);
        progressBarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onClick(v);
                }
            }
        });
        progressBar = (CircleProgressBar) findViewById(R.id.cp_down);
        progressIcon = (ImageView) findViewById(R.id.iv_progress_down);
        tipText = (TextView) findViewById(R.id.tip);
        sizeText = (TextView) findViewById(R.id.download_size_textview);
        speedText = (TextView) findViewById(R.id.speed_textview);
        progressText = (TextView) findViewById(R.id.progress_textview);
    }

    /**
     * After either showStatusButton or showProgressBar, exactly one of the two layouts is visible.
     */
    public void showStatusButton() {
        statusButtonLayout.setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        statusButtonLayout.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each label method switches to the status face first, so it can be called while the progress
     * face is showing.
     */
    public void showOpenGame() {
        showStatusButton();
        statusButton.setText("打开游戏");
    }

    public void showInstallGame() {
        showStatusButton();
        statusButton.setText("安装游戏");
    }

    public void showDownloadGame() {
        showStatusButton();
        statusButton.setText("下载游戏");
    }

    public void showUpdateGame() {
        showStatusButton();
        statusButton.setText("更新游戏");
    }

    /**
     * The tip text is set immediately here. The paused text from showPaused is delayed, and it is
     * skipped if this method was called after that showPaused.
     */
    public void showDownloading() {
        tipToken++;
        showProgressBar();
        tipText.setText("正在下载");
        progressIcon.setImageResource(R.mipmap.icon_down_load_game);
    }

    public void showPaused() {
        // The icon switches at once, and the old tip text stays until the delayed task runs. For
        // example, showPaused takes token 5; if showDownloading runs within 100 ms it raises
        // tipToken to 6, so the delayed task sees 5 != 6 and leaves the downloading text in place.
        final int token = ++tipToken;
        showProgressBar();
        progressIcon.setImageResource(R.mipmap.icon_down_load_game_pause);
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (token == tipToken) {
                    tipText.setText("已暂停");
                }
            }
        },100);

    }

    /**
     * This only writes values: the caller formats the size, speed and percent strings, and
     * progress goes unchanged to the CircleProgressBar.
     */
    public void updateProgress(String size, int progress, String speed, String downLoadProgress) {
        progressBar.setProgress(progress);
        sizeText.setText(size);
        speedText.setText(speed);
        progressText.setText(downLoadProgress);
    }

    public void setOnButtonClickListener(OnButtonClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    public interface OnButtonClickListener {
        void onClick(View v);
    }
}
