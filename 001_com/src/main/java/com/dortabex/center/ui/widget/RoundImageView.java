package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose content is clipped to a rounded rectangle of radius mRadius (pixels).
 */
public class RoundImageView extends ImageView {

	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();
	private int mRadius;

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mRadius = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	public void setmRadius(int radius) {
		this.mRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mRadius > 0) {
			bounds.set(0, 0, getWidth(), getHeight());
			clipPath.reset();
			clipPath.addRoundRect(bounds, mRadius, mRadius, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(clipPath);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
