/*
 * Draws a horizontal progress bar: a rounded background shape, then a progress shape of the same
 * size slid left so that its right edge sits at progress/maxProgress of the width. Both are drawn
 * inside a saveLayer, and the progress shape uses SRC_ATOP, so it appears only over background
 * pixels and takes on the background's rounded outline. Colors come from hex strings parsed on
 * every draw, and the size is cached from the measure and size-change callbacks.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.dortabex.center.R;

/**
 * 圆角的progress bar
 */
public class RoundedProgressBarEx extends View {

    private int viewWidth;
    private int viewHeight;
    private int maxProgress = 100;
    private int progress = 0;
    private int[] colors = new int[]{getResources().getColor(R.color.color_EE4142), getResources().getColor(R.color.color_b22c2d)};

    Paint paint;
    Xfermode xfermode;
    private String colorBcg;
    private String colorProgress;

    public RoundedProgressBarEx(Context context){
        this(context, null);
    }

    public RoundedProgressBarEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(0);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        paint = new Paint();
        paint.setFilterBitmap(false);
        colorBcg = "#ffffff";
        colorProgress = "#B22C2D";
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Rounded to the nearest pixel. Example: progress 30 of 100 on a 200 px bar gives 60.5,
        // stored as 60.
        int progress_x = (int) ((progress * 1.0f / maxProgress) * viewWidth + 0.5f); //当前进度位置

        // The layer keeps SRC_ATOP working against this bar's own background rather than whatever
        // is already on the canvas.
        int saveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        paint.setColor(Color.parseColor(colorBcg));
        paint.setShader(null);
        paint.setAntiAlias(true);
        int radius = getContext().getResources().getDimensionPixelSize(R.dimen.px5);
        RectF rectF = new RectF(0, 0, viewWidth, viewHeight);
        // The corner radius is a quarter of the height minus the px5 dimension, in integer math.
        // For example, a height of 40 gives 10 minus that dimension.
        canvas.drawRoundRect(rectF, viewHeight / 4 - radius, viewHeight / 4 - radius, paint);   // 背景
        paint.setXfermode(xfermode);

        paint.setColor(Color.parseColor(colorProgress));
        // 进度条与背景等宽，向左平移后只露出已完成部分
        RectF rectF_progress = new RectF(progress_x - viewWidth, 0, progress_x, viewHeight);
        canvas.drawRoundRect(rectF_progress, viewHeight / 4 - radius, viewHeight / 4 - radius, paint);
        // The paint is shared across draws, so the mode is cleared to keep the next background
        // from being drawn with SRC_ATOP.
        paint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        invalidate();
    }


    /**
     * 设置进度
     *
     * @param progress 0 一 maxProgress之间的某个值
     */
    public void setProgress(int progress) {
        // Clamps against the current maxProgress: -5 becomes 0, and 150 becomes 100 when the
        // maximum is 100. A later setMaxProgress does not clamp again.
        progress = progress < 0 ? 0 : progress;
        progress = progress > maxProgress ? maxProgress : progress;
        this.progress = progress;
        invalidate();
    }

    /**
     * 设置最大进度
     * @param maxProgress 最大进度
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public String getColorBcg() {
        return colorBcg;
    }

    /**
     * The color setters do not request a redraw, so a new color shows at the next draw. The string
     * must be accepted by Color.parseColor, which throws IllegalArgumentException when onDraw
     * parses it otherwise.
     */
    public void setColorBcg(String colorBcg) {
        this.colorBcg = colorBcg;
    }

    public String getColorProgress() {
        return colorProgress;
    }

    public void setColorProgress(String colorProgress) {
        this.colorProgress = colorProgress;
    }

    public int[] getColor() {
        return colors;
    }

    public void setColor(int[] colors) {
        this.colors = colors;
    }
}
