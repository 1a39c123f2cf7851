/*
 * Draws the filled part of a rounded progress bar. drawProgress paints shadeContainer with a
 * left-to-right two-color gradient picked from the current theme flag, rounds and outlines it,
 * then sets its width to the progress share of the available width. The other hooks of
 * BaseCircleProgressBar are overridden with empty bodies, and the layout comes from getLayoutId.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dortabex.center.R;
import com.dortabex.center.application.ThemeHelper;

public class ShadeProgressBar extends BaseCircleProgressBar {

    public ShadeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_round_corner_progress_bar;
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {

    }

    @Override
    protected void setupView() {

    }

    @Override
    protected void refreshView() {

    }

    @Override
    protected void drawProgressWithExtra(LinearLayout shadeContainer, float maxValue, float shadeValue, float screenWidth, int cornerRadius, int paddingSpace, int progressColor, boolean useScreenWidth, int borderWidth, int borderColor, int bgColor) {

    }

    @Override
    protected void drawProgress(LinearLayout shadeContainer, float maxValue, float shadeValue, float screenWidth, int cornerRadius, int paddingSpace, int progressColor, boolean useScreenWidth, int borderWidth, int borderColor) {
        int[] gradientColors;
        // Gradient colors follow the current theme
        switch (ThemeHelper.getFlagValue()) {
            case 259:
                gradientColors = new int[]{0xFF00A6CE, 0xFF00C1DE};
                break;
            case 260:
                gradientColors = new int[]{0xFFFA7497, 0xFFFDA3BA};
                break;
            default:
                gradientColors = new int[]{0xFFAB1924, 0xFFCE3D3E};
                break;
        }
        GradientDrawable gradientDrawable =
                new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);

        // The fill sits inside the padding, so its corners shrink by half the padding:
        // cornerRadius 30 with paddingSpace 20 gives 20, using integer division.
        int innerCornerRadius = cornerRadius - paddingSpace / 2;
        // Eight values, an x/y radius pair for each of the four corners, all equal here.
        gradientDrawable.setCornerRadii(new float[]{
                innerCornerRadius, innerCornerRadius,
                innerCornerRadius, innerCornerRadius,
                innerCornerRadius, innerCornerRadius,
                innerCornerRadius, innerCornerRadius
        });
        gradientDrawable.setStroke(borderWidth, borderColor);
        // setBackground exists only from API 16; older releases need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            shadeContainer.setBackground(gradientDrawable);
        } else {
            shadeContainer.setBackgroundDrawable(gradientDrawable);
        }

        // Width is the space between both paddings scaled by shadeValue/maxValue, then truncated:
        // screenWidth 1000, paddingSpace 20, maxValue 100 and shadeValue 25 give (1000 - 40) / 4 =
        // 240.
        int finalWidth = (int) ((screenWidth - paddingSpace * 2) / (maxValue / shadeValue));
        // Writing the width into the existing layout params and setting them back makes the
        // container lay out again at that width.
        ViewGroup.LayoutParams layoutParams = shadeContainer.getLayoutParams();
        layoutParams.width = finalWidth;
        shadeContainer.setLayoutParams(layoutParams);
    }

}
