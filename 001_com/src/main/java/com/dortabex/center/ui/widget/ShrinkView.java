/*
 * Plays a short animation of a translucent black ring of radius 2000 over a red background. A
 * Handler started from the constructor thickens the ring's stroke and moves its centre down every
 * 10 ms until the stroke limit is reached. Each step then redraws.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class ShrinkView extends View {
    private int strokeWidth = 0;
    private int centerY = getHeight()/2;
    private Paint paint;

    public ShrinkView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public ShrinkView(@NonNull Context context) {
        this(context, null, 0);
    }

    public ShrinkView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint(){
        paint = new Paint();
        handler.sendEmptyMessageDelayed(1,0);
    }

    /**
     * Field initializers run before the constructor body, so this handler exists by the time
     * initPaint posts the first message with no delay.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The stroke grows by 400 per tick while the next value stays under 3800: 0, 400, …
            // 3600, then stops after nine steps. The centre moves only while it is more than 400px
            // above the bottom edge.
            if (strokeWidth+400 < 3800){
                strokeWidth+=400;
                if (centerY < getHeight() - 400) {
                    centerY += 50;
                }
                invalidate();
                handler.sendEmptyMessageDelayed(1,10);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.RED);
        Paint paint = new Paint();
        paint.setARGB(100, 0, 0, 0);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        canvas.drawCircle(getWidth()/2, centerY, 2000, paint);
    }
}
