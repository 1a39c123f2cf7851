/*
 * Draws a compact download control made of three mutually exclusive areas: a status button layout
 * with an APK size label, a detail button, and a circular progress layout. Each show method makes
 * exactly one of those areas visible and then styles it. The status button becomes launch ("启动"),
 * install ("安装"), download ("下载") or update ("更新"). The progress area shows a download or pause
 * icon with a label holding progress text, "已暂停" (paused) or "等待" (waiting). Taps on the status
 * button or the progress area go to one ButtonClickListener set by the owner; the detail button
 * gets no listener here.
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

public class TcDownLoadUIView extends LinearLayout {


    private View statusButtonLayout, progressBarLayout;
    private TextView rightStatusButton;
    private TextView rightDetailButton;
    private TextView apkSizeTextView;
    private CircleProgressBar progressBar;
    private ImageView progressIcon;
    private TextView downloadSizeTextView;
    /**
     * The one receiver for taps on both rightStatusButton and progressBarLayout. While it is null,
     * taps do nothing.
     */
    private ButtonClickListener buttonClickListener;

    public TcDownLoadUIView(Context context) {
        super(context);
        initViews();
    }

    public TcDownLoadUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TcDownLoadUIView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating into this view attaches the children, so the findViewById calls below can find
        // them; every field below depends on this running first.
        LayoutInflater.from(getContext()).inflate(R.layout.tencent_game_down_load_ui_view, this);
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
     * Launch and install use the grey-stroked background with dark text, hide the size label and
     * clear the top margin. Download and update use the red filled background with white text,
     * show the size label and add the px50 top margin.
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
        apkSizeTextView.setVisibility(VISIBLE);
        setRightStatusButtonLayoutTopMargin(true);
    }

    public void showUpdateButton() {
        showStatusButton();
        rightStatusButton.setText("更新");
        rightStatusButton.setBackgroundResource(R.drawable.bg_ff0025_circular);
        rightStatusButton.setTextColor(getResources().getColor(R.color.white));
        apkSizeTextView.setVisibility(VISIBLE);
        setRightStatusButtonLayoutTopMargin(true);
    }

    public void setRightStatusButtonLayoutTopMargin(boolean hasSize) {
        // The cast requires statusButtonLayout's parent in the inflated layout to be a
        // RelativeLayout; any other parent's LayoutParams would throw ClassCastException here.
        // Setting the params back requests a new layout pass.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusButtonLayout.getLayoutParams();
        if (hasSize){
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.px50);
        }else{
            layoutParams.topMargin = 0;
        }
        statusButtonLayout.setLayoutParams(layoutParams);
    }

    public void showDownloadIcon() {
        showProgressBar();
        progressIcon.setImageResource(R.mipmap.icon_down_load_game);
    }

    public void showPausedState() {
        showProgressBar();
        progressIcon.setImageResource(R.mipmap.icon_down_load_game_pause);
        // The label and style are posted through downloadSizeTextView rather than set directly, so
        // they run after the current UI-thread work. If updateProgress sets a label in that same
        // work, the paused label replaces it.
        downloadSizeTextView.post(new Runnable() {
            @Override
            public void run() {
                downloadSizeTextView.setText("已暂停");
                setDownloadSizeTextViewStyle(true);
            }
        });
    }

    public void showWaitingState() {
        showProgressBar();
        progressIcon.setImageResource(R.mipmap.icon_down_load_game_pause);
        // Posted the same way as the paused label, but the style comes from
        // setDownloadSizeTextViewStyle1, whose px54 right margin differs from the paused style's
        // px36.
        downloadSizeTextView.post(new Runnable() {
            @Override
            public void run() {
                downloadSizeTextView.setText("等待");
                setDownloadSizeTextViewStyle1(true);
            }
        });
    }


    /**
     * true is the paused-label style: a px36 right margin and dark text. false is the
     * progress-text style used by updateProgress: no right margin and grey text.
     */
    public void setDownloadSizeTextViewStyle(boolean isDownloading) {
        LinearLayout.LayoutParams layoutParams = (LayoutParams) downloadSizeTextView.getLayoutParams();
        if (isDownloading) {
            layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.px36);
            downloadSizeTextView.setTextColor(getResources().getColor(R.color.color_252525));
        } else {
            layoutParams.rightMargin = 0;
            downloadSizeTextView.setTextColor(getResources().getColor(R.color.color_999999));
        }
        downloadSizeTextView.setLayoutParams(layoutParams);
    }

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
     * Besides filling the size label, this centers the progress label text. The row view calls it
     * right after showing the download button.
     */
    public void setSize(String size) {
        apkSizeTextView.setText(size);
        downloadSizeTextView.setGravity(Gravity.CENTER);
    }

    /**
     * progress is passed to CircleProgressBar unchanged; TcDownLoadGameItemView1 passes a whole
     * percent. The label goes back to the grey, unpadded style, which undoes any paused or waiting
     * style.
     */
    public void updateProgress(String message, int progress) {
        progressBar.setProgress(progress);
        downloadSizeTextView.setText(message);
        setDownloadSizeTextViewStyle(false);
    }

    public interface ButtonClickListener {

        void onClick(View v);
    }

    public void setOnButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }
}
