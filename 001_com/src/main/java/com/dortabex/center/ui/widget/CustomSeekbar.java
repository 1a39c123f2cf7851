package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Seek bar with a fixed number of labelled stops. The thumb snaps to the stop nearest the
 * finger; when the finger lifts, the listener is told the stop's position.
 */
public class CustomSeekbar extends View {

    private final List<String> items = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private OnTouchSelectListener listener;

    public CustomSeekbar(Context context) {
        this(context, null);
    }

    public CustomSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStrokeWidth(dp(3));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
        textPaint.setColor(Color.parseColor("#666666"));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** The labels of the stops, left to right. */
    public void setItems(List<String> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        progress = Math.max(0, Math.min(progress, this.items.size() - 1));
        invalidate();
    }

    /** Moves the thumb to a stop without telling the listener. */
    public void setProgress(int progress) {
        if (progress >= 0 && progress < items.size()) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setResponseOnTouch(OnTouchSelectListener listener) {
        this.listener = listener;
    }

    private float stopX(int index) {
        float margin = dp(24);
        if (items.size() < 2) {
            return getWidth() / 2f;
        }
        return margin + (getWidth() - 2 * margin) * index / (items.size() - 1);
    }

    private float lineY() {
        return getHeight() / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        float y = lineY();
        linePaint.setColor(Color.parseColor("#E9E9E9"));
        canvas.drawLine(stopX(0), y, stopX(items.size() - 1), y, linePaint);
        linePaint.setColor(Color.parseColor("#FF2E2E"));
        canvas.drawLine(stopX(0), y, stopX(progress), y, linePaint);
        for (int i = 0; i < items.size(); i++) {
            linePaint.setColor(i <= progress ? Color.parseColor("#FF2E2E") : Color.parseColor("#E9E9E9"));
            canvas.drawCircle(stopX(i), y, dp(5), linePaint);
            canvas.drawText(items.get(i), stopX(i), y + dp(24), textPaint);
        }
        linePaint.setColor(Color.WHITE);
        canvas.drawCircle(stopX(progress), y, dp(9), linePaint);
        linePaint.setColor(Color.parseColor("#FF2E2E"));
        canvas.drawCircle(stopX(progress), y, dp(6), linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty() || !isEnabled()) {
            return false;
        }
        int nearest = 0;
        for (int i = 1; i < items.size(); i++) {
            if (Math.abs(event.getX() - stopX(i)) < Math.abs(event.getX() - stopX(nearest))) {
                nearest = i;
            }
        }
        if (nearest != progress) {
            progress = nearest;
            invalidate();
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onTouchResponse(progress);
        }
        return true;
    }

    public interface OnTouchSelectListener {
        void onTouchResponse(int position);
    }
}
