package com.dortabex.center.ui.inject;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SizeAnimation extends Animation {
    private View target;
    private int endHeight;
    private int endWidth;
    private Context context;
    private int startSize;
    // 0: width only, 1: height only, 2: width and height
    private int mode = 0;
    private boolean absolute;

    public SizeAnimation(View view, int endHeight, int endWidth, Context context) {
        this.target = view;
        this.endHeight = endHeight;
        this.endWidth = endWidth;
        this.context = context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setAbsolute(boolean absolute) {
        this.absolute = absolute;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int height = target.getHeight();
        int width = target.getWidth();
        int dh;
        int dw;
        if (absolute) {
            dh = endHeight - height;
            dw = endWidth - width;
        } else {
            int size = startSize;
            dh = size - height;
            dw = size - width;
        }
        if (mode == 1 || mode == 2) {
            target.getLayoutParams().height = (int) (height + (dh * interpolatedTime));
        }

        if (mode == 0 || mode == 2) {
            target.getLayoutParams().width = (int) (width + (dw * interpolatedTime));
        }

        target.requestLayout();
        if (target.getVisibility() == View.GONE) {
            target.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
