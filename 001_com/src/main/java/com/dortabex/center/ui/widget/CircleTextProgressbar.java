/*
 * Draws a circular progress indicator around a TextView's text: a filled inner disc whose color
 * follows the view's drawable state, an outline ring, the centered text, and a progress arc whose
 * sweep is progress out of 100. onMeasure forces a square size so the circle is not cut off.
 * onDraw paints everything itself with one shared Paint, switching its style and color between
 * steps. Progress is kept in 0..100. progressRunnable moves it by one every timeMillis/100 ms in
 * the direction set by progressType, reports each value to the listener, and reposts itself until
 * a bound is passed.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dortabex.center.R;

/**
 * 带文字的圆形进度条 <br>
 * <br>
 * <b>技巧</b><br>
 * 本控件使用的时候,推荐在宽度和高度都设置为wrap_content,这样在使用padding和layout_margin等共同布局的时候更为方便准确,
 * 同时可以发挥宽高不一致的时候,用最大值的作为圆的直径的特色.<br>
 * 和系统文本框相似,当在宽或高中的一个维度制定了mach_parent的时候,直径便会以该值为基础,而不会存在layout_width=match_parent的时候,
 * 圆被截取一部分的问题.<br>
 */
public class CircleTextProgressbar extends TextView {

    private int outLineColor = Color.BLACK;//外圆线的颜色
    private int outLineWidth = 2;//外圆的宽度

    private ColorStateList inCircleColorList = ColorStateList.valueOf(Color.TRANSPARENT);//内圆的颜色（实体填充）
    /**
     * Resolved color of inCircleColorList for the current drawable state; updateInCircleColor
     * refreshes it and invalidates only when the resolved value actually changes.
     */
    private int inCircleColor;

    private int progressColor = Color.BLUE;//进度条的颜色
    private int progressLineWidth = 8;//进度条的宽度
    private ProgressListener progressListener;

    private Paint circlePaint = new Paint();//使用一个画笔来画所有的内容
    private RectF arcRect = new RectF();//绘制圆弧的边框
    private int progress = 100;//进度
    private ProgressType progressType = ProgressType.COUNT_BACK;//进度显示 正序 或者 倒序 显示
    /**
     * Duration of a full 0 to 100 run; each step of progressRunnable waits timeMillis/100 ms, so
     * the default 3000 gives 30 ms per step.
     */
    private long timeMillis = 3000;//完成进度的总时长

    /**
     * Reused on every draw; getDrawingRect fills it, so it includes the current scroll offset.
     */
    final Rect drawingRect = new Rect();

    /**
     * Passed unchanged with every ProgressListener callback.
     */
    private int progressTag = 0;


