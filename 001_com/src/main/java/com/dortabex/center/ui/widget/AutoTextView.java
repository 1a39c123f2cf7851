/*
 * Text view that holds text until it has a size, then breaks text too wide for one line into two
 * halves. setTextAutoLayout sets the text at once after layout, and before layout keeps only the
 * latest pending text.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoTextView extends TextView {
    private String pendingText;
    protected boolean laidOut;

    public AutoTextView(Context context) {
        super(context);
    }

    public AutoTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Pending text is cleared after use, so later size changes do not rewrap text already shown.
     */
    public void applyPendingText() {
        if (pendingText != null) {
            setText(wrapText(pendingText));
            pendingText = null;
        }
    }

    public void setTextAutoLayout(String text) {
        if (laidOut) {
            pendingText = null;
            setText(wrapText(text));
        } else {
            pendingText = text;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        laidOut = true;
        applyPendingText();
    }

    private String wrapText(String text) {
        Paint paint = getPaint();
        // Width left for text, e.g. a 300 px view with 10 px padding on each side gives 280.
        float maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float textWidth = paint.measureText(text);
        if (textWidth <= maxWidth) {
            return text;
        }
        // fits in two lines: split in the middle
        if (textWidth <= 2 * maxWidth) {
            // The split counts characters, rounding up: 7 characters give index 4, so "abcdefg"
            // becomes "abcd" and "efg" on two lines. Text wider than two lines is returned
            // unchanged.
            int centerIndex = text.length() / 2 + text.length() % 2;
            return text.substring(0, centerIndex) + "\n" + text.substring(centerIndex);
        }
        return text;
    }
}
