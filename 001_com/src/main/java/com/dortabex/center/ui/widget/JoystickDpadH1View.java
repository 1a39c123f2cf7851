/*
 * Shows a four-way D-pad from an inflated layout of four ImageViews. Each image switches between
 * one shared normal drawable and one shared pressed drawable according to which directions are
 * held. setKeyState folds a key event into the direction mask, setDirectionState stores the mask
 * when it differs, and applyImages repaints all four images. JoystickDpadT1View also uses its
 * BitFlag constants.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dortabex.center.R;

/**
 * Desc: 方向键
 */
public class JoystickDpadH1View extends RelativeLayout {

	private Drawable normalDrawable;
	private Drawable pressedDrawable;
	private ImageView upImage;
	private ImageView downImage;
	private ImageView leftImage;
	private ImageView rightImage;

	/**
	 * Held-direction mask from BitFlag. It starts at NONE, so the images keep the layout's own
	 * drawables until the first non-zero mask arrives.
	 */
	private int direction = BitFlag.NONE;

	public JoystickDpadH1View(Context context) {
		this(context, null);
	}

	public JoystickDpadH1View(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JoystickDpadH1View(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		// Both drawables are loaded once, and the same two instances are set on every image that
		// needs them.
		normalDrawable = getResources().getDrawable(R.mipmap.ic_h1_dpad_nor);
		pressedDrawable = getResources().getDrawable(R.mipmap.ic_h1_dpad_press);
		// Inflating with this as root attaches the layout's children to this view, so findViewById
		// can find the four dpad ids. The layout must contain all four, and each must be an
		// ImageView.
		LayoutInflater.from(getContext()).inflate(R.layout.check_h1_dpad_layout, this);
		upImage = (ImageView) findViewById(R.id.dpad_up);
		downImage = (ImageView) findViewById(R.id.dpad_down);
		leftImage = (ImageView) findViewById(R.id.dpad_left);
		rightImage = (ImageView) findViewById(R.id.dpad_right);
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

		// Non-D-pad keys give bitFlag 0 and leave the mask unchanged. Example: pressing down then
		// right gives 1, then 1|8=9, which applyImages shows as down and right pressed.
		int action = this.direction;
		if (keyAction == KeyEvent.ACTION_DOWN) {
			action |= bitFlag;
		} else {
			action &= ~bitFlag;
		}

		setDirectionState(action);
	}

	/**
	 * Handles only single directions, the four diagonals and NONE. Any other mask, such as 3 for
	 * up and down together, leaves the images as they were.
	 */
	private void applyImages() {
		switch (direction) {
			case BitFlag.DOWN_PRESS:
				upImage.setImageDrawable(normalDrawable);
				downImage.setImageDrawable(pressedDrawable);
				leftImage.setImageDrawable(normalDrawable);
				rightImage.setImageDrawable(normalDrawable);
				break;
			case BitFlag.UP_PRESS:
				upImage.setImageDrawable(pressedDrawable);
				downImage.setImageDrawable(normalDrawable);
				leftImage.setImageDrawable(normalDrawable);
				rightImage.setImageDrawable(normalDrawable);
				break;
			case BitFlag.LEFT_PRESS:
				upImage.setImageDrawable(normalDrawable);
				downImage.setImageDrawable(normalDrawable);
				leftImage.setImageDrawable(pressedDrawable);
				rightImage.setImageDrawable(normalDrawable);
				break;
			case BitFlag.RIGHT_PRESS:
				upImage.setImageDrawable(normalDrawable);
				downImage.setImageDrawable(normalDrawable);
				leftImage.setImageDrawable(normalDrawable);
				rightImage.setImageDrawable(pressedDrawable);
				break;
			case BitFlag.DOWN_PRESS | BitFlag.LEFT_PRESS:
				upImage.setImageDrawable(normalDrawable);
				downImage.setImageDrawable(pressedDrawable);
				leftImage.setImageDrawable(pressedDrawable);
				rightImage.setImageDrawable(normalDrawable);
				break;
			case BitFlag.DOWN_PRESS | BitFlag.RIGHT_PRESS:
				upImage.setImageDrawable(normalDrawable);
				downImage.setImageDrawable(pressedDrawable);
				leftImage.setImageDrawable(normalDrawable);
				rightImage.setImageDrawable(pressedDrawable);
				break;
			case BitFlag.UP_PRESS | BitFlag.LEFT_PRESS:
				upImage.setImageDrawable(pressedDrawable);
				downImage.setImageDrawable(normalDrawable);
				leftImage.setImageDrawable(pressedDrawable);
				rightImage.setImageDrawable(normalDrawable);
				break;
			case BitFlag.UP_PRESS | BitFlag.RIGHT_PRESS:
				upImage.setImageDrawable(pressedDrawable);
				downImage.setImageDrawable(normalDrawable);
				leftImage.setImageDrawable(normalDrawable);
				rightImage.setImageDrawable(pressedDrawable);
				break;
			case BitFlag.NONE:
				upImage.setImageDrawable(normalDrawable);
				downImage.setImageDrawable(normalDrawable);
				leftImage.setImageDrawable(normalDrawable);
				rightImage.setImageDrawable(normalDrawable);
				break;
		}
	}

	/**
	 * DOWN is 1, UP 2, LEFT 4 and RIGHT 8, and a diagonal is the OR of two of them.
	 */
	public static class BitFlag {

		public static final int NONE = 0;
		public static final int UP_PRESS = 1 << 1;
		public static final int DOWN_PRESS = 1 << 0;
		public static final int LEFT_PRESS = 1 << 2;
		public static final int RIGHT_PRESS = 1 << 3;
	}
}
