/*
 * Draws a circular progress indicator: a thin translucent white ring with a translucent white pie
 * sector inside it whose angle follows a 0–100 value. setAngle converts that value to degrees and
 * requests a redraw. onSizeChanged records the view size, and onDraw centres the canvas on it to
 * size both shapes.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class SectorProgressView extends View {

    /**
     * Sweep in degrees (0–360), not the percentage passed to setAngle, so getAngle returns
     * degrees.
     */
    private int sweepAngle;
    private int width;
    private int height;
    private Paint fillPaint;
    private RectF arcRect;
    private RectF borderRect;
    private Paint borderPaint;

    public SectorProgressView(Context context) {
        this(context, null);
    }

    public SectorProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectorProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }


    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setARGB(140, 255, 255, 255);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        arcRect = new RectF();
        borderRect = new RectF();

        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setARGB(200, 255, 255, 255);
        borderPaint.setStrokeWidth(2);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(width / 2, height / 2);

        // Both radii use integer half of the shorter side. The 2px border sits 1px in so its
        // stroke stays inside the bounds, and the fill is 6px in to leave a gap. Example: a 100x80
        // view gives a border radius of 39 and a fill radius of 34.
        float fillRadius = Math.min(width, height) / 2 - 6;
        arcRect.set(-fillRadius, -fillRadius, fillRadius, fillRadius);
        float borderRadius = Math.min(width, height) / 2 - 1;
        borderRect.set(-borderRadius, -borderRadius, borderRadius, borderRadius);
        canvas.drawArc(borderRect, 0, 360, false, borderPaint);
        // useCenter=true closes the arc through the origin into a pie slice, starting at 0 degrees
        // (3 o'clock) and sweeping clockwise.
        canvas.drawArc(arcRect, 0, sweepAngle, true, fillPaint);
    }


    public int getAngle() {
        return sweepAngle;
    }

    /**
     * Multiplies the percentage by 3.6, so 25 becomes 90 degrees. Float rounding of 3.6f * 100 can
     * truncate below 360 on the int cast, so 100 is pinned to a full circle.
     */
    public void setAngle(int angle) {
        this.sweepAngle = (int) (3.6f * angle);
        if (angle == 100) {
            this.sweepAngle = 360;
        }
        invalidate();
    }

}
