/*
 * Displays a progress bar with a percent label in a support DialogFragment whose cancelability is
 * fixed through newInstance. setProgress moves the bar; once progress reaches 100 it switches the
 * title and starts two endless loops, a dot text that steps every 200 ms and a fade of the bar
 * between full and 0.6 alpha. The dot loop reposts itself through ZApplication and stops on its
 * own once getView returns null, clearing dotsRunning.
 */
package com.dortabex.center.ui.widget.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.common.util.ViewFinder;

public class ProgressDialogFragment extends DialogFragment {
    private ProgressBar progressBar;
    private TextView percentText, titleText, dotsText;
    private int dots = 1;
    private boolean dotsRunning;
    private boolean cancelable;

    /**
     * The flag is both stored in the arguments, so it survives recreation, and applied to the
     * fragment at once.
     */
    public static ProgressDialogFragment newInstance(boolean cancelable){
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_cancel",cancelable);
        progressDialogFragment.setArguments(bundle);
        progressDialogFragment.setCancelable(cancelable);
        return progressDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            // A missing key reads as cancelable; with no arguments the field keeps false.
            cancelable = bundle.getBoolean("is_cancel",true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window setup happens before inflation, since the no-title feature must be requested
        // before content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(cancelable);
        getDialog().setCancelable(cancelable);
        View view = inflater.inflate(R.layout.dfu_progress_dialog,container);
        bindViews(view);
        return view;
    }

    private void bindViews(View view){
        progressBar = (ProgressBar) ViewFinder.findView(view,R.id.progress_bar);
        percentText = (TextView) ViewFinder.findView(view,R.id.tv_percent);
        titleText = (TextView) ViewFinder.findView(view,R.id.texts);
        dotsText = (TextView) ViewFinder.findView(view,R.id.textd);
    }

    /**
     * Call only after the view exists, since the views are bound in onCreateView. Values of 100 or
     * more show as 99%, so the bar never reads complete; for example, 150 shows 99. Reaching 100
     * instead swaps the title and starts the dot and fade loops, once while they run.
     */
    public void setProgress(int progress) {
        int shown = progress;
        if (progress >= 100) {
            shown = 99;
        }
        progressBar.setProgress(shown);
        percentText.setText(shown + "%");
        if (progress >= 100 && !dotsRunning) {
            dotsRunning = true;
            titleText.setText(R.string.do_not_touch);
            handleDwotsAnimate();
            handleAnimate(1.0f, 0.6f);
        }
    }

    /**
     * Unlike setProgress, this neither caps the value nor starts the loops, so 100 shows as 100%.
     */
    public void setProgressText(int progress){
        progressBar.setProgress(progress);
        percentText.setText(progress + "%");
    }

    /**
     * Runs one dot step 200 ms later. setDots schedules the next step itself, so once started the
     * cycle runs until the fragment's view is destroyed.
     */
    private void handleDwotsAnimate() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                setDots();
            }
        };
        ZApplication.runDelayed(runnable, 200);
    }

    private void setDots() {
        if (getView() == null) {
            // Clearing the flag lets a later setProgress at 100 or more start the loops again on a
            // new view.
            dotsRunning = false;
            return;
        }
        // dots runs 1, 2, 3, then reaches 4 after the third step and is reset here; for example,
        // the fourth tick after start shows one dot again, about 800 ms in.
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

    private void handleAnimate(final float from, final float to) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        // Fill-after keeps the bar at the end alpha between legs, so each reversal starts from
        // where the last one ended.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Swapping the bounds reverses the direction, giving 1.0 to 0.6, then 0.6 to 1.0,
                // and so on, 500 ms each, with no end condition in this method.
                handleAnimate(to, from);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressBar.startAnimation(alphaAnimation);
    }
}
