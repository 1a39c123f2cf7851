/*
 * Draws a four-arrow D-pad as four square JoystickImageView children in a RelativeLayout, one each
 * for up, down, left and right, and lights them from D-pad key events. setKeyState turns a key
 * code and action into a bit in the shared action mask. setDirectionState stores the mask only
 * when it changes, and applyActions then sends ACTION_DOWN or ACTION_UP to each child. The
 * constructor reads the drawables and the child size from XML attributes before initViews runs,
 * because initViews uses those fields.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.dortabex.center.R;

public class JoystickDpadDiffView extends RelativeLayout {

	/**
	 * Bit mask of held directions built from BitFlag values, where 0 means nothing is held.
	 * setDirectionState compares against it, so a repeated event with the same state causes no
	 * redraw.
	 */
	private int action = 0;
	private JoystickImageView upView;
	private JoystickImageView downView;
	private JoystickImageView leftView;
	private JoystickImageView rightView;

	private Drawable upNormalDrawable;
	private Drawable upPressedDrawable;
	private Drawable downNormalDrawable;
	private Drawable downPressedDrawable;
	private Drawable leftNormalDrawable;
	private Drawable leftPressedDrawable;
	private Drawable rightNormalDrawable;
	private Drawable rightPressedDrawable;

	/**
	 * Edge length in pixels shared by all four children. It falls back to the px59 dimension when
	 * the attribute is absent.
	 */
	private int size;

	public JoystickDpadDiffView(Context context) {
		this(context, null);
	}

	public JoystickDpadDiffView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JoystickDpadDiffView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Parse XML.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.JoystickDpadDiffView, defStyleAttr, 0);
		size = typedArray.getDimensionPixelSize(0, getResources().getDimensionPixelSize(R.dimen.px59));

		// Each drawable is read only when its attribute is set, so an unset one stays null.
		// setDrawables skips a null, and that child then falls back to plain ImageView drawing for
		// that state.
		if (typedArray.hasValue(9)) {
			upNormalDrawable = typedArray.getDrawable(9);
		}
		if (typedArray.hasValue(7)) {
			upPressedDrawable = typedArray.getDrawable(7);
		}
		if (typedArray.hasValue(1)) {
			downNormalDrawable = typedArray.getDrawable(1);
		}
		if (typedArray.hasValue(3)) {
			downPressedDrawable = typedArray.getDrawable(3);
		}
		if (typedArray.hasValue(2)) {
			leftNormalDrawable = typedArray.getDrawable(2);
		}
		if (typedArray.hasValue(4)) {
			leftPressedDrawable = typedArray.getDrawable(4);
		}
		if (typedArray.hasValue(8)) {
			rightNormalDrawable = typedArray.getDrawable(8);
		}
		if (typedArray.hasValue(6)) {
			rightPressedDrawable = typedArray.getDrawable(6);
		}
		// All values were copied into fields above, so the array can be returned before initViews
		// reads those fields.
		typedArray.recycle();

		initViews();
	}

	/**
	 * Up sits at top centre, down at bottom centre, left at middle left and right at middle right,
	 * each a size-by-size square. The pressed drawable is passed first because setDrawables takes
	 * (active, inactive).
	 */
	private void initViews() {
		upView = new JoystickImageView(getContext());
		upView.setDrawables(upPressedDrawable, upNormalDrawable);
		RelativeLayout.LayoutParams upParams = new RelativeLayout.LayoutParams(size, size);
		upParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(upView, upParams);

		downView = new JoystickImageView(getContext());
		downView.setDrawables(downPressedDrawable, downNormalDrawable);
		RelativeLayout.LayoutParams downParams = new RelativeLayout.LayoutParams(size, size);
		downParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		downParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(downView, downParams);

		leftView = new JoystickImageView(getContext());
		leftView.setDrawables(leftPressedDrawable, leftNormalDrawable);
		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(size, size);
		leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(leftView, leftParams);

		rightView = new JoystickImageView(getContext());
		rightView.setDrawables(rightPressedDrawable, rightNormalDrawable);
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(size, size);
		rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(rightView, rightParams);
	}

	public void setKeyState(int keyCode, int keyAction) {
		// Keys other than the four D-pad codes leave bitFlag at 0, so both the OR and the AND-NOT
		// keep the mask unchanged and nothing is redrawn.
		int bitFlag = 0;

		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				bitFlag = BitFlag.UP_PRESS;
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				bitFlag = BitFlag.DOWN_PRESS;
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				bitFlag = BitFlag.LEFT_PRESS;
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				bitFlag = BitFlag.RIGHT_PRESS;
				break;

			default:
				break;
		}

		int action = this.action;
		// Any action other than ACTION_DOWN clears the bit. Example: pressing up gives 0|2=2, then
		// pressing left gives 2|4=6 (UP_PRESS|LEFT_PRESS), and releasing up gives 6&~2=4, leaving
		// only LEFT_PRESS.
		if (keyAction == KeyEvent.ACTION_DOWN) {
			action |= bitFlag;
		} else {
			action &= ~bitFlag;
		}

		setDirectionState(action);
	}

	/**
	 * Takes a complete BitFlag mask directly, and setKeyState also ends here. A mask equal to the
	 * stored one is ignored.
	 */
	public void setDirectionState(int action) {
		if (action != this.action) {
			this.action = action;
			applyActions();
		}
	}

	/**
	 * A single direction, or one vertical plus one horizontal direction, lights those arrows, and
	 * 0 clears them all. Masks with opposing bits or three or more bits, such as 3 for up and
	 * down, match no case and leave the children showing their previous state.
	 */
	private void applyActions() {
		switch (action) {
			case BitFlag.UP_PRESS:
				upView.setAction(JoystickImageView.ACTION_DOWN);
				downView.setAction(JoystickImageView.ACTION_UP);
				leftView.setAction(JoystickImageView.ACTION_UP);
				rightView.setAction(JoystickImageView.ACTION_UP);
				break;

			case BitFlag.DOWN_PRESS:
				upView.setAction(JoystickImageView.ACTION_UP);
				downView.setAction(JoystickImageView.ACTION_DOWN);
				leftView.setAction(JoystickImageView.ACTION_UP);
				rightView.setAction(JoystickImageView.ACTION_UP);
				break;

			case BitFlag.LEFT_PRESS:
				upView.setAction(JoystickImageView.ACTION_UP);
				downView.setAction(JoystickImageView.ACTION_UP);
				leftView.setAction(JoystickImageView.ACTION_DOWN);
				rightView.setAction(JoystickImageView.ACTION_UP);
				break;

			case BitFlag.RIGHT_PRESS:
				upView.setAction(JoystickImageView.ACTION_UP);
				downView.setAction(JoystickImageView.ACTION_UP);
				leftView.setAction(JoystickImageView.ACTION_UP);
				rightView.setAction(JoystickImageView.ACTION_DOWN);
				break;

			case BitFlag.UP_PRESS | BitFlag.LEFT_PRESS:
				upView.setAction(JoystickImageView.ACTION_DOWN);
				downView.setAction(JoystickImageView.ACTION_UP);
				leftView.setAction(JoystickImageView.ACTION_DOWN);
				rightView.setAction(JoystickImageView.ACTION_UP);
				break;

			case BitFlag.UP_PRESS | BitFlag.RIGHT_PRESS:
				upView.setAction(JoystickImageView.ACTION_DOWN);
				downView.setAction(JoystickImageView.ACTION_UP);
				leftView.setAction(JoystickImageView.ACTION_UP);
				rightView.setAction(JoystickImageView.ACTION_DOWN);
				break;

			case BitFlag.DOWN_PRESS | BitFlag.LEFT_PRESS:
				upView.setAction(JoystickImageView.ACTION_UP);
				downView.setAction(JoystickImageView.ACTION_DOWN);
				leftView.setAction(JoystickImageView.ACTION_DOWN);
				rightView.setAction(JoystickImageView.ACTION_UP);
				break;

			case BitFlag.DOWN_PRESS | BitFlag.RIGHT_PRESS:
				upView.setAction(JoystickImageView.ACTION_UP);
				downView.setAction(JoystickImageView.ACTION_DOWN);
				leftView.setAction(JoystickImageView.ACTION_UP);
				rightView.setAction(JoystickImageView.ACTION_DOWN);
				break;

			case 0:
				upView.setAction(JoystickImageView.ACTION_UP);
				downView.setAction(JoystickImageView.ACTION_UP);
				leftView.setAction(JoystickImageView.ACTION_UP);
				rightView.setAction(JoystickImageView.ACTION_UP);
				break;
		}
	}

	/**
	 * One bit per direction, so a diagonal is the OR of two flags. DOWN is bit 0 and UP is bit 1,
	 * the same values JoystickDpadView.Dpad uses.
	 */
	public static class BitFlag {

		public static final int UP_PRESS = 1 << 1;
		public static final int DOWN_PRESS = 1 << 0;
		public static final int LEFT_PRESS = 1 << 2;
		public static final int RIGHT_PRESS = 1 << 3;
	}
}
