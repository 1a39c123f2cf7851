/*
 * Paints a diagonal linear gradient behind the text, clipped so the top-right and bottom-left
 * corners are rounded by cornerRadius while the top-left and bottom-right corners stay square. The
 * colors start from two fixed values and can be replaced with setGradientColors. The shader is
 * sized in onSizeChanged, and onDraw builds the clip path each time.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dortabex.center.R;

public class RadianGradientTextView extends AppCompatTextView {
    private LinearGradient gradient;
    private int startColor;
    private int endColor;
    private RectF topLeftRect;
    private RectF bottomRightRect;
    private Path path;
    private RectF contentRect;
    private Paint paint;
    /**
     * Read when the field initializes, which runs after the superclass constructor and before
     * initPaint.
     */
    private int cornerRadius = getContext().getResources().getDimensionPixelSize(R.dimen.px32);

    public RadianGradientTextView(Context context) {
        super(context);
        initPaint();
    }

    public RadianGradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RadianGradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        contentRect = new RectF();
        topLeftRect = new RectF();
        bottomRightRect = new RectF();
        startColor = Color.parseColor("#60BCFF");
        endColor = Color.parseColor("#226DFF");
    }

    public void setGradientColors(int startColor,int endColor){
        this.startColor=startColor;
        this.endColor=endColor;
        // No shader exists before the first size change, so only the colors are kept until
        // onSizeChanged runs.
        if (gradient != null) {
            gradient = new LinearGradient(0, 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shader is built here and rebuilt when the colors change, from the colors held at
        // that moment. It runs from the top-left corner to the bottom-right corner.
        gradient = new LinearGradient(0, 0, w, h, startColor, endColor, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip is the rounded rectangle joined with two quarter rectangles. At 200x80,
        // (0,0,100,40) and (100,40,200,80) fill in those two corners, leaving only the other two
        // rounded.
        path.reset();
        contentRect.set(0f, 0f, getWidth(), getHeight());
        topLeftRect.set(0f, 0f, getWidth() >> 1, getHeight() >> 1);
        bottomRightRect.set(getWidth() >> 1, getHeight() >> 1, getWidth(), getHeight());
        path.addRoundRect(contentRect, cornerRadius, cornerRadius, Path.Direction.CW);
        path.addRect(topLeftRect, Path.Direction.CW);
        path.addRect(bottomRightRect, Path.Direction.CW);
        // The clip is never restored, so the text drawn by super.onDraw is clipped to the same
        // shape and lands on top of the gradient.
        canvas.clipPath(path);
        canvas.drawRect(0f, 0f, getWidth(), getHeight(), paint);
        super.onDraw(canvas);
    }
}
