/*
 * Draws a dimming overlay across the whole view with one rounded-rectangle hole cut out of it, and
 * the hole's place depends on the current type. The mask size starts as the display size and is
 * replaced by the view's own size after each global layout, followed by a redraw. onDraw fills an
 * offscreen layer, clears the hole from it with SRC_OUT, and then composites the layer back.
 * getRectF works out the hole from dimension resources and maskWidth, and setType picks which of
 * its branches runs and triggers a redraw.
 */
package com.dortabex.center.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dortabex.center.R;

public class HollowOutMaskView extends View {
    private Paint paint = new Paint();
    private int maskWidth,maskHeight;
    private int type;

    public HollowOutMaskView(Context context) {
        this(context,null);
    }

    public HollowOutMaskView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public HollowOutMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Until the first layout pass reports a real size, the display size stands in for the mask
        // bounds.
        if(maskWidth==0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            maskWidth = dm.widthPixels;
            maskHeight = dm.heightPixels;
        }
        // The listener is kept, so it fires on every global layout pass and the mask follows later
        // resizes of the view.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                maskWidth = getWidth();
                maskHeight = getHeight();
                invalidate();
            }
        });
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onDraw(Canvas canvas) {
        float rx, ry;

        // The offscreen layer limits SRC_OUT to the mask's own pixels, so the clear cuts through
        // the dim fill and not through whatever lies under the view; restoreToCount then draws the
        // layer onto the canvas.
        int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(),
                null, Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        paint.setColor(getResources().getColor(R.color.color_99000000));//设置区域外颜色值
        canvas.drawRect(0,0,maskWidth,maskHeight,paint);
        //用 SRC_OUT 把下面画的区域挖空

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setColor(Color.TRANSPARENT);
        // Both corner radii come from the same dimension, so the corners are circular.
        rx = getContext().getResources().getDimensionPixelSize(R.dimen.px32);
        ry = rx;
        RectF mRectF = getRectF();
        canvas.drawRoundRect(mRectF, rx,ry, paint);//圆角矩形
        // The paint is reused on every frame, so the normal mode is restored before the next fill.
        paint.setXfermode(null);
        canvas.restoreToCount(layerId);
    }

    /**
     * Types 0 and 2, plus any value other than 0 to 2, measure the hole from fixed offsets, and
     * type 2 also takes maskWidth into account. Type 1 anchors the hole to the right edge. For
     * example, with maskWidth 1080 and px258 and px157 resolving to 258 and 157 pixels, type 1
     * gives left 665 and right 822.
     */
    private RectF getRectF(){
        float mLeft = 0,mTop = 0,mRight= 0,mBottom = 0;
        if(type==0){
            mLeft = getContext().getResources().getDimensionPixelSize(R.dimen.px12);
            mTop = getContext().getResources().getDimensionPixelSize(R.dimen.px1240);
            mRight = getContext().getResources().getDimensionPixelSize(R.dimen.px546) ;
            float bHeight = getContext().getResources().getDimensionPixelSize(R.dimen.px478);
            mBottom = mTop+bHeight;
        }else if(type==1){
            mTop = getContext().getResources().getDimensionPixelSize(R.dimen.px112);
            float bHeight = getContext().getResources().getDimensionPixelSize(R.dimen.px130);
            mBottom = mTop+bHeight;
            float right = getContext().getResources().getDimensionPixelSize(R.dimen.px258);
            float left = getContext().getResources().getDimensionPixelSize(R.dimen.px157);
            mLeft = maskWidth-right-left;
            mRight = maskWidth-right;
        }else if(type==2){
            mTop = getContext().getResources().getDimensionPixelSize(R.dimen.px554);
            float bHeight = getContext().getResources().getDimensionPixelSize(R.dimen.px477);
            mBottom = mTop+bHeight;
            mLeft = getContext().getResources().getDimensionPixelSize(R.dimen.px14);
            float right = getContext().getResources().getDimensionPixelSize(R.dimen.px14);
            mRight = maskWidth-right;
        }else{
            mLeft = getContext().getResources().getDimensionPixelSize(R.dimen.px12);
            mTop = getContext().getResources().getDimensionPixelSize(R.dimen.px1312);
            mRight = getContext().getResources().getDimensionPixelSize(R.dimen.px546) ;
            float bHeight = getContext().getResources().getDimensionPixelSize(R.dimen.px478);
            mBottom = mTop+bHeight;
        }
        return new RectF(mLeft,mTop,mRight,mBottom);
    }

    /**
     * The new type is read by the next onDraw, which invalidate schedules.
     */
    public void setType(int type){
        this.type = type;
        invalidate();
    }
}
