package com.dortabex.center.ui.widget;

import android.view.animation.Interpolator;

/**
 * A spring: the value overshoots the end and settles on it in damped swings. The factor is the
 * length of one swing as a share of the animation, so a smaller factor swings more often (1 gives
 * one soft bounce, 0.5 two).
 */
public class FactorInterpolator implements Interpolator {
    private final float factor;

    public FactorInterpolator(float factor) {
        this.factor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
    }
}
