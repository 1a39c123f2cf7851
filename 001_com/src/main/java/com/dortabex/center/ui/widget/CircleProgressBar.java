package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress ring: a grey circle with an arc from the top, clockwise, over progress/max of
 * the turn, shaded from the start colour to the end colour.
 */
public class CircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private int startColor = Color.parseColor("#FFB22C2D");
    private int endColor = Color.parseColor("#FFB22C2D");

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setProgressStartColor(int color) {
        startColor = color;
        invalidate();
    }

    public void setProgressEndColor(int color) {
        endColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        float half = stroke / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        paint.setStrokeWidth(stroke);
        paint.setShader(null);
        paint.setColor(Color.parseColor("#FFE5E5E5"));
        canvas.drawArc(oval, 0, 360, false, paint);
        if (max <= 0 || progress <= 0) {
            return;
        }
        float sweep = 360f * progress / max;
        SweepGradient gradient = new SweepGradient(oval.centerX(), oval.centerY(),
                new int[]{startColor, endColor}, new float[]{0f, sweep / 360f});
        canvas.save();
        canvas.rotate(-90, oval.centerX(), oval.centerY());
        paint.setShader(gradient);
        canvas.drawArc(oval, 0, sweep, false, paint);
        canvas.restore();
    }
}
