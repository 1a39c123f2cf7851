/*
 * Draws an image view clipped to a rounded rectangle that covers its full bounds, with the corner
 * radius starting at the px32 dimension in pixels and replaceable through setRadius.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dortabex.center.R;

public class ExRoundImageView extends AppCompatImageView {
    /**
     * Corner radius in pixels, used as both the x and the y radius of every corner.
     */
    private int radius;

    public ExRoundImageView(Context context) {
        super(context);
        radius = getContext().getResources().getDimensionPixelSize(R.dimen.px32);
    }

    public ExRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = getContext().getResources().getDimensionPixelSize(R.dimen.px32);
    }

    public ExRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = getContext().getResources().getDimensionPixelSize(R.dimen.px32);
    }

    /**
     * Only stores the value and does not invalidate, so the new radius shows on the next draw
     * unless the caller calls invalidate().
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        path.addRoundRect(
                rectF,
                radius,
                radius,
                Path.Direction.CW
        );
        // Clipping before super.onDraw confines the image drawing to the rounded shape; the
        // background is drawn earlier by draw(), outside this clip.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
