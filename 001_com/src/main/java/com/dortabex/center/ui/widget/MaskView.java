/*
 * Draws a translucent overlay across the whole view with a transparent rounded-rectangle cut-out.
 * The cut-out's position, size and corner radius come from setRoundRectBounds, which stores the
 * values and triggers a redraw.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.utils.LogUtils;

/**
 *  遮罩
 */
public class MaskView extends View {
    private Paint paint;
    /**
     * All of these are zero until setRoundRectBounds is called, so early draws have an empty
     * cut-out and the overlay covers the entire view.
     */
    private int top, left, width, height,radius;
    private PorterDuffXfermode xfermode;


    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        initLayer();
        LogUtils.log(getWidth()+"#"+getHeight()+"\n", "test1");
    }

    private void initLayer() {
        // A software layer gives the view its own offscreen bitmap, so the SRC_OUT blend in onDraw
        // cuts against the round rect drawn just before it.
        setLayerType(View.LAYER_TYPE_SOFTWARE,null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Full alpha makes the round rect opaque in the destination, so SRC_OUT leaves no overlay
        // color inside it. This matters on redraws, when the paint still carries the overlay color
        // set below.
        paint.setAlpha(255);
        canvas.drawRoundRect(left,top,left+width,top+height,radius,radius,paint);
        paint.setColor(getContext().getResources().getColor(R.color.color_99000000));
        paint.setXfermode(xfermode);
        LogUtils.log(getWidth()+"#"+getHeight()+"\n", "test1");
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        // Clears the blend mode so the next onDraw paints the round rect normally.
        paint.setXfermode(null);
    }

    /**
     * 设置透明矩形区域
     *
     * @param left   距离左边
     * @param top    距离顶部
     * @param width  宽度
     * @param height 高度
     * @param radius 圆角
     */
    public void setRoundRectBounds(int left,int top,int width,int height,int radius) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.radius = radius;
        invalidate();
    }
}
