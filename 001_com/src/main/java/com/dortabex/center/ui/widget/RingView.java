/*
 * Draws a single translucent filled circle. Its center comes from the constructor or setCenter,
 * and its radius comes from setRingWidth, scaled by InjectGameManager.scaleY. The circle has no
 * visible size until setRingWidth sets a positive radius.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.utils.LogUtils2;

public class RingView extends View {

    private final Paint paint;
    private final Context context;
    private int centerX;
    private int centerY;
    private int ringWidth;

    public RingView(Context context) {

        // Without explicit values the center is the view's top-left corner (0, 0).
        this(context,0,0);
    }

    public RingView(Context context, int centerX, int centerY) {
        this(context, null, centerX, centerY);

    }

    public RingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public RingView(Context context, AttributeSet attrs, int centerX, int centerY) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAlpha(100);
        paint.setColor(getContext().getResources().getColor(R.color.main_primary_40));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public void setRingWidth(int ringWidth){
        LogUtils2.logDebug("#####R#####",""+ringWidth+"####"+this.ringWidth);
        // The value becomes the circle's radius after scaling. For example, 100 with a scale of
        // 1.5 gives 150 px, truncated to int. invalidate then redraws with it.
        this.ringWidth = (int) (ringWidth* InjectGameManager.scaleY);
        invalidate();
    }

    /**
     * Does not invalidate, so the new center appears on the next redraw, such as the one
     * setRingWidth triggers.
     */
    public void setCenter(int centerX,int centerY){
        this.centerX =centerX;
        this.centerY = centerY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStrokeWidth(1);
        canvas.drawCircle(centerX, centerY,ringWidth,paint);
        super.onDraw(canvas);
    }
}
