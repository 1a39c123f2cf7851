package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.dortabex.center.R;

/**
 * A button that turns into a progress bar while something downloads. In state 0 it is a plain
 * button showing its text; in state 1 the part of it that is done is filled in the theme colour
 * and the text shows the percentage. An optional border outlines it.
 */
public class DownloadProgressButton extends TextView {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWNLOADING = 1;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean showBorder = true;
    private int state = STATE_NORMAL;
    /** 0 to 100. */
    private float progress;

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int color = getResources().getColor(R.color.main_primary_red);
        fillPaint.setColor(color);
        fillPaint.setAlpha(0x66);
        borderPaint.setColor(color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /** Sets the progress and shows it after the given text, e.g. ("", 42.5f) shows "42%". */
    public void setProgressText(String text, float progress) {
        setProgress(progress);
        setText(text + (int) this.progress + "%");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = borderPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float radius = bounds.height() / 2;
        if (state == STATE_DOWNLOADING && progress > 0) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth() * progress / 100f, getHeight());
            canvas.drawRoundRect(bounds, radius, radius, fillPaint);
            canvas.restore();
        }
        if (showBorder) {
            canvas.drawRoundRect(bounds, radius, radius, borderPaint);
        }
        super.onDraw(canvas);
    }
}
