package com.dortabex.center.ui.preview.wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dot indicator of the image preview: one dot per page, and a white dot that slides with the pager
 * from the current page's dot to the next one.
 */
public class BezierBannerView extends View implements ViewPager.OnPageChangeListener {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int count;
    private int position;
    private float offset;

    public BezierBannerView(Context context) {
        this(context, null);
    }

    public BezierBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BezierBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 16 * density;
        dotPaint.setColor(0x80FFFFFF);
        selectedPaint.setColor(0xFFFFFFFF);
    }

    public void attachToViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(this);
        count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        position = viewPager.getCurrentItem();
        offset = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count > 0 ? (count - 1) * spacing + 2 * radius : 0) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 1) {
            return;
        }
        float startX = (getWidth() - (count - 1) * spacing) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, y, radius, dotPaint);
        }
        canvas.drawCircle(startX + (position + offset) * spacing, y, radius, selectedPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
