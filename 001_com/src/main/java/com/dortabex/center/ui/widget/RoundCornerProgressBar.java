/*
 * Fills the progress bar's inner layout with a fixed red left-to-right gradient that has rounded
 * corners and a stroke. It also sizes that layout to the fraction progress / max of the width
 * inside the padding. The layout resource and this styling are overrides of hooks in
 * BaseRoundCornerProgressBar, and the other hooks are left empty.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dortabex.center.R;

public class RoundCornerProgressBar extends BaseRoundCornerProgressBar {

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_round_corner_progress_bar;
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {
    }

    @Override
    protected void applyLayoutStyle(LinearLayout mLayoutProgress,float max,float progress,float totalWidth,
                                    int radius,int padding, int progressColor,
                                    boolean reverse,int strokeWidth,int strokeColor) {
        
        GradientDrawable shape=new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[]{Color.rgb(171,25,36),
                Color.rgb(206,61,62)});

        // The eight values are x and y radii for the four corners; padding / 2 is integer
        // division, so radius 10 and padding 5 give 8 on each corner.
        shape.setCornerRadii(new float[]{
                radius - padding / 2, radius - padding / 2,
                radius - padding / 2, radius - padding / 2,
                radius - padding / 2, radius - padding / 2,
                radius - padding / 2, radius - padding / 2
        });

        shape.setStroke(strokeWidth,strokeColor);

        // setBackground exists only from API 16; older devices use the deprecated setter.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            mLayoutProgress.setBackground(shape);
        }else{
            mLayoutProgress.setBackgroundDrawable(shape);
        }

        // 按进度计算宽度
        float width = (totalWidth - padding * 2) / (max / progress);
        ViewGroup.LayoutParams params = mLayoutProgress.getLayoutParams();
        params.width = (int) width;
        mLayoutProgress.setLayoutParams(params);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }
}
