/*
 * Clips everything this layout and its children draw to a rectangle with rounded corners. The mode
 * chooses which corners are rounded, and the radius comes from the XML attributes or
 * setCornerRadius. draw wraps the normal drawing in a save, clip and restore. The clip path is
 * rebuilt only when the size or radius has changed since the last draw.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dortabex.center.R;
import com.dortabex.center.utils.LogUtils2;

/**
 * 圆角相对布局
 */
public class RoundRelativeLayout extends RelativeLayout {
    /**
     * 0 turns clipping off, 1 rounds all corners, and 2 to 5 round the left, top, right or bottom
     * pair.
     */
    private int mRoundMode =1;
    // 圆角半径大小
    private float cornerRadius;
    private Path clipPath;
    private int viewWidth;
    private int viewHeight;
    private float lastRadius;
   
    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }
   
    private void initAttributes(Context context, AttributeSet attrs) {
        clipPath = new Path();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRelativeLayout);
        // Attributes are read by index from the styleable array; missing values give radius 0 and
        // mode 1.
        cornerRadius = typedArray.getDimension(1, 0);
        mRoundMode = typedArray.getInt(0, 1);
        LogUtils2.logDebug("mRoundMode ",""+mRoundMode);
        typedArray.recycle();
    }

    public void setRoundMode(int mode){
        mRoundMode = mode;
    }
   
    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
       
    }
   
    private void updateClipPath() {
		if (getWidth() == viewWidth && getHeight() == viewHeight && lastRadius == cornerRadius) return;
		viewWidth = getWidth();
		viewHeight = getHeight();
		lastRadius = cornerRadius;
		clipPath.reset();
		switch (mRoundMode){
			case 1:
				clipPath.addRoundRect(new RectF(0, 0, viewWidth, viewHeight), cornerRadius, cornerRadius, Path.Direction.CW);
				break;
			case 2://左圆角
				// Radii go in x,y pairs for the top-left, top-right, bottom-right and bottom-left
				// corners, so here only the two left corners get the radius.
				clipPath.addRoundRect(new RectF(0, 0, viewWidth, viewHeight),new float[]{cornerRadius,cornerRadius,0,0,0,0,cornerRadius,cornerRadius}, Path.Direction.CW);
				break;
			case 3://上圆角
				clipPath.addRoundRect(new RectF(0, 0, viewWidth, viewHeight),new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius,0,0,0,0}, Path.Direction.CW);
			break;
			case 4://右圆角
				clipPath.addRoundRect(new RectF(0, 0, viewWidth, viewHeight),new float[]{0,0,cornerRadius,cornerRadius,cornerRadius,cornerRadius,0,0}, Path.Direction.CW);
			break;
			case 5://下圆角
				clipPath.addRoundRect(new RectF(0, 0, viewWidth, viewHeight),new float[]{0,0,0,0,cornerRadius,cornerRadius,cornerRadius,cornerRadius}, Path.Direction.CW);
			break;
		}
   
    }
    @Override
    public void draw(Canvas canvas) {
        // 在绘制之前应用圆角裁剪
		if (mRoundMode != 0){
			// Restoring to the saved count keeps the clip from affecting anything the parent draws
			// after this view.
			int count = canvas.save();
			updateClipPath();
			canvas.clipPath(clipPath);
			super.draw(canvas);
			canvas.restoreToCount(count);
		}else {
			super.draw(canvas);
		}
    }
}
