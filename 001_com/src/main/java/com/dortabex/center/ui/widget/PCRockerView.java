/*
 * Shows a joystick face made of three concentric ring outlines and up to two thumb images that
 * start centred and move by translation. The constructor reads thumb sizes and drawables from XML
 * attributes, then creates the thumbs. onMeasure turns the view size into each thumb's travel
 * range, and the offset setters scale their arguments by those ranges. onDraw repaints the rings
 * and a line from the centre to each thumb's centre. Offsets set before the first measure are
 * scaled by ranges of zero, so the thumbs stay centred.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dortabex.center.R;

public class PCRockerView extends RelativeLayout {
    private int primaryColor;
    private int secondaryColor;
    private int ringColor;
    /**
     * Each ring's radius as a fraction of half the view width; indexes 0 to 2 run from the inner
     * ring to the outer ring by default.
     */
    private float[] ringRatios = new float[3];
    private int primaryThumbSize;
    private int secondaryThumbSize;
    private ImageView primaryThumb;
    private ImageView secondaryThumb;
    private Drawable primaryDrawable;
    private Drawable secondaryDrawable;
    /**
     * Distance in pixels a thumb can move from the centre on each axis before its edge meets the
     * view edge; set in onMeasure.
     */
    private int primaryRangeX, primaryRangeY;
    private int secondaryRangeX, secondaryRangeY;

    public PCRockerView(Context context) {
        this(context, null);
    }

    public PCRockerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PCRockerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup skips onDraw unless told otherwise, and the rings are drawn there.
        setWillNotDraw(false);
        // styleable属性获取
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PCRockerView, defStyleAttr, 0);
        // Attribute indexes 0 and 1 hold the primary drawable and size, and 2 and 3 the secondary
        // ones; sizes fall back to R.dimen.px20.
        primaryThumbSize = typedArray.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.px20));
        secondaryThumbSize = typedArray.getDimensionPixelSize(3, getResources().getDimensionPixelSize(R.dimen.px20));
        primaryColor = Color.parseColor("#FF2E2E");
        secondaryColor = Color.parseColor("#ABABAB");
        ringColor = Color.parseColor("#ABABAB");
        if (typedArray.hasValue(0))
            primaryDrawable = typedArray.getDrawable(0);
        if (typedArray.hasValue(2))
            secondaryDrawable = typedArray.getDrawable(2);
        ringRatios[0] = 0.33333334f;
        ringRatios[1] = 0.6666667f;
        ringRatios[2] = 1.0f;
        // Needs the drawables and sizes read above; a thumb whose drawable attribute is absent is
        // never created and stays null.
        initThumbs();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth(), height = getMeasuredHeight();
        // For example, a width of 300 and a thumb size of 40 give 150 - 20 = 130, so an x offset
        // of 1.0 puts the thumb's edge at the right edge.
        primaryRangeX = width / 2 - primaryThumbSize / 2;
        primaryRangeY = height / 2 - primaryThumbSize / 2;
        secondaryRangeX = width / 2 - secondaryThumbSize / 2;
        secondaryRangeY = height / 2 - secondaryThumbSize / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX, centerY, ringRatios[0] * centerX, paint);
        canvas.drawCircle(centerX, centerY, ringRatios[1] * centerX, paint);
        // Every radius is based on centerX, so the rings fit the width; the outer ring is pulled
        // in by one pixel so its stroke stays inside the view.
        canvas.drawCircle(centerX, centerY, ringRatios[2] * centerX - 1, paint);

        // 绘制摇杆辅助线
        paint = new Paint();
        paint.setStrokeWidth(5);
        // getX and getY include the translation, so adding half the size gives the thumb's current
        // centre; the secondary line is drawn first, leaving the primary line on top.
        if (secondaryThumb != null) {
            paint.setColor(secondaryColor);
            canvas.drawLine(centerX, centerY, secondaryThumb.getX() + secondaryThumbSize / 2, secondaryThumb.getY() + secondaryThumbSize / 2, paint);
        }
        if (primaryThumb != null) {
            paint.setColor(primaryColor);
            canvas.drawLine(centerX, centerY, primaryThumb.getX() + primaryThumbSize / 2, primaryThumb.getY() + primaryThumbSize / 2, paint);
        }
    }

    private void initThumbs() {
        // The secondary thumb is added before the primary one, so the primary thumb is drawn above
        // it.
        if (secondaryDrawable != null) {
            secondaryThumb = new ImageView(getContext());
            secondaryThumb.setImageDrawable(secondaryDrawable);
            secondaryThumb.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams layoutParams = new LayoutParams(secondaryThumbSize, secondaryThumbSize);
            layoutParams.addRule(CENTER_IN_PARENT);
            addView(secondaryThumb, layoutParams);
        }
        if (primaryDrawable != null) {
            primaryThumb = new ImageView(getContext());
            primaryThumb.setImageDrawable(primaryDrawable);
            primaryThumb.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams layoutParams = new LayoutParams(primaryThumbSize, primaryThumbSize);
            layoutParams.addRule(CENTER_IN_PARENT);
            addView(primaryThumb, layoutParams);
        }
    }

    public void setRingRatio(float ringRatio, int ringIndex) {
        if (ringIndex < 0 || ringIndex >= 3) return;
        // Ratios below 0.03 collapse to 0 and those above 1 clamp to 1; an index outside 0 to 2 is
        // ignored. postInvalidate lets this be called from a non-UI thread.
        if (ringRatio < 0.03) ringRatio = 0;
        else if (ringRatio > 1) ringRatio = 1;
        ringRatios[ringIndex] = ringRatio;
        postInvalidate();
    }

    public void setPrimaryOffset(float xOffset, float yOffset) {
        if (primaryThumb == null) return;
        // Offsets are not clamped: 0.5 with a range of 130 moves the thumb 65 px, while values
        // beyond ±1 push it past the view edge.
        primaryThumb.setTranslationX(xOffset * primaryRangeX);
        primaryThumb.setTranslationY(yOffset * primaryRangeY);
        postInvalidate();
    }

    public void setSecondaryOffset(float xOffset, float yOffset) {
        if (secondaryThumb == null) return;
        // Uses the same scaling as setPrimaryOffset, but with the secondary thumb's own ranges.
        secondaryThumb.setTranslationX(xOffset * secondaryRangeX);
        secondaryThumb.setTranslationY(yOffset * secondaryRangeY);
        postInvalidate();
    }




}
