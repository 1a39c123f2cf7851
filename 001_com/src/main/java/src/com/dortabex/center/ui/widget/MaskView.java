/*
 * Full-view dimming overlay with one clear rounded-rectangle hole, whose position, size and corner
 * radius are set by setMaskRect, which then redraws the view.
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

public class MaskView extends View {
    private Paint paint;
    private PorterDuffXfermode xfermode;
    private int left;
    private int top;
    private int width;
    private int height;
    private int radius;

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        initLayer();
    }

    private void initLayer(){
        // A software layer renders the view into its own offscreen buffer, so the SRC_OUT blend in
        // onDraw cuts against the rounded rectangle drawn just before it.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The mask color set below has partial alpha and stays on the paint between frames, so
        // alpha is forced opaque before the hole shape is drawn.
        paint.setAlpha(255);
        canvas.drawRoundRect(left,top,left + width,top + height,radius, radius,paint);
        paint.setColor(getContext().getResources().getColor(R.color.color_99000000));
        paint.setXfermode(xfermode);
        // SRC_OUT keeps the mask color only where nothing was drawn; e.g. setMaskRect(100, 200,
        // 300, 80, 16) leaves (100,200) to (400,280) clear with 16-pixel corners.
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // Clearing the mode lets the next frame draw the hole shape normally.
        paint.setXfermode(null);
    }

    public void setMaskRect(int left, int top, int width, int height, int radius){
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.radius = radius;
        invalidate();
    }
}
