/*
 * Draws the scanner overlay: a square frame sized in onMeasure, a border around it, a scan line
 * sweeping down the frame, and fading dots for points passed to addPoint. onDraw ends with
 * invalidate, so the view redraws every frame and both the line and the dot fading are timed by
 * the wall clock. getFrameRect exposes the same Rect that onMeasure fills in.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.dortabex.center.R;

import java.util.LinkedList;

public class CaptureView extends View {

    //扫描框大小      宽高 一样宽
    private Rect frameRect;

    //画笔
    private Paint paint;

    //光点坐标
    private LinkedList<ScanPoint> points;

    //扫描动画起始时间
    private long startTime = -1;

    //扫描条高度
    private int scanHeight = 0;

    //扫描边框
    private Drawable borderDrawable;

    //扫描线图
    private Drawable scanDrawable;

    public CaptureView(Context context) {
        super(context);
        init(context);
    }

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CaptureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor calls this, so the Rect, paint, point list and both drawables exist before
     * the first measure or draw.
     */
    public void init(Context context) {
        frameRect = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
        points = new LinkedList<>();

        borderDrawable = getResources().getDrawable(R.mipmap.decode_scan_border);
        scanDrawable = getResources().getDrawable(R.mipmap.decode_scan);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        /** 扫描框大小取控件width的60% */
        int frameWidth = (int) (width * 0.6);
        frameRect.left = width / 2 - frameWidth / 2;
        frameRect.right = frameRect.left + frameWidth;
        frameRect.top = height / 2 - frameWidth / 2  - frameWidth / 5;
        frameRect.bottom = frameRect.top + frameWidth;

        // 扫描边框 添加10px的padding
        borderDrawable.setBounds(frameRect.left - 10, frameRect.top - 10, frameRect.right + 10, frameRect.bottom + 10);


        // 扫描线宽度为扫描框宽度，高度按比例缩放
        scanHeight = scanDrawable.getIntrinsicHeight() * frameRect.width() / scanDrawable.getIntrinsicWidth();

    }

    /**
     * Returns the field itself, so it is all zeros before the first measure and callers see later
     * onMeasure updates.
     */
    public Rect getFrameRect() {
        return frameRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制扫描框外的区域
        paint.setColor(0x00000000);
        paint.setStyle(Paint.Style.FILL);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // 上
        canvas.drawRect(0, 0, width, frameRect.top, paint);
        // 左
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, paint);
        // 右
        canvas.drawRect(frameRect.right, frameRect.top, width, frameRect.bottom, paint);
        // 下
        canvas.drawRect(0, frameRect.bottom, width, height, paint);

        /** 画每个光点 */
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        long currentTime = System.currentTimeMillis();

        // 把过期的点移除(currentTime-scanTime>=200)
        while (points.size() > 0 && currentTime - points.peek().time >= 200) {
            points.poll();
        }

        // 根据剩下的点的年龄（scanTime-curentTime）画出每个点的半径（年龄越大，半径越小）
        for (int i = 0; i < points.size(); i++) {
            ScanPoint p = points.get(i);
            // A fresh dot has radius 5. At age 100 ms the radius is 500/200 = 2, and from 161 ms
            // it is 0, so the dot is skipped until it is removed at 200 ms.
            int radius = (int) ((200 - currentTime + p.time) * 5 / 200);
            if (radius > 0) {
                canvas.drawCircle(frameRect.left + p.x, frameRect.top + p.y, radius, paint);
            }
        }

        /** 画扫描线 */
        long now = System.currentTimeMillis();

        // 初始化时
        if (startTime < 0) {
            startTime = now;
        }

        // 以控件左上角顶点为参照点，扫描线到达顶部时 scanTop=0，到达底部时 scanTop=frameRect.height()
        int scanTop = (int) ((now - startTime) % 2000);
        // 扫描条实现下移功能
        if ((scanTop >= 0) && (scanTop <= 1000)) {
              // Maps 0..1000 ms onto 0..frame height: 500 ms over a 600 px frame gives offset 300.
              // The clip cuts off any part of the line below the frame.
              scanTop = frameRect.height() * 2 * scanTop / 2000;
            canvas.save();
            // 保存canvas状态，方便后面的恢复，恢复后会撤销范围限定和图形变换
            canvas.clipRect(frameRect);
            // 裁剪的区域；
            scanDrawable.setBounds(frameRect.left, frameRect.top + scanTop, frameRect.right, frameRect.top + scanHeight + scanTop);
            scanDrawable.draw(canvas);
            canvas.restore();
        }
        borderDrawable.draw(canvas);
        invalidate();
    }

    /**
     * Keeps at most 10 dots by dropping the oldest before adding. The new time stamp starts the
     * dot's 200 ms fade.
     */
    public void addPoint(ResultPoint point) {
        ScanPoint p = new ScanPoint();
        p.time = System.currentTimeMillis();
        p.x = point.getX();
        p.y = point.getY();
        // 上限10个光点
        if (points.size() >= 10) {
            points.poll();
        }
        points.add(p);
    }

    private class ScanPoint {
        public float x;
        public float y;
        public long time;
    }
}
