/*
 * Draws an image view with only its top two corners rounded. onDraw joins a rounded rectangle over
 * the whole view with a plain rectangle that starts one radius down, so the lower corners come out
 * square. The radius starts at the px32 dimension and setRadius replaces it.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dortabex.center.R;

public class ExRoundTopImageView extends AppCompatImageView {
    private int radius;

    public ExRoundTopImageView(Context context) {
        super(context);
        radius = getContext().getResources().getDimensionPixelSize(R.dimen.px32);
    }

    public ExRoundTopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = getContext().getResources().getDimensionPixelSize(R.dimen.px32);
    }

    public ExRoundTopImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = getContext().getResources().getDimensionPixelSize(R.dimen.px32);
    }

    /**
     * Takes effect on the next draw, since no invalidate is issued here.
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
        // This rectangle runs from y = radius to past the bottom and fills in the bottom rounded
        // corners. For example, radius 32 on a 200 px tall view covers 32..232, so only the top
        // corners keep their curve.
        path.addRect(
                new RectF(0, radius, getWidth(), getHeight() + radius),
                Path.Direction.CW
        );
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
