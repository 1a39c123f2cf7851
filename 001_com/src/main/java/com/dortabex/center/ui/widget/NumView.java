/*
 * Draws one fixed string near the middle of the view, using a paint set up once in the constructor
 * and a text measurement repeated on every draw to place the string.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dortabex.center.R;

public class NumView extends View {
    private String text;
    private final Paint textPaint;
    private final Context context;

    public NumView(Context context, String text) {
        this(context, null, text);
    }

    public NumView(Context context, AttributeSet attrs, String text) {
        super(context, attrs);
        this.text = text;
        this.context = context;
        //实例化画笔
        textPaint = new Paint();
        textPaint.setColor(getContext().getResources().getColor(R.color.cl_while));
        textPaint.setTextSize(30.0f);
        textPaint.setStrokeWidth(2.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        // The measured glyph box shifts the draw point; for example, a 100x60 view and a 40x20 box
        // give x = 50 - 10 + 2 = 42 and y = 30 + 10 = 40. Because text.length() is read here, text
        // must be non-null.
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        //文字X坐标:View水平中心稍作偏移
        int x = (getMeasuredWidth() / 2 - bounds.width() / 4) + 2;

        // 将文字中心点Y坐标置于View中心点Y坐标作为基准线
        int y = getMeasuredHeight() / 2 + bounds.height() / 2;

        //位于该View中心
        canvas.drawText(text, x, y, textPaint);
    }


}
