/*
 * Drives a download control for one app entry through three display modes: a detail button, a
 * status button, or a circular progress bar. Callers switch modes with the show methods as the
 * download state changes, and call updateProgress as data arrives. Taps on the status button and
 * on the progress area both go to one OnButtonClickListener. The pausedLabelTask field links
 * showPausedState to showDownloadReady so that a pending paused label can be cancelled.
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

public class DownLoadUIView extends LinearLayout{
    private View rightStatusButtonLayout;
    private TextView apkSizeView;
    private TextView rightStatusButton;
    private TextView rightDetailButton;
    private OnButtonClickListener buttonClickListener;
    private View progressBarLayout;
    private CircleProgressBar circleProgressBar;
    private ImageView progressImage;
    private TextView downloadSizeTextView;
    /**
     * Holds the most recently posted paused-label task. The task acts only while it is still this
     * value, so replacing the field or setting it to null cancels it.
     */
    private Runnable pausedLabelTask;

    public DownLoadUIView(Context context) {
        super(context);
        initViews();
    }

    public DownLoadUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DownLoadUIView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Every constructor calls this method. Inflating with this view as root attaches the layout's
     * views as children, which the findViewById calls then search. The click handlers read
     * buttonClickListener when a tap happens, so the listener can be set at any time; while it is
     * null, taps do nothing.
     */
    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.down_load_ui_view, this);
        rightStatusButtonLayout = findViewById(R.id.right_status_button_layout);
        apkSizeView = findViewById(R.id.apksize_textview);
        rightStatusButton = findViewById(R.id.right_status_button_view);
        rightStatusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null){
                    buttonClickListener.onClick(v);
                }
            }
        });
        rightDetailButton = findViewById(R.id.right_detail_button_view);
        progressBarLayout = findViewById(R.id.progress_bar_layout);
        progressBarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null){
                    buttonClickListener.onClick(v);
                }
            }
        });
        circleProgressBar = findViewById(R.id.cp_down);
        progressImage = findViewById(R.id.iv_progress_down);
        downloadSizeTextView = (TextView) findViewById(R.id.download_size_textview);
    }

    /**
     * Each of these three methods sets all three areas, so exactly one area is visible afterward,
     * whatever the earlier state.
     */
    public void showDetailButton(){
        rightStatusButtonLayout.setVisibility(GONE);
        rightDetailButton.setVisibility(VISIBLE);
        progressBarLayout.setVisibility(GONE);
    }

    public void showStatusButton(){
        rightStatusButtonLayout.setVisibility(VISIBLE);
        rightDetailButton.setVisibility(GONE);
        progressBarLayout.setVisibility(GONE);
    }

    public void showProgressBar(){
        rightStatusButtonLayout.setVisibility(GONE);
        rightDetailButton.setVisibility(GONE);
        progressBarLayout.setVisibility(VISIBLE);
    }

    public void showOpenButton(){
        showStatusButton();
        rightStatusButton.setText("打开");
        rightStatusButton.setBackgroundResource(R.drawable.bg_cccccc_stroke_circular);
        rightStatusButton.setTextColor(getResources().getColor(R.color.color_252525));
        apkSizeView.setVisibility(GONE);
        setRightStatusButtonLayoutTopMargin(false);
    }

    /**
     * Uses the same style as showOpenButton and differs only in the label.
     */
    public void showInstallButton(){
        showStatusButton();
        rightStatusButton.setText("安装");
        rightStatusButton.setBackgroundResource(R.drawable.bg_cccccc_stroke_circular);
        rightStatusButton.setTextColor(getResources().getColor(R.color.color_252525));
        apkSizeView.setVisibility(GONE);
        setRightStatusButtonLayoutTopMargin(false);
    }

    /**
     * The download and update buttons use the filled background with white text and show the apk
     * size, so they add a top margin.
     */
    public void showDownloadButton(){
        showStatusButton();
        rightStatusButton.setText("下载");
        rightStatusButton.setBackgroundResource(R.drawable.bg_ff0025_circular);
        rightStatusButton.setTextColor(getResources().getColor(R.color.white));
        apkSizeView.setVisibility(VISIBLE);
        setRightStatusButtonLayoutTopMargin(true);
    }

    public void showUpdateButton(){
        showStatusButton();
        rightStatusButton.setText("更新");
        rightStatusButton.setBackgroundResource(R.drawable.bg_ff0025_circular);
        rightStatusButton.setTextColor(getResources().getColor(R.color.white));
        apkSizeView.setVisibility(VISIBLE);
        setRightStatusButtonLayoutTopMargin(true);
    }

    /**
     * The cast requires the status layout's parent to be a RelativeLayout. setLayoutParams is
     * called so that the changed margin takes effect.
     */
    public void setRightStatusButtonLayoutTopMargin(boolean hasTopMargin){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightStatusButtonLayout.getLayoutParams();
        if (hasTopMargin){
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.px50);
        }else{
            layoutParams.topMargin = 0;
        }
        rightStatusButtonLayout.setLayoutParams(layoutParams);
    }

    /**
     * Setting the field to null makes any waiting paused-label task fail its identity check, so
     * the paused label cannot overwrite a resumed download.
     */
    public void showDownloadReady(){
        pausedLabelTask = null;
        showProgressBar();
        progressImage.setImageResource(R.mipmap.icon_down_load_game);
    }

    public void showPausedState(){
        showProgressBar();
        progressImage.setImageResource(R.mipmap.icon_down_load_game_pause);
        // The paused label and style are applied 100 ms later, so they overwrite any
        // updateProgress text set within that window. Both run on a posted task, after this method
        // has returned. A showDownloadReady call within that window cancels them.
        pausedLabelTask = new Runnable() {
            @Override
            public void run() {
                // A later showPausedState replaces the field, so only the newest pending task
                // writes the label.
                if (pausedLabelTask != this) {
                    return;
                }
                downloadSizeTextView.setText("已暂停");
                setDownloadSizeTextViewStyle(true);
            }
        };
        ZApplication.runDelayed(pausedLabelTask,100L);
    }

    /**
     * LayoutParams here is LinearLayout.LayoutParams, so the parent must be a LinearLayout. A
     * value of true gives the paused look: a right margin and dark text. A value of false gives
     * the progress look: no margin and grey text.
     */
    public void setDownloadSizeTextViewStyle(boolean isRight){
        LayoutParams layoutParams = (LayoutParams)downloadSizeTextView.getLayoutParams();
        if (isRight){
            layoutParams.rightMargin =getResources().getDimensionPixelSize(R.dimen.px36);
            downloadSizeTextView.setTextColor(getResources().getColor(R.color.color_252525));
        }else{
            layoutParams.rightMargin = 0;
            downloadSizeTextView.setTextColor(getResources().getColor(R.color.color_999999));
        }
        downloadSizeTextView.setLayoutParams(layoutParams);
    }

    /**
     * Besides setting the apk size label, this centres the progress size text.
     */
    public void setSize(String size){
        apkSizeView.setText(size);
        downloadSizeTextView.setGravity(Gravity.CENTER);
    }

    /**
     * The progress value is passed to CircleProgressBar unchanged. Each call resets the size text
     * to the grey style with no margin, which undoes the paused style.
     */
    public void updateProgress(String size,int progress){
        circleProgressBar.setProgress(progress);
        downloadSizeTextView.setText(size);
        setDownloadSizeTextViewStyle(false);
    }

    public void setOnButtonClickListener(OnButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    /**
     * The view passed in is either the status button or the progress layout, so one listener can
     * tell which was tapped.
     */
    public interface OnButtonClickListener{
        void onClick(View v);
    }
}
