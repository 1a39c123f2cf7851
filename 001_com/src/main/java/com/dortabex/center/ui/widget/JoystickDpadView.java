/*
 * Draws a whole D-pad as one of nine images (idle, four directions and four diagonals), chosen by
 * a bit mask of held directions and stretched to fill the view. The constructor reads the nine
 * drawables from XML attributes. onMeasure records the size and converts each drawable to a
 * bitmap, and onDraw picks the bitmap matching the mask and scales it with scaleMatrix.
 * setKeyState and setDirection update the mask and invalidate only on change, and drawing uses the
 * bitmaps and size that onMeasure set.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.dortabex.center.R;

public class JoystickDpadView extends ImageView {

	private Bitmap idleBitmap;
	private Bitmap leftBitmap;
	private Bitmap rightBitmap;
	private Bitmap upBitmap;
	private Bitmap downBitmap;
	private Bitmap upLeftBitmap;
	private Bitmap downLeftBitmap;
	private Bitmap upRightBitmap;
	private Bitmap downRightBitmap;

	/**
	 * Mask of Dpad flags, where STILL (0) shows the idle image.
	 */
	private int direction = Dpad.STILL;
	/**
	 * Measured size, set in onMeasure and used by scaleMatrix to stretch each bitmap over the full
	 * view.
	 */
	private int viewWidth;
	private int viewHeight;

	private Paint paint;
	private Drawable idleDrawable;
	private Drawable leftDrawable;
	private Drawable rightDrawable;
	private Drawable upDrawable;
	private Drawable downDrawable;
	private Drawable upLeftDrawable;
	private Drawable downLeftDrawable;
	private Drawable upRightDrawable;
	private Drawable downRightDrawable;

	public JoystickDpadView(Context context) {
		this(context, null);
	}

	public JoystickDpadView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JoystickDpadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.JoystickDpadView, defStyleAttr, 0);

		// toBitmap in onMeasure dereferences every one of these nine drawables, so all nine
		// attributes need a value.
		idleDrawable = array.getDrawable(0);
		leftDrawable = array.getDrawable(2);
		rightDrawable = array.getDrawable(5);
		upDrawable = array.getDrawable(8);
		downDrawable = array.getDrawable(1);
		upLeftDrawable = array.getDrawable(4);
		downLeftDrawable = array.getDrawable(3);
		upRightDrawable = array.getDrawable(7);
		downRightDrawable = array.getDrawable(6);
		array.recycle();

		paint = new Paint();
	}

	/**
	 * Takes a complete Dpad mask, and an unchanged mask causes no redraw.
	 */
	public void setDirection(int direction) {
		if (direction != this.direction) {
			this.direction = direction;
			invalidate();
		}
	}

	public void setKeyState(int keyCode, int keyAction) {
		int bitFlag = 0;

		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				bitFlag = Dpad.UP;
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				bitFlag = Dpad.DOWN;
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				bitFlag = Dpad.LEFT;
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				bitFlag = Dpad.RIGHT;
				break;

			default:
				break;
		}

		// ACTION_DOWN sets the key's bit and any other action clears it, while other key codes
		// give 0 and change nothing. Example: pressing up then right gives 2, then 10, which is
		// drawn as upRightBitmap.
		int action = direction;
		if (keyAction == KeyEvent.ACTION_DOWN) {
			action |= bitFlag;
		} else {
			action &= ~bitFlag;
		}

		setDirection(action);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Masks outside the nine cases, such as 3 for up and down, reach default and draw nothing.
		switch (direction) {
			case Dpad.STILL:
				canvas.drawBitmap(idleBitmap, scaleMatrix(idleBitmap), paint);
				break;

			case Dpad.DOWN:
				canvas.drawBitmap(downBitmap, scaleMatrix(downBitmap), paint);
				break;

			case Dpad.DOWN | Dpad.LEFT:
				canvas.drawBitmap(downLeftBitmap, scaleMatrix(downLeftBitmap), paint);
				break;

			case Dpad.DOWN | Dpad.RIGHT:
				canvas.drawBitmap(downRightBitmap, scaleMatrix(downRightBitmap), paint);
				break;

			case Dpad.RIGHT:
				canvas.drawBitmap(rightBitmap, scaleMatrix(rightBitmap), paint);
				break;

			case Dpad.LEFT:
				canvas.drawBitmap(leftBitmap, scaleMatrix(leftBitmap), paint);
				break;

			case Dpad.UP:
				canvas.drawBitmap(upBitmap, scaleMatrix(upBitmap), paint);
				break;

			case Dpad.UP | Dpad.LEFT:
				canvas.drawBitmap(upLeftBitmap, scaleMatrix(upLeftBitmap), paint);
				break;

			case Dpad.UP | Dpad.RIGHT:
				canvas.drawBitmap(upRightBitmap, scaleMatrix(upRightBitmap), paint);
				break;

			default:
				break;
		}
	}

	/**
	 * A BitmapDrawable hands back its own bitmap. Any other drawable is rendered into a new bitmap
	 * at its intrinsic size, using ARGB_8888 if it may be translucent and RGB_565 if it reports
	 * opaque.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// 图像的透明度，OPAQUE 表示不透明
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Bitmaps are rebuilt from the stored drawables on every measure pass, after the size is
		// recorded.
		viewWidth = measureSize(widthMeasureSpec);
		viewHeight = measureSize(heightMeasureSpec);
		setMeasuredDimension(viewWidth, viewHeight);

		// generate bitmaps
		idleBitmap = toBitmap(idleDrawable);
		leftBitmap = toBitmap(leftDrawable);
		rightBitmap = toBitmap(rightDrawable);
		upBitmap = toBitmap(upDrawable);
		downBitmap = toBitmap(downDrawable);
		upLeftBitmap = toBitmap(upLeftDrawable);
		downLeftBitmap = toBitmap(downLeftDrawable);
		upRightBitmap = toBitmap(upRightDrawable);
		downRightBitmap = toBitmap(downRightDrawable);
	}

	// mode: MeasureSpec.EXACTLY, AT_MOST, UNSPECIFIED
	private int measureSize(int measureSpec) {
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		result = mode == MeasureSpec.UNSPECIFIED ? 200 : size;
		return result;
	}

	/**
	 * Scales each axis separately, so the aspect ratio is not kept. Example: a 100x50 bitmap in a
	 * 200x200 view scales by 2.0 horizontally and 4.0 vertically.
	 */
	private Matrix scaleMatrix(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight());
		return matrix;
	}

	public static class Dpad {

		/**
		 * Same bit values as the BitFlag classes, with STILL meaning no direction held.
		 */
		public static final int STILL = 0;
		public static final int UP = 2;
		public static final int DOWN = 1;
		public static final int LEFT = 4;
		public static final int RIGHT = 8;
	}
}
