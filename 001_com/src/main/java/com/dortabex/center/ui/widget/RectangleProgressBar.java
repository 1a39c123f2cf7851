/*
 * Configures a horizontal progress bar whose layout comes from getLayoutId, and sizes it in
 * drawProgressWithExtra. That method gives a LinearLayout a two-colour left-to-right gradient with
 * rounded corners and a stroke, then sets the layout's width from the numbers passed in. setupView
 * looks up the secondary and main progress views by id; the other base-class hooks are left empty
 * here.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dortabex.center.R;

/**
 * 线性进度条
 */
public class RectangleProgressBar extends BaseCircleProgressBar implements View.OnClickListener {

    private View secondaryLayout;

    private View progressLayout;

    public RectangleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {

    }

    @Override
    protected void drawProgress(LinearLayout linearLayout, float startPosition, float sweepAngle, float wheelSize, int wheelColor, int wheelWidth, int wheelShadowColor, boolean isAnim, int animDelay, int animInterval) {

    }

    @Override
    protected void setupView() {
        secondaryLayout = findViewById(R.id.layout_secondary_progress);
        progressLayout = findViewById(R.id.layout_progress);
    }

    @Override
    protected void refreshView() {

    }

    @Override
    protected void drawProgressWithExtra(LinearLayout linearLayout, float startPosition, float sweepAngle, float wheelSize, int wheelColor, int wheelWidth, int wheelShadowColor, boolean isAnim, int animDelay, int animInterval, int style) {
        int[] colors;

        // any other style keeps a transparent gradient
        colors = new int[2];

        // Style 0 gives a dark-to-bright red gradient; style 1 gives a flat light grey, since both
        // of its colours are the same.
        switch (style) {
            case 0:
                colors = new int[]{Color.parseColor("#B22C2D"), Color.parseColor("#EE4142")};
                break;
            case 1:
                colors = new int[]{Color.parseColor("#E9E9E9"), Color.parseColor("#E9E9E9")};
                break;
            default:
                break;
        }

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        // Corner radius is wheelColor minus half of wheelWidth, using integer division: wheelColor
        // 20 and wheelWidth 5 give 20 - 2 = 18, applied to all four corners as eight x/y values.
        int r = wheelColor - wheelWidth / 2;
        gradientDrawable.setCornerRadii(new float[]{r, r, r, r, r, r, r, r});
        // Stroke width is taken from animDelay and stroke colour from animInterval.
        gradientDrawable.setStroke(animDelay, animInterval);

        // setBackground exists only from API 16 (Jelly Bean), so older devices go through
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            linearLayout.setBackground(gradientDrawable);
        } else {
            linearLayout.setBackgroundDrawable(gradientDrawable);
        }

        // Width is the inner size (wheelSize less two wheelWidth) divided by the
        // startPosition/sweepAngle ratio, then truncated: wheelSize 300, wheelWidth 10,
        // startPosition 50 and sweepAngle 100 give 280 / 0.5 = 560.
        int totalProgressWidth = (int) ((wheelSize- wheelWidth*2) / (startPosition/ sweepAngle));

        // The params object is changed in place and then set back, so the view requests a new
        // layout pass with the new width.
        ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
        lp.width = totalProgressWidth;

        linearLayout.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_progress_bar;
    }
}
