/*
 * Applies the same key-to-mask logic as JoystickDpadH1View, using its BitFlag constants, but to a
 * layout where each arrow has its own normal image and all arrows share one pressed image.
 * initViews inflates the layout, gives each arrow its normal image and removes the backgrounds.
 * applyImages then swaps arrows between pressed and normal whenever setDirectionState sees a new
 * mask.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dortabex.center.R;

/**
 * Desc: 方向键
 */
public class JoystickDpadT1View extends RelativeLayout {

	/**
	 * Normal images in the order up, down, left, right. initViews and every applyImages case index
	 * this array by that order.
	 */
	private @DrawableRes int[] normalResIds = {R.mipmap.ic_t1_up_normal, R.mipmap.ic_t1_down_normal, R.mipmap.ic_t1_left_normal, R.mipmap.ic_t1_right_normal};
	/**
	 * Loaded from the same resource as the H1 pressed image and shared by every pressed arrow.
	 */
	private Drawable pressedDrawable;
	private ImageView upImage;
	private ImageView downImage;
	private ImageView leftImage;
	private ImageView rightImage;

	/**
	 * Starts at NONE, matching the normal images set in initViews, so a first call with 0 is
	 * skipped with nothing to redraw.
	 */
	private int direction = JoystickDpadH1View.BitFlag.NONE;

	public JoystickDpadT1View(Context context) {
		this(context, null);
	}

	public JoystickDpadT1View(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JoystickDpadT1View(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		pressedDrawable = getResources().getDrawable(R.mipmap.ic_h1_dpad_press);
		LayoutInflater.from(getContext()).inflate(R.layout.check_t1_dpad_layout, this);
		upImage = (ImageView) findViewById(R.id.dpad_up);
		downImage = (ImageView) findViewById(R.id.dpad_down);
		leftImage = (ImageView) findViewById(R.id.dpad_left);
		rightImage = (ImageView) findViewById(R.id.dpad_right);

		upImage.setImageDrawable(loadDrawable(normalResIds[0]));
		downImage.setImageDrawable(loadDrawable(normalResIds[1]));
		leftImage.setImageDrawable(loadDrawable(normalResIds[2]));
		rightImage.setImageDrawable(loadDrawable(normalResIds[3]));

		// Resource id 0 removes any background the layout gave the images, so only the drawables
		// show.
		upImage.setBackgroundResource(0);
		downImage.setBackgroundResource(0);
		leftImage.setBackgroundResource(0);
		rightImage.setBackgroundResource(0);

	}

	/**
	 * Looks the drawable up on every call. applyImages calls it for each normal arrow on every
	 * change instead of keeping the images in fields.
	 */
	private Drawable loadDrawable(@DrawableRes int resId) {
		return getResources().getDrawable(resId);
	}

	public void setDirectionState(int action) {
		if (action != this.direction) {
			this.direction = action;
			applyImages();
		}
	}

	public void setKeyState(int keyCode, int keyAction) {
		int bitFlag = 0;

		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				bitFlag = JoystickDpadH1View.BitFlag.UP_PRESS;
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				bitFlag = JoystickDpadH1View.BitFlag.DOWN_PRESS;
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				bitFlag = JoystickDpadH1View.BitFlag.LEFT_PRESS;
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				bitFlag = JoystickDpadH1View.BitFlag.RIGHT_PRESS;
				break;

			default:
				break;
		}

		// Example: pressing left gives 0|4=4. Pressing right as well gives 12, which applyImages
		// has no case for, so the arrows keep showing left pressed. Releasing left then gives
		// 12&~4=8, which shows right.
		int action = this.direction;
		if (keyAction == KeyEvent.ACTION_DOWN) {
			action |= bitFlag;
		} else {
			action &= ~bitFlag;
		}

		setDirectionState(action);
	}

	/**
	 * Each handled case sets all four arrows, so the result does not depend on the previous state.
	 * NONE restores every normal image.
	 */
	private void applyImages() {
		switch (direction) {
			case JoystickDpadH1View.BitFlag.DOWN_PRESS:
				upImage.setImageDrawable(loadDrawable(normalResIds[0]));
				downImage.setImageDrawable(pressedDrawable);
				leftImage.setImageDrawable(loadDrawable(normalResIds[2]));
				rightImage.setImageDrawable(loadDrawable(normalResIds[3]));
				break;
			case JoystickDpadH1View.BitFlag.UP_PRESS:
				upImage.setImageDrawable(pressedDrawable);
				downImage.setImageDrawable(loadDrawable(normalResIds[1]));
				leftImage.setImageDrawable(loadDrawable(normalResIds[2]));
				rightImage.setImageDrawable(loadDrawable(normalResIds[3]));
				break;
			case JoystickDpadH1View.BitFlag.LEFT_PRESS:
				upImage.setImageDrawable(loadDrawable(normalResIds[0]));
				downImage.setImageDrawable(loadDrawable(normalResIds[1]));
				leftImage.setImageDrawable(pressedDrawable);
				rightImage.setImageDrawable(loadDrawable(normalResIds[3]));
				break;
			case JoystickDpadH1View.BitFlag.RIGHT_PRESS:
				upImage.setImageDrawable(loadDrawable(normalResIds[0]));
				downImage.setImageDrawable(loadDrawable(normalResIds[1]));
				leftImage.setImageDrawable(loadDrawable(normalResIds[2]));
				rightImage.setImageDrawable(pressedDrawable);
				break;
			case JoystickDpadH1View.BitFlag.DOWN_PRESS | JoystickDpadH1View.BitFlag.LEFT_PRESS:
				upImage.setImageDrawable(loadDrawable(normalResIds[0]));
				downImage.setImageDrawable(pressedDrawable);
				leftImage.setImageDrawable(pressedDrawable);
				rightImage.setImageDrawable(loadDrawable(normalResIds[3]));
				break;
			case JoystickDpadH1View.BitFlag.DOWN_PRESS | JoystickDpadH1View.BitFlag.RIGHT_PRESS:
				upImage.setImageDrawable(loadDrawable(normalResIds[0]));
				downImage.setImageDrawable(pressedDrawable);
				leftImage.setImageDrawable(loadDrawable(normalResIds[2]));
				rightImage.setImageDrawable(pressedDrawable);
				break;
			case JoystickDpadH1View.BitFlag.UP_PRESS | JoystickDpadH1View.BitFlag.LEFT_PRESS:
				upImage.setImageDrawable(pressedDrawable);
				downImage.setImageDrawable(loadDrawable(normalResIds[1]));
				leftImage.setImageDrawable(pressedDrawable);
				rightImage.setImageDrawable(loadDrawable(normalResIds[3]));
				break;
			case JoystickDpadH1View.BitFlag.UP_PRESS | JoystickDpadH1View.BitFlag.RIGHT_PRESS:
				upImage.setImageDrawable(pressedDrawable);
				downImage.setImageDrawable(loadDrawable(normalResIds[1]));
				leftImage.setImageDrawable(loadDrawable(normalResIds[2]));
				rightImage.setImageDrawable(pressedDrawable);
				break;
			case JoystickDpadH1View.BitFlag.NONE:
				upImage.setImageDrawable(loadDrawable(normalResIds[0]));
				downImage.setImageDrawable(loadDrawable(normalResIds[1]));
				leftImage.setImageDrawable(loadDrawable(normalResIds[2]));
				rightImage.setImageDrawable(loadDrawable(normalResIds[3]));
				break;
		}
	}
}
