/*
 * Draws a grid with axes and a line through a series of points, and places one ImageView dot over
 * each point that the user can drag. setPoints stores the data values, then on a posted run, once
 * the view is measured, maps each to pixels with toPixelPoint, adds a dot and keeps that same
 * PointF in pixelPoints. A dot's touch listener moves its shared PointF, kept between its
 * neighbours and inside the plot, and onDraw redraws the line from pixelPoints. When a drag ends
 * every pixel point is mapped back with toDataPoint and passed to the DateChangeListener, which
 * also gets a progress fraction on each move.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dortabex.center.R;

import java.util.ArrayList;
import java.util.List;

public class LineChartView extends RelativeLayout {

    // 刻度
    private int gridCount = 15;
    // 视图宽高
    private int viewWidth;
    private int viewHeight;
    // 点圆点的布局坐标点记录地点
    private ArrayList<PointF> pixelPoints = new ArrayList<PointF>();
    // 数据库中的数据点记录地点
    private List<PointF> dataPoints = new ArrayList<PointF>();
    // X轴的点范围
    private float maxX = 255;
    // Y轴的点范围
    private float maxY = 255;

    private int dotSize;

    private int padding;
    // 点的线颜色
    private int lineColor;

    private Drawable dotDrawable;

    /**
     * When false, the dot touch listeners return false and ignore drags.
     */
    private boolean draggable = true;

    private DateChangeListener dateListener;

    public void setDateChangeListener(DateChangeListener dateListener) {
        this.dateListener = dateListener;
    }

    public LineChartView(Context mContext, AttributeSet attrs, int defStyle) {
        super(mContext, attrs, defStyle);
        // A ViewGroup skips onDraw unless told otherwise, and the grid and line are drawn there.
        setWillNotDraw(false);
        // Styled attributes are read by position: index 2 is the dot size, falling back to the
        // px20 dimension, 0 is the line color and 1 the dot drawable.
        TypedArray array = getContext().obtainStyledAttributes(attrs,
                R.styleable.LineChartView, defStyle, 0);
        dotSize = array.getDimensionPixelSize(
                2, getResources()
                        .getDimensionPixelSize(R.dimen.px20));
        // Half the dot size, so a dot centered on an edge of the plot stays inside the view.
        padding = dotSize / 2;
        lineColor = array.getColor(0,
                Color.BLUE);
        if (array.hasValue(1)) {
            dotDrawable = array
                    .getDrawable(1);
        }

    }

    public LineChartView(Context mContext) {
        this(mContext, null);
    }

    public LineChartView(Context mContext, AttributeSet attrs) {
        this(mContext, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for the pixel conversions and onDraw; both are zero before the first measure,
        // which is why setPoints defers its conversion with post.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Right and bottom edges of the plot area; on each axis the plot spans from padding to
        // these.
        float xMax = viewWidth - padding;
        float yMax = viewHeight - padding;
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(5);
        mPaint.setColor(Color.BLACK);

        Paint mGridPaint = new Paint();
        mGridPaint.setStrokeWidth(2);
        mGridPaint.setColor(Color.parseColor("#a7a7a7"));

        // Draws gridCount + 1 evenly spaced lines per axis, from the far edge down to the axes.
        // With width 320 and padding 10, xMax is 310 and the step is 300 / 15 = 20, so vertical
        // lines fall at x = 310, 290 and so on down to 10.
        for (int i = gridCount; i >= 0; i--) {
            float x = (xMax - padding) / gridCount * i + padding;
            canvas.drawLine(x, padding, x, yMax, mGridPaint);
            float y = (yMax - padding) / gridCount * i + padding;
            canvas.drawLine(padding, y, xMax, y, mGridPaint);
            // The last pass draws the thicker black axes, so they lie over the grid lines.
            if (i == 0) {
                // 绘制坐标轴Y轴
                canvas.drawLine(padding, padding, padding, yMax, mPaint);

                // 绘制坐标X轴
                canvas.drawLine(padding, yMax, xMax, yMax, mPaint);
            }
        }
        mGridPaint.setColor(lineColor);
        mGridPaint.setStrokeWidth(6);
        // The line starts at the origin corner (padding, yMax), which is where data point (0, 0)
        // maps, then joins each point to the one before it.
        for (int i = 0; i < pixelPoints.size(); i++) {
            if (i == 0) {
                canvas.drawLine(padding, yMax, pixelPoints.get(i).x,
                        pixelPoints.get(i).y, mGridPaint);
            } else {
                PointF point = pixelPoints.get(i - 1);
                canvas.drawLine(point.x, point.y, pixelPoints.get(i).x,
                        pixelPoints.get(i).y, mGridPaint);
            }
        }

    }

    public interface DateChangeListener {
        /**
         * 按示数百分比和下标回调
         *
         * @param percent
         * @param position
         */
        void onDateChanged(float percent, int position);

        /**
         * 回调发生过变化的点
         *
         * @param xAndYDataPoints
         */
        void onPointsChanged(List<PointF> xAndYDataPoints);
    }

    /**
     * @param can 按钮是否可拖拽
     */
    public void setCanDrag(boolean can) {
        draggable = can;
        // Shows or hides every child, which here are the dots, along with turning dragging on or
        // off.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(can ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 设置点集合
     *
     * @param newDataPoints
     * @param canDraggble
     */
    public void setPoints(List<PointF> newDataPoints, final boolean canDraggble) {
        this.draggable = canDraggble;
        // A null list changes only the drag flag and keeps the current points.
        if (newDataPoints != null) {
            // Clearing pixelPoints here leaves only the grid drawn until the posted rebuild runs.
            pixelPoints.clear();
            dataPoints.clear();
            dataPoints.addAll(newDataPoints);
            // Posted so the conversion uses the measured width and height; each run first removes
            // the old dots, then rebuilds pixelPoints from dataPoints.
            post(new Runnable() {

                @Override
                public void run() {
                    removeAllViews();
                    pixelPoints.clear();
                    for (int i = 0; i < dataPoints.size(); i++) {
                        // 在界面上绘制圆点的坐标
                        PointF dataPoint = dataPoints.get(i);
                        PointF pixelPoint = toPixelPoint(dataPoint);
                        // The same PointF goes to the dot and to pixelPoints, so dragging the dot
                        // updates the line.
                        addDotView(pixelPoint, i, canDraggble);
                        pixelPoints.add(pixelPoint);
                    }
                    postInvalidate();
                }
            });

        }

    }

    /**
     * 生成数据点对应的像素点
     *
     * @param dataPoint
     * @return
     */
    private PointF toPixelPoint(PointF dataPoint) {
        // Maps 0 to maxX onto padding to viewWidth - padding, and 0 to maxY bottom-up. With width
        // 530, padding 10 and maxX 255 the scale is 510 / 255 = 2, so x 100 becomes 210; with
        // height 275 the y scale is 1, so y 100 becomes 265 - 100 = 165.
        PointF pixelPoint = new PointF();
        pixelPoint.x = ((viewWidth - padding * 2) / maxX * dataPoint.x)
                + padding;
        pixelPoint.y = (viewHeight - padding)
                - ((viewHeight - padding * 2) / maxY * dataPoint.y);
        return pixelPoint;
    }

    private PointF toDataPoint(PointF pixelPoint) {
        // Inverse of toPixelPoint, rounded to whole units: pixel x 210 with scale 2 and padding 10
        // gives (210 - 10) / 2 = 100.
        PointF dataPoint = new PointF();
        dataPoint.x = (pixelPoint.x - padding)
                / ((viewWidth - padding * 2) / maxX);
        dataPoint.y = (viewHeight - padding - pixelPoint.y)
                / ((viewHeight - padding * 2) / maxY);
        dataPoint.x = Math.round(dataPoint.x);
        dataPoint.y = Math.round(dataPoint.y);
        return dataPoint;
    }

    /**
     * 添加圆点到界面上
     * @param pixelPoint 圆点的坐标
     * @param position 圆点的位置，从0开始
     * @param show 是否显示
     */
    private void addDotView(final PointF pixelPoint, final int position, final boolean show) {
        ImageView dotView = new ImageView(getContext());
        dotView.setImageDrawable(dotDrawable);
        dotView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams params = new LayoutParams(dotSize, dotSize);
        addView(dotView, params);
        // Offsets by half the size so the dot is centered on its point.
        dotView.setX(pixelPoint.x - dotSize / 2);
        dotView.setY(pixelPoint.y - dotSize / 2);
        dotView.setVisibility(show?VISIBLE:INVISIBLE);
        dotView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int actionMasked = event.getAction();
                if (!draggable) {
                    return false;
                }
                // On press the parent is asked not to intercept, so a scrolling container does not
                // take over the drag.
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    // 禁止滑动
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                    // New top-left position that puts the dot's center under the finger.
                    float x = v.getX() + event.getX() - dotSize / 2;
                    float y = v.getY() + event.getY() - dotSize / 2;
                    // Keeps the center inside the plot, between padding and the width or height
                    // minus padding.
                    if (x < padding - dotSize / 2) {
                        x = padding - dotSize / 2;
                    } else if (x > viewWidth - dotSize / 2 - padding) {
                        x = viewWidth - dotSize / 2 - padding;
                    }
                    if (y < padding - dotSize / 2) {
                        y = padding - dotSize / 2;
                    } else if (y > viewHeight - dotSize / 2 - padding) {
                        y = viewHeight - dotSize / 2 - padding;
                    }

                    // 往左移不能超过前一个点
                    if (position > 0) {
                        // The center may not go left of, or lower than, the previous point, nor
                        // right of, or higher than, the next one, so x and y never decrease along
                        // the line.
                        PointF lPoint = pixelPoints.get(position - 1);
                        if (x < lPoint.x - dotSize / 2) {
                            x = lPoint.x - dotSize / 2;
                        }
                        if (y > lPoint.y - dotSize / 2) {
                            y = lPoint.y - dotSize / 2;
                        }
                    }
                    // 往右移不能超过后一个点
                    if (position < pixelPoints.size() - 1) {
                        PointF lPoint = pixelPoints.get(position + 1);
                        if (x > lPoint.x - dotSize / 2) {
                            x = lPoint.x - dotSize / 2;
                        }
                        if (y < lPoint.y - dotSize / 2) {
                            y = lPoint.y - dotSize / 2;
                        }
                    }
                    // The last dot keeps its x and moves only up and down.
                    if (position != pixelPoints.size() - 1) {
                        v.setX(x);
                        pixelPoint.x = x + dotSize / 2;
                    }

                    v.setY(y);
                    pixelPoint.y = y + dotSize / 2;
                    if (dateListener != null) {
                        // Progress is the distance right plus up from the bottom-left corner, over
                        // width plus height less twice the padding. With width 300, height 200 and
                        // padding 10 the total is 480; a center at (160, 110) gives 160 + 90 =
                        // 250, so percent is about 0.52.
                        float totalDistence = viewWidth + viewHeight - 2
                                * padding;
                        float currentDitance = pixelPoint.x
                                + (viewHeight - pixelPoint.y);
                        float percent = currentDitance / totalDistence;
                        dateListener.onDateChanged(percent, position);
                    }
                    postInvalidate();
                } else {
                    // Any other action, such as release or cancel, hands scrolling back to the
                    // parent and reports all points in data units.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (dateListener != null) {
                        List<PointF> list = new ArrayList<PointF>();
                        for (int i = 0; i < pixelPoints.size(); i++) {
                            PointF point = pixelPoints.get(i);
                            PointF pointF = toDataPoint(point);
                            list.add(pointF);
                        }
                        dateListener.onPointsChanged(list);
                    }
                }
                // Returning true while dragging is on keeps the later move and release events
                // coming to this dot.
                return true;
            }
        });
    }
}
