package com.dortabex.center.ui.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal seek bar between min and max: a track, the part up to the thumb in the thumb colour,
 * a round thumb, and a bubble over the thumb with the progress while it is dragged.
 * Dragging can be switched off (setMove), optionally greying the track (setMoveAndBg).
 */
public class BubbleSeekBar extends View {

    /**
     * Progress callbacks. Callers override the ones they need under the names they use:
     * change (onProgressChanged), touch down (onStartTrackingTouch, onDragStart, onProgressStart),
     * touch up (onProgressActionUp, getProgressOnActionUp, onProgressReleased, onStopTrackingTouch, onTouchUp)
     * and the settled value after a touch or setProgress (getProgressOnFinally, onProgressFinally,
     * onProgressFinished, onProgressIdle).
     */
    public interface OnProgressChangedListener {
        default void onProgressChanged(int progress, float progressFloat) { }
        default void onStartTrackingTouch(int progress, float progressFloat) { }
        default void onDragStart(int progress, float progressFloat) { }
        default void onProgressStart(int progress, float progressFloat) { }
        default void onProgressActionUp(int progress, float progressFloat) { }
        default void getProgressOnActionUp(int progress, float progressFloat) { }
        default void onProgressReleased(int progress, float progressFloat) { }
        default void onStopTrackingTouch(int progress, float progressFloat) { }
        default void onTouchUp(int progress, float progressFloat) { }
        default void getProgressOnFinally(int progress, float progressFloat) { }
        default void onProgressFinally(int progress, float progressFloat) { }
        default void onProgressFinished(int progress, float progressFloat) { }
        default void onProgressIdle(int progress, float progressFloat) { }
        default void onActionUp(int progress, float progressFloat) { }
        default void onDragStop(int progress, float progressFloat) { }
        default void onFinally(int progress, float progressFloat) { }
        default void onProgressSettled(int progress, float progressFloat) { }
    }

    private static final int TRACK_COLOR = Color.parseColor("#FF5A5A5A");
    private static final int DISABLED_COLOR = Color.parseColor("#FF9B9B9B");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float min = 0f;
    private float max = 100f;
    private float progress = 0f;
    private int thumbColor = Color.parseColor("#FFF61818");
    private boolean move = true;
    private boolean greyWhenFixed;
    private boolean showBubble = true;
    private boolean dragging;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    private float thumbRadius() {
        return 8 * density();
    }

    private float bubbleHeight() {
        return showBubble ? 26 * density() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (thumbRadius() * 2 + bubbleHeight() + getPaddingTop() + getPaddingBottom() + 4 * density());
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    private float left() {
        return getPaddingLeft() + thumbRadius();
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float thumbX() {
        float span = max - min;
        float ratio = span <= 0 ? 0 : (progress - min) / span;
        return left() + (right() - left()) * ratio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() - getPaddingBottom() - thumbRadius() - 2 * density();
        float half = 2 * density();
        boolean fixedGrey = !move && greyWhenFixed;
        int active = fixedGrey || !isEnabled() ? DISABLED_COLOR : thumbColor;
        float x = thumbX();
        paint.setColor(TRACK_COLOR);
        rect.set(left(), cy - half, right(), cy + half);
        canvas.drawRoundRect(rect, half, half, paint);
        paint.setColor(active);
        rect.set(left(), cy - half, x, cy + half);
        canvas.drawRoundRect(rect, half, half, paint);
        canvas.drawCircle(x, cy, dragging ? thumbRadius() * 1.25f : thumbRadius(), paint);
        if (showBubble && dragging) {
            float r = bubbleHeight() / 2;
            float by = cy - thumbRadius() * 1.25f - r - 2 * density();
            canvas.drawCircle(x, by, r, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(r);
            canvas.drawText(String.valueOf(getProgress()), x, by + r / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !move) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                dragging = true;
                trackTo(event.getX());
                if (listener != null) {
                    listener.onStartTrackingTouch(getProgress(), progress);
                    listener.onDragStart(getProgress(), progress);
                    listener.onProgressStart(getProgress(), progress);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                dragging = false;
                trackTo(event.getX());
                if (listener != null) {
                    int p = getProgress();
                    listener.onProgressActionUp(p, progress);
                    listener.getProgressOnActionUp(p, progress);
                    listener.onProgressReleased(p, progress);
                    listener.onStopTrackingTouch(p, progress);
                    listener.onTouchUp(p, progress);
                    listener.onActionUp(p, progress);
                    listener.onDragStop(p, progress);
                }
                notifyFinally();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTo(float x) {
        float width = right() - left();
        float ratio = width <= 0 ? 0 : (x - left()) / width;
        ratio = Math.max(0f, Math.min(1f, ratio));
        float value = min + (max - min) * ratio;
        if (value != progress) {
            progress = value;
            notifyChanged();
        }
        invalidate();
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onProgressChanged(getProgress(), progress);
        }
    }

    private void notifyFinally() {
        if (listener != null) {
            int p = getProgress();
            listener.getProgressOnFinally(p, progress);
            listener.onProgressFinally(p, progress);
            listener.onProgressFinished(p, progress);
            listener.onProgressIdle(p, progress);
            listener.onFinally(p, progress);
            listener.onProgressSettled(p, progress);
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /** Sets the progress, kept between min and max, and reports it as a settled value. */
    public void setProgress(float value) {
        progress = Math.max(min, Math.min(max, value));
        notifyChanged();
        notifyFinally();
        invalidate();
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public float getProgressFloat() {
        return progress;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
        if (max < min) {
            max = min;
        }
        progress = Math.max(min, progress);
        invalidate();
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
        if (min > max) {
            min = max;
        }
        progress = Math.min(max, progress);
        invalidate();
    }

    /** Whether the thumb can be dragged. */
    public void setMove(boolean move) {
        this.move = move;
        invalidate();
    }

    public boolean getMove() {
        return move;
    }

    /** Like setMove, and greys the bar while it cannot be dragged. */
    public void setMoveAndBg(boolean move) {
        greyWhenFixed = true;
        setMove(move);
    }

    public void setIsShowBubbleView(boolean show) {
        showBubble = show;
        requestLayout();
        invalidate();
    }

    /** @param colorRes colour resource for the thumb and the part of the track before it */
    public void setThumbColor(int colorRes) {
        thumbColor = getResources().getColor(colorRes);
        invalidate();
    }
}
