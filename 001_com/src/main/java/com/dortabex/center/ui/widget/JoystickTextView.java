/*
 * Plain View that draws one of two images filling its bounds: the active image when its action is
 * ACTION_DOWN and the inactive one otherwise. The constructor reads both drawables from XML.
 * onMeasure records the size and converts both drawables to bitmaps, and onDraw scales the chosen
 * bitmap to that size.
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
import android.view.View;

import com.dortabex.center.R;

public class JoystickTextView extends View {

	public static final int ACTION_DOWN = 0;
	public static final int ACTION_UP = 1;

	/**
	 * Starts as ACTION_UP, so the inactive image shows first.
	 */
	private int action = ACTION_UP;
	private Bitmap activeBitmap;
	private Bitmap inactiveBitmap;
	private Paint paint;

	private Drawable activeDrawable;
	private Drawable inactiveDrawable;

	private int viewWidth;
	private int viewHeight;

	public JoystickTextView(Context context) {
		this(context, null);
	}

	public JoystickTextView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JoystickTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.JoystickTextView, defStyleAttr, 0);
		// Both attributes need a value, because onMeasure converts both drawables and onDraw draws
		// the result without a null check.
		activeDrawable = array.getDrawable(0);
		inactiveDrawable = array.getDrawable(1);
		array.recycle();

		paint = new Paint();
	}

	/**
	 * Unlike JoystickImageView, this invalidates even when the action is unchanged.
	 */
	public void setAction(int action) {
		this.action = action;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (action == ACTION_DOWN) {
			canvas.drawBitmap(activeBitmap, scaleMatrix(activeBitmap), paint);
		} else {
			canvas.drawBitmap(inactiveBitmap, scaleMatrix(inactiveBitmap), paint);
		}
	}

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
		// Size is stored first because scaleMatrix reads it, and the bitmaps are rebuilt on every
		// measure pass before any draw uses them.
		viewWidth = measureSize(widthMeasureSpec);
		viewHeight = measureSize(heightMeasureSpec);
		setMeasuredDimension(viewWidth, viewHeight);

		// generate bitmaps
		activeBitmap = toBitmap(activeDrawable);
		inactiveBitmap = toBitmap(inactiveDrawable);
	}

	// mode: MeasureSpec.EXACTLY, AT_MOST, UNSPECIFIED
	private int measureSize(int measureSpec) {
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		// UNSPECIFIED gives 200 px; otherwise the spec size is used as it is.
		result = mode == MeasureSpec.UNSPECIFIED ? 200 : size;
		return result;
	}

	/**
	 * Width and height scale separately, so the image stretches to the view's shape. Example: a
	 * 50x50 bitmap in a 200x100 view scales by 4.0 and 2.0.
	 */
	private Matrix scaleMatrix(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight());
		return matrix;
	}
}
