/*
 * A progress-bar flavour of BaseCircleProgressBar whose only real work is drawProgress. That
 * method gives the progress view a stroked GradientDrawable with equal rounded corners, then sets
 * its width from the ratio of the two position values. The other hooks are empty, so all layout
 * and attribute handling comes from the base class.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dortabex.center.R;

public class CustomProgressBar extends BaseCircleProgressBar {
    /**
     * -1 means "no override": drawProgress then uses the defaultWidth handed in by the base class
     * until setProgressStrokeWidth sets a pixel value.
     */
    private int strokeWidth = -1;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_round_corner_progress_bar;
    }

    @Override
    protected void drawProgressWithExtra(LinearLayout view, float xPosition, float yPosition, float width, int startPosition, int padding, int defaultColor, boolean isLineStroke, int defaultWidth, int defalutStroke, int extra) {

    }

    @Override
    protected void drawProgress(LinearLayout view, float xPosition, float yPosition, float width, int startPosition, int padding, int defaultColor, boolean isLineStroke, int defaultWidth, int defalutStroke) {
        int _strokeWidth = this.strokeWidth == -1 ? defaultWidth : this.strokeWidth;
        GradientDrawable shapeDrawable = createDrawable(defaultColor);
        float[] radius = new float[8];
        // All eight entries (an x and y radius for each of the four corners) get the same value.
        // padding / 2 is integer division: startPosition 10 and padding 5 give 10 - 2 = 8.
        radius[0] = startPosition - padding / 2;
        radius[1] = startPosition - padding / 2;
        radius[2] = startPosition - padding / 2;
        radius[3] = startPosition - padding / 2;

        radius[4] = startPosition - padding / 2;
        radius[5] = startPosition - padding / 2;
        radius[6] = startPosition - padding / 2;
        radius[7] = startPosition - padding / 2;

        shapeDrawable.setCornerRadii(radius);
        shapeDrawable.setStroke(_strokeWidth, defalutStroke);
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(shapeDrawable);
        } else {
            view.setBackgroundDrawable(shapeDrawable);
        }
        // Equivalent to (width - 2*padding) * yPosition / xPosition. With width 200, padding 10,
        // xPosition 100 and yPosition 25, it gives 180 / 4 = 45 px. A yPosition of 0 gives width
        // 0.
        int progressWidth = (int) ((width - 2 * padding) / (xPosition / yPosition));
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = progressWidth;
        view.setLayoutParams(layoutParams);
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {

    }

    @Override
    protected void setupView() {

    }

    public void setProgressStrokeWidth(int pxWidth){
        this.strokeWidth = pxWidth;
    }

    @Override
    protected void refreshView() {

    }
}
