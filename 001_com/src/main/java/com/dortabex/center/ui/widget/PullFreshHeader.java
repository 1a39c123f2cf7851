/*
 * Pull-to-refresh header for a PtrFrameLayout. The frame drives it through the PtrUIHandler
 * callbacks, which set the tip text, scale the first dot while the user drags, and start or stop a
 * looping three-dot animation; prepare, begin and finish events are forwarded to an optional
 * OnPullFreshListener. The loop is a chain of delayed runnables and animation listeners that keeps
 * rescheduling itself while the refreshing flag is true. stopRefreshing only clears the flag, and
 * resetViews clears animations and restores the starting dot visibility. setUp installs this
 * header's tension indicator on the frame.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.utils.ToastUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class PullFreshHeader extends FrameLayout implements in.srain.cube.views.ptr.PtrUIHandler {
    /**
     * Length in milliseconds of each dot's scale-in animation.
     */
    private final int animationDuration = 500;
    /**
     * Gap passed to ZApplication.runDelayed between starting the second and third dots, and
     * between the third dot's start and the next cycle.
     */
    private final int stepDelay = 340;
    /**
     * Loop flag checked at the start of each cycle and each animation; set by startRefreshing and
     * cleared by stopRefreshing.
     */
    private boolean refreshing;
    private View headerView;
    private View redFirstView;
    private View whiteTwoView;
    private View redThreeView;
    private TextView tipsView;
    private in.srain.cube.views.ptr.indicator.PtrTensionIndicator indicator;
    private OnPullFreshListener pullFreshListener;

    public PullFreshHeader(Context context) {
        super(context);
        initView(context);
    }

    public PullFreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullFreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setOnPullFreshListener(OnPullFreshListener pullFreshListener) {
        this.pullFreshListener = pullFreshListener;
    }

    private void initView(Context context) {
        headerView = View.inflate(context, com.dortabex.center.R
                .layout.pullload_round_loading, this);
        redFirstView = ViewFinder.findView(this, R.id.vRedFirst);
        whiteTwoView = ViewFinder.findView(this, R.id.vWhiteTwo);
        redThreeView = ViewFinder.findView(this, R.id.vRedThree);
        tipsView = ViewFinder.findView(this, R.id.tvPullFreshTips);
        indicator = new in.srain.cube.views.ptr.indicator.PtrTensionIndicator();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        tipsView.setText(getStringRes(frame.getContext(), com.dortabex.center
                .R.string.loosen_update));
        resetViews();
        if (pullFreshListener != null) {
            pullFreshListener.onRefreshPrepared();
        }
    }



    @Override
    public View getRootView() {
        // View.inflate with this view as root returns this view, so headerView is the header
        // itself rather than the window's root view.
        return headerView;
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        tipsView.setText(getStringRes(frame.getContext(), com.dortabex.center
                .R.string.loosen_update));
        resetViews();
    }

    private String getStringRes(Context ctx, int res) {
        Resources resources = ctx.getResources();
        return resources.getString(res);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        tipsView.setText(getStringRes(frame.getContext(), com.dortabex.center
                .R.string.loosen_loading));
        startRefreshing();
        if (pullFreshListener != null) {
            pullFreshListener.onRefreshBegin();
        }
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // The tip text and toast depend on current connectivity, not on the refresh result,
        // because the callback carries no result.
        if (!NetworkUtils2.isNetworkAvailable()) {
            tipsView.setText(getStringRes(frame.getContext(), com.dortabex.center
                    .R.string.loosen_loading_error));
            ToastUtils.showReplacingToastRes(R.string
                    .loosen_network_unavailable);
        } else {
            tipsView.setText(getStringRes(frame.getContext(), com.dortabex.center
                    .R.string.loosen_loading_success));
        }
        stopRefreshing();
        if (pullFreshListener != null) {
            pullFreshListener.onRefreshFinished();
        }

    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                  in.srain.cube.views.ptr.indicator.PtrIndicator ptrIndicator) {
        // Pull progress as a fraction of the refresh offset; for example, an offset of 120 and a
        // position of 60 give 0.5. While the user is touching, this scales the first dot, so it
        // reaches full size at the release threshold.
        float percent = computeScale(frame.getOffsetToRefresh(), ptrIndicator
                .getCurrentPosY());
        if (isUnderTouch) {
            redFirstView.setScaleX(percent);
            redFirstView.setScaleY(percent);
        }
    }

    public void setUp(PtrFrameLayout ptrFrameLayout) {
        // Must be called on the frame for the tension indicator created in initView to be used.
        ptrFrameLayout.setPtrIndicator(indicator);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void startRefreshing() {
        refreshing = true;
        playRefreshSequence(0);
    }

    /**
     * One cycle after the given delay: the second dot appears and animates. One stepDelay later
     * the third dot starts, hides itself in onAnimationStart and schedules the next cycle a
     * further stepDelay on, at twice stepDelay. When the second dot's animation ends, it and the
     * first dot are hidden. When the third dot's animation ends, the first dot is shown again. A
     * new cycle can therefore begin before the previous one's animations have finished.
     */
    private void playRefreshSequence(int delay) {
        if (!isRefreshing()) {
            return;
        }
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                ViewFinder.show(whiteTwoView);
                animateView(whiteTwoView);
                ZApplication.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewFinder.show(redThreeView);
                        animateView(redThreeView);
                    }
                }, stepDelay);
            }
        }, delay);
    }

    private void animateView(View view) {
        if (!isRefreshing()) {
            return;
        }
        // The id is captured so one listener class can tell whether it is animating the second or
        // the third dot; for any other view the animation runs without side effects.
        final int id = view.getId();
        view.startAnimation(createScaleAnimation(new Animation
                .AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Starting the third dot's animation is what schedules the next cycle, so the loop
                // continues only while this branch keeps being reached.
                if (id == R.id.vRedThree) {
                    ViewFinder.hide(redThreeView);
                    playRefreshSequence(stepDelay);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (id == R.id.vWhiteTwo) {
                    ViewFinder.hide(whiteTwoView);
                    ViewFinder.hide(redFirstView);
                } else if (id == R.id.vRedThree) {
                    ViewFinder.show(redFirstView);
                }
            }
        }));
    }

    /**
     * Does not cancel posted runnables or running animations. Pending steps stop at their next
     * flag check, and resetViews, called from onUIReset, restores the views.
     */
    public void stopRefreshing() {
        refreshing = false;
    }

    public void resetViews() {
        // Clearing animations first stops any scale in progress, so the visibility set below is
        // what stays on screen.
        redFirstView.clearAnimation();
        whiteTwoView.clearAnimation();
        redThreeView.clearAnimation();

        ViewFinder.show(redFirstView);
        ViewFinder.hide(whiteTwoView);
        ViewFinder.hide(redThreeView);
    }


    private Animation createScaleAnimation(Animation.AnimationListener listener) {
        // Despite their names, these are scale factors: views grow from 20% to full size around
        // their centre.
        float fromPivot = 0.2f;
        float toPivot = 1.0f;
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromPivot, toPivot,
                fromPivot, toPivot, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                .RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(animationDuration);
        scaleAnimation.setAnimationListener(listener);
        return scaleAnimation;
    }

    private float computeScale(float totalHeight, float currentHeight) {
        // Caps the ratio at 1 once the pull reaches the refresh offset; this also returns 1
        // without dividing when both values are zero.
        if (currentHeight >= totalHeight) {
            return 1f;
        }
        return currentHeight / totalHeight;
    }

    public interface OnPullFreshListener {
        void onRefreshPrepared();

        void onRefreshBegin();

        void onRefreshFinished();
    }

}
