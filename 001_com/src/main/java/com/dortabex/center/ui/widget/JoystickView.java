/*
 * Draws a virtual joystick: an optional background stretched to fill a square view, and a thumb
 * image offset from its center by a direction the caller supplies. Styled attributes supply the
 * drawables and a thumb width. onMeasure sizes the view square, turns the drawables into bitmaps
 * and fixes the center point and travel radius. setPosition moves the thumb and does nothing until
 * a size has been measured. setAction swaps in the pressed image.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dortabex.center.R;

/**
 * 虚拟摇杆
 *
 */
public class JoystickView extends View {

	private Bitmap normalBitmap;
	private Bitmap activeBitmap;
	private Bitmap backgroundBitmap;
	private boolean atCenter = true;
	private int joystickSize;
	private Paint paint;
	private Point centerPoint;
	private Point thumbPoint;
	private float maxOffset;
	private int bitmapSize;

	private float drawableScale;
	private Drawable backgroundDrawable;
	private Drawable thumbDrawable;
	private Drawable pressedDrawable;
	private Bitmap currentBitmap;

	public JoystickView(Context context) {
		this(context, null);
	}

	public JoystickView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JoystickView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray array = getContext().obtainStyledAttributes(attrs,
				R.styleable.JoystickView, defStyleAttr, 0);
		// Attributes are read by index: 0 background, 1 thumb, 2 pressed image, 3 thumb width;
		// only the thumb is read without a presence check.
		if (array.hasValue(0)) {
			backgroundDrawable = array
					.getDrawable(0);
		}
		thumbDrawable = array.getDrawable(1);

		if (array.hasValue(2)) {
			pressedDrawable = array.getDrawable(2);
		}

		// Truncated to an int and used as the thumb bitmap width; 0 keeps the drawable's own size.
		drawableScale = array.getDimension(3,
				0);
		array.recycle();

		paint = new Paint();
		centerPoint = new Point();
		thumbPoint = new Point();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureSize(widthMeasureSpec);
		int height = measureSize(heightMeasureSpec);
		// The smaller side wins, so a 300x200 space measures as 200x200.
		joystickSize = Math.min(width, height);
		setMeasuredDimension(joystickSize, joystickSize);

		// size is known, create the bitmaps at the new size
		if (backgroundBitmap == null || bitmapSize != joystickSize) {
			bitmapSize = joystickSize;
			if (backgroundDrawable != null) {
				backgroundBitmap = createBitmap(backgroundDrawable, 0);
			}
			normalBitmap = createBitmap(thumbDrawable, (int) drawableScale);

			// This is the thumb's top-left corner when centered, because drawBitmap positions by
			// the top-left.
			centerPoint.x = (joystickSize - normalBitmap.getWidth()) / 2;
			centerPoint.y = (joystickSize - normalBitmap.getHeight()) / 2;

			currentBitmap = normalBitmap;
			if (pressedDrawable != null) {
				activeBitmap = createBitmap(pressedDrawable, (int) drawableScale);
			}

			// Travel radius: a 200 view with a 40 wide thumb gives (200-40)/2*0.95 = 76 pixels.
			maxOffset = (joystickSize - this.normalBitmap.getWidth()) / 2f * .95f;
		}

		// Every measure pass recenters the thumb, dropping any earlier position.
		thumbPoint.x = centerPoint.x;
		thumbPoint.y = centerPoint.y;
	}

	/**
	 * determine the size of view in set mode
	 */
	private int measureSize(int measureSpec) {
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode == MeasureSpec.UNSPECIFIED) {
			result = 200; // default value
		} else {
			result = size;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// draw background
		if (backgroundBitmap != null) {
			canvas.drawBitmap(backgroundBitmap,
					createScaleMatrix(backgroundBitmap), paint);
		}
		// draw joystick
		canvas.drawBitmap(currentBitmap, thumbPoint.x, thumbPoint.y, paint);
	}

	/**
	 * create a bitmap from drawable, if scale>0, scale it
	 */
	private Bitmap createBitmap(Drawable drawable, int scale) {
		Bitmap bitmap;
		// use source bitmap directly
		if (drawable instanceof BitmapDrawable && scale == 0) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else { // need create bitmap
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();

			// A width above the view size clamps both sides to it. Otherwise the height keeps the
			// aspect ratio, so width 50 on a 100x80 drawable gives 50x40.
			if (scale > joystickSize) {
				width = height = joystickSize;
			} else if (scale > 0) {
				width = scale;
				height = (int) (width * (height / (float) drawable
						.getIntrinsicWidth()));
			}

			bitmap = Bitmap
					.createBitmap(
							width,
							height,
							drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
									: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			// Bounds are capped at the view size, so an oversized bitmap is painted only in its
			// top-left region.
			drawable.setBounds(0, 0, width > joystickSize ? joystickSize : width,
					height > joystickSize ? joystickSize : height);
			drawable.draw(canvas);
		}
		return bitmap;
	}

	public void setPosition(float x, float y) {
		if (joystickSize > 0) {
			float ratio = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
			// Dead zone: vectors of length 0.2 or less snap the thumb back to center.
			if (ratio <= 0.2f) {
				thumbPoint.x = centerPoint.x;
				thumbPoint.y = centerPoint.y;
				atCenter = true;
			} else {
				if (atCenter) {
					atCenter = false;
					currentBitmap = normalBitmap;
				}

				// Longer vectors are normalized, so (2,0) has ratio 2 and moves the thumb exactly
				// maxOffset along x.
				if (ratio > 1f) {
					thumbPoint.x = (int) (centerPoint.x + (x / ratio) * maxOffset);
					thumbPoint.y = (int) (centerPoint.y + (y / ratio) * maxOffset);
				} else {
					thumbPoint.x = (int) (centerPoint.x + x * maxOffset);
					thumbPoint.y = (int) (centerPoint.y + y * maxOffset);
				}

			}

			invalidate();
		}
	}

	public void setAction(int action) {
		// Any action other than ACTION_DOWN restores the normal image.
		if (atCenter) { // only display effect when joystick is center
			if (action == MotionEvent.ACTION_DOWN) {
				if (activeBitmap != null) {
					currentBitmap = activeBitmap;
					invalidate();
				}
			} else {
				if (normalBitmap != null) {
					currentBitmap = normalBitmap;
					invalidate();
				}
			}
		}
	}

	/**
	 * create a matrix for bitmap
	 */
	private Matrix createScaleMatrix(Bitmap source) {
		Matrix matrix = new Matrix();
		// Width and height scale independently, so the background fills the square whatever its
		// aspect ratio.
		matrix.postScale((float) joystickSize / source.getWidth(),
				(float) joystickSize / source.getHeight());
		return matrix;
	}
}
