/*
 * Builds a ValueAnimator that changes a view's height from start to end pixels, writing each
 * animated int into the view's layout params through HeightUpdateListener. The caller sets any
 * duration and starts the returned animator.
 */
package com.dortabex.center.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class HeightAnimationHelper {
    public static Animator createHeightAnimator(View view, int start, int end) {
        ValueAnimator va = ValueAnimator.ofInt(start, end);
        HeightUpdateListener mUpdateListener = new HeightUpdateListener(view);
        va.addUpdateListener(mUpdateListener);
        return va;
    }

    public static class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private final View targetView;

        public HeightUpdateListener(View target) {
            targetView = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            final int value = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
            // The view must already have layout params; setting them again requests a new layout,
            // so the height change shows.
            layoutParams.height = value;
            targetView.setLayoutParams(layoutParams);
        }
    }
}
