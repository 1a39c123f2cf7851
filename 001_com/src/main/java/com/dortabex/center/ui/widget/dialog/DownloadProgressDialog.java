/*
 * Progress dialog for a device update, built as a support DialogFragment and driven by callers
 * through setProgress. The cancelable flag travels through the arguments as in newInstance and
 * onCreate. onCreateView builds an untitled dialog with a transparent background and binds the
 * views. When progress reaches 100, the dialog hides the stop button, changes the message, starts
 * a pulsing fade on the progress bar, and starts a dot loop that hands itself to
 * ZApplication.runDelayed every 200 ms while dotsRunning is true. onDestroyView clears that flag
 * to end the loop. show is overridden to add the fragment to the back stack and commit with state
 * loss allowed.
 */
package com.dortabex.center.ui.widget.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.common.util.ViewFinder;

public class DownloadProgressDialog extends DialogFragment implements View.OnClickListener {

    private TextView titleText;
    private TextView messageText;
    private ProgressBar progressBar;
    private TextView percentText;
    private Button stopButton;
    private boolean cancelable;
    private TextView dotsText;
    /**
     * Frame index for the dot text. It runs from 1 to 3 and can briefly hold 4 between frames.
     */
    private int dotCount = 1;
    /**
     * Guards two things: it makes the completion phase in setProgress start only once, and it
     * keeps the dot loop alive.
     */
    private boolean dotsRunning;
    private StopListener stopListener;

    public static DownloadProgressDialog newInstance(boolean isCancel) {
        DownloadProgressDialog dialog = new DownloadProgressDialog();
        Bundle args = new Bundle();
        args.putBoolean("is_cancel", isCancel);
        dialog.setArguments(args);
        dialog.setCancelable(isCancel);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            cancelable = args.getBoolean("is_cancel", true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        getDialog().setCanceledOnTouchOutside(cancelable);
        getDialog().setCancelable(cancelable);

        View rootView = inflater.inflate(R.layout.device_update_dialog, container);
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view goes away, so any runnable still queued finds it false and stops
        // rescheduling.
        dotsRunning = false;
        super.onDestroyView();
    }

    private void bindViews(View rootView) {
        messageText = (TextView) ViewFinder.findView(rootView, R.id.textf);
        progressBar = (ProgressBar) ViewFinder.findView(rootView, R.id.progress_bar);
        percentText = (TextView) ViewFinder.findView(rootView, R.id.tv_percent);
        stopButton = (Button) ViewFinder.findViewWithClick(rootView, R.id.btn_stop, this);
        titleText = (TextView) ViewFinder.findView(rootView, R.id.text);
        dotsText = (TextView) ViewFinder.findView(rootView, R.id.textd);
        // The message is the concatenation of two string resources.
        messageText.setText(getString(R.string.dont_touch_and_turn_off) + getString(R.string.need_5mins));
    }

    /**
     * The views must already be bound by onCreateView, because every field used here is null
     * before that.
     */
    public void setProgress(int percent) {
        progressBar.setProgress(percent);
        percentText.setText(percent + "%");
        // Example: the first call with 100 finds dotsRunning false and enters the block. Later
        // calls with 100 or more skip it because the flag is now true.
        if (percent >= 100 && !dotsRunning) {
            dotsRunning = true;
            fadeAnimation(1.0f, 0.6f);
            messageText.setText(R.string.do_not_touch);
            scheduleDots();
        }
        // Runs on every call. The button is visible below 100 and gone at 100 or above.
        stopButton.setVisibility(percent >= 100 ? View.GONE : View.VISIBLE);
    }

    private void scheduleDots() {
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is checked when the runnable runs, not when it is queued, so a frame
                // pending at onDestroyView does nothing.
                if (dotsRunning) {
                    updateDots();
                }
            }
        }, 200L);
    }

    private void updateDots() {
        // dotCount is incremented after each frame, so it reaches 4 and is reset here, giving ".",
        // ". .", ". . ." in a cycle. The loop reschedules itself until the view is destroyed.
        if (dotCount > 3) {
            dotCount = 1;
        }

        switch (dotCount) {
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
        scheduleDots();
        dotCount++;
    }

    /**
     * Ping-pong fade: the bar goes from 1.0 to 0.6 over 500 ms, then onAnimationEnd starts 0.6 to
     * 1.0, and so on. setFillAfter holds the end alpha, so there is no jump between halves.
     */
    private void fadeAnimation(final float from, final float to) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fadeAnimation(to, from);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressBar.startAnimation(alphaAnimation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_stop:
                // The listener runs before dismiss. The button is hidden once progress reaches
                // 100, so it only stops unfinished runs.
                if (stopListener != null) {
                    stopListener.onStop(v);
                }
                dismiss();
                break;
        }
    }

    public void setStopListener(StopListener stopListener) {
        this.stopListener = stopListener;
    }

    public interface StopListener {

        /**
         * 停止按钮点击
         */
        public void onStop(View view);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // addToBackStack(null) lets the back key pop the dialog. commitAllowingStateLoss lets show
        // go through even after the host saved its state, at the cost of that state, and its
        // commit id is returned.
        transaction.add(this, tag).addToBackStack(null);
        return transaction.commitAllowingStateLoss();
    }
}
