package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;

/**
 * @desc 进度框
 */

public class ProgressDialog2 extends Dialog {
    private ProgressBar progressBar;
    private TextView percentText, titleText, dotsText;
    private int dots = 1;
    private boolean dotsRunning;
    private final Runnable dotsRunnable = new Runnable() {
        @Override
        public void run() {
            setDots();
        }
    };

    /**
     * Same progress display as ProgressDialogFragment, but as a plain Dialog.
     */
    public ProgressDialog2(@NonNull Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dfu_progress_dialog2);
        setCanceledOnTouchOutside(false);
        // Together with the line above, this blocks closing by back or by touching outside, so
        // only code can dismiss it.
        setCancelable(false);
        bindViews();
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        percentText = (TextView) findViewById(R.id.tv_percent);
        titleText = (TextView) findViewById(R.id.texts);
        dotsText = (TextView) findViewById(R.id.textd);
    }

    /**
     * Call only after onCreate, which binds the views. Values are capped at 99%; at 100 or more
     * the title changes and the dot and fade loops start; the dots go on while the dialog is shown.
     */
    public void setProgress(int progress) {
        int shown = progress;
        if (progress >= 100) {
            shown = 99;
        }
        progressBar.setProgress(shown);
        percentText.setText(shown + "%");
        if (progress >= 100) {
            titleText.setText(R.string.do_not_touch);
            dotsRunning = true;
            handleDwotsAnimate();
            handleAnimate(1.0f, 0.6f);
        }
    }

    /**
     * Shows the raw value, with no cap and no animation.
     */
    public void setProgressText(int progress){
        progressBar.setProgress(progress);
        percentText.setText(progress + "%");
    }

    private void handleDwotsAnimate() {
        // One dot loop at a time: a tick still waiting is dropped before the next is posted.
        ZApplication.cancelRunnable(dotsRunnable);
        ZApplication.runDelayed(dotsRunnable, 200);
    }

    /**
     * The dot loop stops while the dialog is off the window (dismissed, or its activity gone) and
     * goes on when it is shown again.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (dotsRunning) {
            handleDwotsAnimate();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ZApplication.cancelRunnable(dotsRunnable);
    }

    /**
     * The counter wraps from 4 to 1 before use, so the text cycles through one to three dots every
     * 200 ms.
     */
    private void setDots() {
        if (dots > 3) {
            dots = 1;
        }
        switch (dots) {
            case 1:
                dotsText.setText(".");
                break;
            case 2:
                dotsText.setText(". .");
                break;
            case 3:
                dotsText.setText(". . .");
                break;
        }
        handleDwotsAnimate();
        dots++;
    }

    /**
     * Each 500 ms fade restarts reversed when it ends. Fill-after keeps the alpha between legs.
     */
    private void handleAnimate(final float from, final float to) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handleAnimate(to, from);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressBar.startAnimation(alphaAnimation);
    }
}