    public CircleTextProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public CircleTextProgressbar(Context context) {
        this(context, null);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //初始化属性
    private void initAttributes(Context context, AttributeSet attrs) {
        circlePaint.setAntiAlias(true);
        // Index 0 of the CircleTextProgressbar styleable is read as the inner circle color list;
        // without it the disc stays transparent.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleTextProgressbar);
        if (array.hasValue(0)) {
            inCircleColorList = array.getColorStateList(0);
        } else {
            inCircleColorList = ColorStateList.valueOf(Color.TRANSPARENT);
        }
        // Resolved here so the field matches the initial drawable state; later state changes go
        // through updateInCircleColor.
        inCircleColor = inCircleColorList.getColorForState(getDrawableState(), Color.TRANSPARENT);
        array.recycle();
    }

    /**
     * 设置外圆的颜色
     *
     * @param color 颜色
     */
    public void setOutLineColor(@ColorInt int color) {
        outLineColor = color;
        invalidate();
    }

    /**
     * 设置外圆的宽度
     *
     * @param width 宽度
     */
    public void setOutLineWidth(@ColorInt int width) {
        outLineWidth = width;
        invalidate();
    }

    /**
     * 设置内圆的颜色(实心圆)
     *
     * @param color 颜色
     */
    public void setInCircleColor(@ColorInt int color) {
        // Only the list is replaced. onDraw resolves the color from the list on each draw, so the
        // new color shows after the invalidate even though inCircleColor is not updated here.
        inCircleColorList = ColorStateList.valueOf(color);
        invalidate();
    }

    private void updateInCircleColor() {
        //内圆的颜色
        int color = inCircleColorList.getColorForState(getDrawableState(), Color.TRANSPARENT);
        if (inCircleColor != color) {
            inCircleColor = color;
            invalidate();
        }
    }

    /**
     * 设置进度条的颜色
     *
     * @param color 进度条颜色
     */
    public void setProgressColor(@ColorInt int color) {
        progressColor = color;
        invalidate();
    }

    /**
     * 设置进度条的宽度
     *
     * @param width 进度条宽度
     */
    public void setProgressLineWidth(int width) {
        progressLineWidth = width;
        invalidate();
    }

    /**
     * 设置完成的进度,
     *
     * @param progress 进度
     */
    public void setProgress(int progress) {
        // Out of range values are clamped, e.g. 150 becomes 100 and -5 becomes 0.
        this.progress = clampProgress(progress);
        invalidate();//更新显示
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 最长完成时间
     *
     * @param timeMillis 时间,毫秒
     */
    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
        invalidate();
    }

    public long getTimeMillis() {
        return timeMillis;
    }


    /**
     * 进度显示类型
     *
     * @param progressType 正序或倒序显示
     */
    public void setProgressType(ProgressType progressType) {
        this.progressType = progressType;
        // COUNT restarts at 0 and COUNT_BACK at 100, so the next step of progressRunnable moves
        // away from the start value.
        resetProgress();//这个类型变化了,进度也应该清空
        invalidate();
    }

    //重置进度
    private void resetProgress() {
        //根据类型设定进度,正序从0开始,倒序从100开始
        switch (progressType) {
            case COUNT:
                progress = 0;
                break;
            case COUNT_BACK:
                progress = 100;
                break;
        }
    }

    public ProgressType getProgressType() {
        return progressType;
    }

    /**
     * 停止动画(仅仅是停止)
     */
    public void stopProgress() {
        // Only the pending step is removed; progress keeps its current value, so posting
        // progressRunnable again continues from there.
        removeCallbacks(progressRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        getDrawingRect(drawingRect);
        // Radius is half the shorter side, computed with integer division before the float
        // conversion, e.g. a 141 by 141 rect gives 70.
        float contentRadius = (drawingRect.height() > drawingRect.width() ? drawingRect.width() : drawingRect.height()) / 2;
        int color = inCircleColorList.getColorForState(getDrawableState(), Color.TRANSPARENT);
        //1,画实心的圆
        circlePaint.setStyle(Paint.Style.FILL);//画笔的绘制类型
        circlePaint.setColor(color);
        // Shrinking the disc by the whole outline width makes it end at the inner edge of the ring
        // drawn next. That ring is stroked at contentRadius - outLineWidth/2, so with the default
        // width 2 it spans radii contentRadius-2 to contentRadius.
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), contentRadius - outLineWidth, circlePaint);
        //2,外圆的线画出来
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(outLineWidth);
        circlePaint.setColor(outLineColor);
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), contentRadius - outLineWidth / 2, circlePaint);

        //3,字体的绘制
        //为了获取实时的文本颜色
        Paint textPaint = getPaint();
        // getCurrentTextColor follows the textColor state list. super.onDraw is never called, so
        // this is the only place the text is painted.
        textPaint.setColor(getCurrentTextColor());//文本的颜色,兼容了颜色列表的色值
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        //当设置的对齐方式为居中的时候,绘制的坐标一定要是中间的基线坐标才可以.
        float centerY = drawingRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;//居中绘制
        canvas.drawText(getText().toString(), drawingRect.centerX(), centerY, textPaint);

        //4,画进度条的线,进度条的半径
        circlePaint.setColor(progressColor);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(progressLineWidth);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);//圆弧的头尾为圆弧,这样看起来更柔和一些
        // The arc rect is inset by half the summed widths on each side: defaults 8 and 2 give
        // space 10, so a 5 px inset. The sweep is progress*360/100 in integer math starting at 0
        // degrees, e.g. 33 gives 118 degrees.
        int space = progressLineWidth + outLineWidth;
        //圆弧边框向内缩进进度条与外圆线宽之和的一半
        arcRect.set(drawingRect.left + space / 2, drawingRect.top + space / 2, drawingRect.right - space / 2, drawingRect.bottom - space / 2);
        //从0度开始,按进度绘制圆弧
        canvas.drawArc(arcRect, 0, progress * 360 / 100, false, circlePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //1,选择最长的一个边,确定长宽是一致的.
        int space = (outLineWidth + progressLineWidth) * 4;//预留四倍的线宽作为空白
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // Side is the larger measured side plus four times both line widths; with the defaults (2
        // and 8) a 100 by 60 measure becomes 140 by 140.
        int fixMax = width > height ? width : height;
        fixMax += space;//扩展一部分空白区域
        setMeasuredDimension(fixMax, fixMax);
    }

    //状态的改变
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        //更新内圆颜色
        updateInCircleColor();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the posted step so progressRunnable does not keep reposting itself after the
        // view leaves the window.
        removeCallbacks(progressRunnable);
    }

    /**
     * 进度变化的类型
     */
    public enum ProgressType {
        COUNT,//正计数
        COUNT_BACK//逆向计数
    }

    public interface ProgressListener {
        /**
         * 进度变化回调（状态变化的回调）
         *
         * @param progressTag 进度标志位
         * @param progress    进度值
         */
        void onProgress(int progressTag, int progress);
    }


    /**
     * Keeps progress within 0..100; used by setProgress and to pin the value once progressRunnable
     * passes a bound.
     */
    private int clampProgress(int progress) {
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }
        return progress;
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing any pending copy first keeps only one step queued even if run is posted
            // more than once.
            removeCallbacks(this);
            switch (progressType) {
                case COUNT:
                    progress++;
                    break;
                case COUNT_BACK:
                    progress--;
                    break;
            }
            // Listener, redraw and repost happen only for in-range values. Stepping past a bound
            // (COUNT from 100 to 101, COUNT_BACK from 0 to -1) pins the value back with no
            // callback and no repost, which ends the run.
            if (progress >= 0 && progress <= 100) {//保证不越界
                if (null != progressListener) {
                    progressListener.onProgress(progressTag, progress);
                }
                invalidate();
                // Delay per step uses long division, e.g. 3000 gives 30 ms; a timeMillis under 100
                // gives 0, so steps post with no delay.
                postDelayed(this, timeMillis / 100);
            } else {
                progress = clampProgress(progress);//卡位０或者100
            }
        }
    };

}
