package com.dortabex.center.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round thumb that slides across when it is checked.
 * The track is a colour (setBackColorRes) or a drawable (setBackDrawable). Clicks toggle it
 * through CompoundButton.
 */
public class SwitchButton extends CompoundButton {

	private static final int ON_COLOR = Color.parseColor("#FF038AFD");
	private static final int OFF_COLOR = Color.parseColor("#FFA7A7A7");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private Drawable backDrawable;
	private Integer backColor;
	private long animationDuration = 250;
	/** 0 = off position, 1 = on position. */
	private float thumbPosition;
	private ValueAnimator animator;
	private OnCheckedChangeListener checkedListener;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setClickable(true);
		setFocusable(true);
		setButtonDrawable(null);
		setBackground(null);
		thumbPosition = isChecked() ? 1 : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		checkedListener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	@Override
	public void setChecked(boolean checked) {
		boolean changed = checked != isChecked();
		super.setChecked(checked);
		if (changed) {
			animateThumb(checked ? 1 : 0);
		}
	}

	/** Moves the thumb without animation; the listener is told. */
	public void setCheckedImmediately(boolean checked) {
		super.setChecked(checked);
		stopAnimation();
		thumbPosition = checked ? 1 : 0;
		invalidate();
	}

	/** Moves the thumb without animation and without telling the listener. */
	public void setCheckedImmediatelyNoEvent(boolean checked) {
		super.setOnCheckedChangeListener(null);
		setCheckedImmediately(checked);
		super.setOnCheckedChangeListener(checkedListener);
	}

	public void setAnimationDuration(long duration) {
		animationDuration = duration;
	}

	public void setBackDrawable(Drawable drawable) {
		backDrawable = drawable;
		invalidate();
	}

	public void setBackColorRes(int colorRes) {
		backColor = getResources().getColor(colorRes);
		backDrawable = null;
		invalidate();
	}

	private void stopAnimation() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	private void animateThumb(float target) {
		stopAnimation();
		if (animationDuration <= 0 || !isAttachedToWindow()) {
			thumbPosition = target;
			invalidate();
			return;
		}
		animator = ValueAnimator.ofFloat(thumbPosition, target);
		animator.setDuration(animationDuration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				thumbPosition = (float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		float radius = h / 2f;
		if (backDrawable != null) {
			backDrawable.setBounds(left, top, left + w, top + h);
			backDrawable.setState(getDrawableState());
			backDrawable.draw(canvas);
		} else {
			int color = backColor != null ? backColor : (isChecked() ? ON_COLOR : OFF_COLOR);
			paint.setColor(isEnabled() ? color : (color & 0x00FFFFFF) | 0x80000000);
			rect.set(left, top, left + w, top + h);
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
		float inset = h * 0.1f;
		float thumbSize = h - inset * 2;
		float thumbLeft = left + inset + (w - thumbSize - inset * 2) * thumbPosition;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(thumbLeft + thumbSize / 2, top + h / 2f, thumbSize / 2, paint);
	}
}
