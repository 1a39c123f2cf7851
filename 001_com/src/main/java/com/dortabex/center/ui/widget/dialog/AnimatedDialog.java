/*
 * Base dialog that plays an enter animation when shown and, when asked to close, an exit animation
 * before it actually closes. Subclasses pass in the view to slide and call these helpers
 * themselves. The optional overlay view fades in and out alongside the content slide.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dortabex.center.R;

/**
 * 带有动画效果的对话框
 */
public class AnimatedDialog extends Dialog {
    /**
     * Faded in and out together with the content; both helpers skip it while it is null.
     */
    private View overlayView;

    public AnimatedDialog(Context context) {
        super(context, R.style.FullScreenTranslucentDialog);
    }

    protected void showWithAnimation(View contentView) {
        //overlayView渐变动画
        Animation animIn = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_alpha_in);
        if (overlayView != null) {
            overlayView.startAnimation(animIn);
        }

        //contentView位移动画
        Animation animTran = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_tran_in_bottom);
        if (contentView != null) {
            contentView.startAnimation(animTran);
        }
    }

    /**
     * The dialog closes from the end callback of the content's exit animation. With a null
     * contentView that animation never starts, so this method leaves the dialog open.
     */
    protected void dismissWithAnimation(View contentView) {
        Animation animDismiss = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_tran_out_bottom);
        if (contentView != null) {
            contentView.startAnimation(animDismiss);
        }
        Animation animDismissTran = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_alpha_out);
        if (overlayView != null) {
            overlayView.startAnimation(animDismissTran);
        }
        //contentView退出动画结束后关闭对话框
        animDismiss.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


}
