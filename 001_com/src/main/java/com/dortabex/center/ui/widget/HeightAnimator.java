/*
 * Animates a view's height by writing each interpolated integer from a ValueAnimator into the
 * view's layout params. animateHeight only builds the animator, so the caller must start it and
 * can set a duration or add listeners first.
 */
package com.dortabex.center.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class HeightAnimator {

    public static Animator animateHeight(View view, int fromHeight, int toHeight) {
        ValueAnimator anim = ValueAnimator.ofInt(fromHeight, toHeight);
        anim.addUpdateListener(new HeightUpdateListener(view));
        return anim;
    }

    public static class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final View view;

        public HeightUpdateListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // Re-setting the mutated params is what requests a new layout. The view must already
            // have layout params, which means it needs a parent.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
            view.setLayoutParams(layoutParams);
        }
    }

}
