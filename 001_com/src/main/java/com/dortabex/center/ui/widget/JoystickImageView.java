/*
 * Square image that shows its active bitmap when its action is ACTION_DOWN and its inactive bitmap
 * otherwise, scaled to its measured side. Bitmaps come from XML attributes, read through the
 * JoystickTextView styleable, or from setDrawables, which JoystickDpadDiffView calls for each of
 * its arrows. setAction then switches between the two bitmaps. When the chosen bitmap is null,
 * drawing falls back to normal ImageView behaviour.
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
import android.widget.ImageView;

import com.dortabex.center.R;

public class JoystickImageView extends ImageView {

	public static final int ACTION_DOWN = 0;
	public static final int ACTION_UP = 1;

	/**
	 * Starts at -1, which matches neither constant, so the first setAction always redraws and
	 * onDraw shows the inactive branch until then.
	 */
	private int action = -1;
	private Bitmap activeBitmap;
	private Bitmap inactiveBitmap;
	private Paint paint;
	private int size;

	public JoystickImageView(Context context) {
		this(context, null);
	}

	public JoystickImageView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JoystickImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.JoystickTextView, defStyleAttr, 0);
		if (array.hasValue(0)) {
			activeBitmap = toBitmap(array.getDrawable(0));
		}
		if (array.hasValue(1)) {
			inactiveBitmap = toBitmap(array.getDrawable(1));
		}
		array.recycle();
		paint = new Paint();
	}

	/**
	 * A null argument keeps the bitmap already held, so bitmaps set from XML survive a missing
	 * drawable.
	 */
	public void setDrawables(Drawable active, Drawable inactive) {
		if (active != null) {
			activeBitmap = toBitmap(active);
		}
		if (inactive != null) {
			inactiveBitmap = toBitmap(inactive);
		}
		invalidate();
	}

	public void setAction(int action) {
		if (this.action != action) {
			this.action = action;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = measureSize(widthMeasureSpec);
		int heightSize = measureSize(heightMeasureSpec);

		// The side is the smaller of the two measured sizes. Example: a 300-wide, 120-high spec
		// measures 120x120.
		size = Math.min(widthSize, heightSize);
		setMeasuredDimension(size, size);
	}

	// mode: MeasureSpec.EXACTLY, AT_MOST, UNSPECIFIED
	private int measureSize(int measureSpec) {
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		result = mode == MeasureSpec.UNSPECIFIED ? 200 : size;
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Any action other than ACTION_DOWN, including the initial -1, takes the inactive branch.
		if (action == ACTION_DOWN) {
			if (activeBitmap == null) {
				super.onDraw(canvas);
			} else {
				canvas.drawBitmap(activeBitmap, scaleMatrix(activeBitmap), paint);
			}
		} else {
			if (inactiveBitmap == null) {
				super.onDraw(canvas);
			} else {
				canvas.drawBitmap(inactiveBitmap, scaleMatrix(inactiveBitmap), paint);
			}
		}
	}

	/**
	 * Uses the square side on both axes. Example: a 60x30 bitmap with size 120 scales by 2.0 and
	 * 4.0.
	 */
	private Matrix scaleMatrix(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
		return matrix;
	}

	/**
	 * Reuses a BitmapDrawable's own bitmap. Any other drawable is rendered once into a new bitmap
	 * at its intrinsic size.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		// 图像的透明度，OPAQUE 表示不透明
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
