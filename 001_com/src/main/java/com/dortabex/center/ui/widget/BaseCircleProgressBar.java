package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dortabex.center.R;

/**
 * A progress bar made of rounded layouts: a background, a progress layer and a secondary progress
 * layer, each as wide as its share of max. Subclasses give the layout and draw the layers.
 */
public abstract class BaseCircleProgressBar extends LinearLayout {

    private LinearLayout layoutBackground;
    private LinearLayout layoutProgress;
    private LinearLayout layoutSecondaryProgress;

    private float max = 100f;
    private float progress;
    private float secondaryProgress;
    private int totalWidth;
    private int radius = 30;
    private int padding;
    private int colorBackground = Color.parseColor("#757575");
    private int colorProgress = Color.parseColor("#CE3D3E");
    private int colorSecondaryProgress = Color.parseColor("#E9E9E9");
    private int strokeWidth;
    private int strokeColor = Color.TRANSPARENT;
    private boolean isReverse;

    public BaseCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        layoutBackground = (LinearLayout) findViewById(R.id.layout_background);
        layoutProgress = (LinearLayout) findViewById(R.id.layout_progress);
        layoutSecondaryProgress = (LinearLayout) findViewById(R.id.layout_secondary_progress);
        initAttributes(context, attrs);
        setupView();
    }

    /** The layout holding layout_background, layout_progress and layout_secondary_progress. */
    public abstract int getLayoutId();

    protected abstract void initAttributes(Context context, AttributeSet attrs);

    protected abstract void setupView();

    /** Called after every redraw of the layers. */
    protected abstract void refreshView();

    /** Sizes and paints the progress layer: its width is (width - 2 * padding) * progress / max. */
    protected abstract void drawProgress(LinearLayout view, float max, float progress, float width, int radius,
                                         int padding, int color, boolean isReverse, int strokeWidth, int strokeColor);

    /** As drawProgress, for the secondary layer; extra is 1 for it. */
    protected abstract void drawProgressWithExtra(LinearLayout view, float max, float progress, float width, int radius,
                                                  int padding, int color, boolean isReverse, int strokeWidth,
                                                  int strokeColor, int extra);

    /** A rectangle of the colour with the bar's corner radius. */
    protected GradientDrawable createDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        totalWidth = w;
        drawAll();
    }

    private void drawAll() {
        if (totalWidth <= 0) {
            return;
        }
        if (layoutBackground != null) {
            GradientDrawable background = createDrawable(colorBackground);
            layoutBackground.setBackground(background);
            layoutBackground.setPadding(padding, padding, padding, padding);
        }
        if (layoutProgress != null) {
            drawProgress(layoutProgress, max, progress, totalWidth, radius, padding, colorProgress, isReverse,
                    strokeWidth, strokeColor);
        }
        if (layoutSecondaryProgress != null) {
            drawProgressWithExtra(layoutSecondaryProgress, max, secondaryProgress, totalWidth, radius, padding,
                    colorSecondaryProgress, isReverse, strokeWidth, strokeColor, 1);
        }
        refreshView();
    }

    public void setMax(float max) {
        if (max >= 0) {
            this.max = max;
        }
        if (progress > this.max) {
            progress = this.max;
        }
        drawAll();
    }

    /** Clamped to 0..max. */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        drawAll();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        drawAll();
    }
}
