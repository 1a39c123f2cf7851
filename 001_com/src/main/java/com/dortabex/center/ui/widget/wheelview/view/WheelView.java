package com.dortabex.center.ui.widget.wheelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dortabex.center.ui.widget.wheelview.adapter.WheelAdapter;
import com.dortabex.center.ui.widget.wheelview.gesture.FlingGestureListener;
import com.dortabex.center.ui.widget.wheelview.gesture.WheelItemSelectedListener;
import com.dortabex.center.ui.widget.wheelview.item.TextItem;
import com.dortabex.center.ui.widget.wheelview.scroll.InertiaScrollTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Vertical picker wheel. The items scroll by totalScrollY pixels from the initial position; a
 * fling scrolls on by inertia (InertiaScrollTask), and every scroll ends snapped to the nearest
 * item, which is reported to the listener. A cyclic wheel wraps around its ends.
 */
public class WheelView extends View {

    /** Redraw after a scroll step. */
    private static final int MSG_INVALIDATE = 1000;
    /** Snap to the nearest item. */
    private static final int MSG_SMOOTH_SCROLL = 2000;
    /** Report the selected item. */
    private static final int MSG_ITEM_SELECTED = 3000;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final Timer timer = new Timer(true);
    private TimerTask scrollTask;

    private WheelAdapter adapter;
    private WheelItemSelectedListener listener;
    private boolean cyclic;
    private int itemsVisibleCount = 5;
    private int initPosition;
    private int totalScrollY;
    private int selectedItem;
    private float lastY;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INVALIDATE:
                    invalidate();
                    break;
                case MSG_SMOOTH_SCROLL:
                    snapToItem();
                    break;
                case MSG_ITEM_SELECTED:
                    if (listener != null) {
                        listener.onItemSelected(getCurrentItem());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics());
        centerPaint.setTextSize(textSize);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.parseColor("#333333"));
        outerPaint.setTextSize(textSize * 0.85f);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setColor(Color.parseColor("#AAAAAA"));
        linePaint.setColor(Color.parseColor("#E0E0E0"));
        gestureDetector = new GestureDetector(context, new FlingGestureListener(this));
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        if (initPosition >= getItemsCount()) {
            initPosition = Math.max(0, getItemsCount() - 1);
        }
        totalScrollY = 0;
        selectedItem = initPosition;
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(WheelItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public boolean isLoop() {
        return cyclic;
    }

    /** Odd counts keep the selected item in the middle; even counts are raised by one. */
    public void setItemsVisibleCount(int count) {
        itemsVisibleCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
        invalidate();
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public void setCurrentItem(int item) {
        cancelScroll();
        if (item >= 0 && item < getItemsCount()) {
            initPosition = item;
        }
        totalScrollY = 0;
        selectedItem = initPosition;
        invalidate();
    }

    public int getCurrentItem() {
        return selectedItem;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public int getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(int totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    public float getItemHeight() {
        int height = getHeight() > 0 ? getHeight() : getMeasuredHeight();
        return (float) height / itemsVisibleCount;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /** Scrolls on by inertia from the fling's vertical velocity. */
    public void startFling(float velocityY) {
        cancelScroll();
        scrollTask = new InertiaScrollTask(this, velocityY);
        timer.schedule(scrollTask, 0, 5);
    }

    public void cancelScroll() {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
    }

    /** Moves totalScrollY onto the nearest whole item, then reports the selected item. */
    private void snapToItem() {
        float itemHeight = getItemHeight();
        if (itemHeight <= 0 || getItemsCount() == 0) {
            return;
        }
        int offset = Math.round(totalScrollY / itemHeight);
        if (!cyclic) {
            offset = Math.max(-initPosition, Math.min(offset, getItemsCount() - 1 - initPosition));
        }
        totalScrollY = (int) (offset * itemHeight);
        selectedItem = indexOf(initPosition + offset);
        invalidate();
        handler.sendEmptyMessage(MSG_ITEM_SELECTED);
    }

    /** Wraps an index into the item range (cyclic) or clamps it (not cyclic). */
    private int indexOf(int position) {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        if (cyclic) {
            return ((position % count) + count) % count;
        }
        return Math.max(0, Math.min(position, count - 1));
    }

    private String textOf(int index) {
        Object item = adapter.getItem(index);
        if (item instanceof TextItem) {
            return ((TextItem) item).getText();
        }
        return String.valueOf(item);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int defaultHeight = (int) (centerPaint.getTextSize() * 2.2f * itemsVisibleCount);
        setMeasuredDimension(width, resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        float itemHeight = getItemHeight();
        if (count == 0 || itemHeight <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        int offset = (int) Math.floor(totalScrollY / itemHeight);
        float remainder = totalScrollY - offset * itemHeight;
        int half = itemsVisibleCount / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int position = initPosition + offset + i;
            if (!cyclic && (position < 0 || position >= count)) {
                continue;
            }
            float itemCenter = centerY + i * itemHeight - remainder;
            Paint paint = Math.abs(itemCenter - centerY) < itemHeight / 2 ? centerPaint : outerPaint;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = itemCenter - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(textOf(indexOf(position)), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelScroll();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - event.getRawY();
                lastY = event.getRawY();
                totalScrollY += (int) dy;
                invalidate();
                break;
            default:
                handler.sendEmptyMessage(MSG_SMOOTH_SCROLL);
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelScroll();
    }
}
