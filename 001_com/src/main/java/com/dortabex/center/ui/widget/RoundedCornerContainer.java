/*
 * Clips its children to a rounded rectangle in which each corner can be rounded or square, and can
 * also paint a white shadow-casting shape under them and a stroke around the edge. Attributes are
 * read once at construction into fields and two paints. updatePath rebuilds the outline when
 * layout bounds change and when a shape setter runs. dispatchDraw applies the clip, shadow and
 * border only after that outline has been built for a nonzero size. The path is kept with inverse
 * fill so the clip can keep the interior, and is briefly toggled back to normal fill to paint or
 * stroke the shape.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.dortabex.center.R;

/**
 * 可对部分角进行圆角的容器视图，并支持阴影和描边
 */
public class RoundedCornerContainer extends FrameLayout {
  private float cornerRadius;
  private boolean topLeftRounded, topRightRounded, bottomLeftRounded, bottomRightRounded;
  private float borderWidth;
  private int borderColor;
  private int shadowColor;
  private float shadowRadius;
  private float shadowDx, shadowDy;

  private Path path;
  private Paint borderPaint;
  private Paint fillPaint;
  private RectF rect;

  /**
   * True only after updatePath has built the outline for a positive width and height; while false,
   * children draw with no clip, shadow or border.
   */
  private boolean pathValid = false;

  public RoundedCornerContainer(Context context) {
    this(context, null);
  }

  public RoundedCornerContainer(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RoundedCornerContainer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAttrs(context, attrs);
  }

  /**
   * Defaults apply when attrs is null or an attribute is missing: a 12dp radius, all four corners
   * rounded, and no border or shadow.
   */
  private void initAttrs(Context context, AttributeSet attrs) {
    // set defaults
    cornerRadius = dpToPx(12);
    topLeftRounded = topRightRounded = bottomLeftRounded = bottomRightRounded = true;
    borderWidth = 0;
    borderColor = Color.TRANSPARENT;
    shadowColor = Color.TRANSPARENT;
    shadowRadius = 0;
    shadowDx = shadowDy = 0;

    if (null != attrs) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerContainer);
      cornerRadius = a.getDimension(R.styleable.RoundedCornerContainer_rcc_radius, cornerRadius);
      topLeftRounded = a.getBoolean(R.styleable.RoundedCornerContainer_rcc_top_left, topLeftRounded);
      topRightRounded = a.getBoolean(R.styleable.RoundedCornerContainer_rcc_top_right, topRightRounded);
      bottomLeftRounded = a.getBoolean(R.styleable.RoundedCornerContainer_rcc_bottom_left, bottomLeftRounded);
      bottomRightRounded = a.getBoolean(R.styleable.RoundedCornerContainer_rcc_bottom_right, bottomRightRounded);
      borderWidth = a.getDimension(R.styleable.RoundedCornerContainer_rcc_border_width, borderWidth);
      borderColor = a.getColor(R.styleable.RoundedCornerContainer_rcc_border_color, borderColor);
      shadowColor = a.getColor(R.styleable.RoundedCornerContainer_rcc_shadow_color, shadowColor);
      shadowRadius = a.getDimension(R.styleable.RoundedCornerContainer_rcc_shadow_radius, shadowRadius);
      shadowDx = a.getDimension(R.styleable.RoundedCornerContainer_rcc_shadow_dx, shadowDx);
      shadowDy = a.getDimension(R.styleable.RoundedCornerContainer_rcc_shadow_dy, shadowDy);
      a.recycle();
    }

    path = new Path();
    rect = new RectF();
    borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setColor(borderColor);
    borderPaint.setStrokeWidth(borderWidth);
    borderPaint.setStrokeJoin(Paint.Join.ROUND);

    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setColor(Color.WHITE);
    fillPaint.setStyle(Paint.Style.FILL);
    // The shadow belongs to the white fill drawn under the children, not to the children. It is
    // attached only when both a positive radius and a non-transparent color are set.
    if (shadowRadius > 0 && shadowColor != Color.TRANSPARENT) {
      fillPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    // The view's own background is drawn without the rounded clip, so it is made transparent to
    // leave the area outside the outline showing what lies behind.
    setBackgroundColor(Color.TRANSPARENT);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Rebuilds only when the bounds actually change; the setters rebuild the path themselves.
    if (changed) {
      updatePath();
    }
  }

  private void updatePath() {
    pathValid = false;
    // Insets the outline so the shadow's reach and the outer half of the stroke both stay inside
    // the view. Example: shadow radius 6, dx 2, dy 4 and border 2 give max(6 + 4, 1) = 10 px on
    // every side.
    float offset = Math.max(shadowRadius + Math.max(Math.abs(shadowDx), Math.abs(shadowDy)), borderWidth / 2);
    int w = getWidth(), h = getHeight();
    if (w > 0 && h > 0) {
      rect.set(offset, offset, w - offset, h - offset);
      path.reset();
      float topLeftRadius = topLeftRounded ? cornerRadius : 0;
      float topRightRadius = topRightRounded ? cornerRadius : 0;
      float bottomRightRadius = bottomRightRounded ? cornerRadius : 0;
      float bottomLeftRadius = bottomLeftRounded ? cornerRadius : 0;
      // The radii are x/y pairs running clockwise from top-left (top-left, top-right,
      // bottom-right, bottom-left); a corner whose flag is false gets 0 and stays square.
      path.addRoundRect(rect, new float[]{
          topLeftRadius, topLeftRadius,
          topRightRadius, topRightRadius,
          bottomRightRadius, bottomRightRadius,
          bottomLeftRadius, bottomLeftRadius,
      }, Path.Direction.CW);
      // Inverse fill makes the path cover everything outside the rectangle, so clipping with
      // DIFFERENCE removes that outside area and leaves the interior.
      path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
      pathValid = true;
    } else {
      path.reset();
    }
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    if (!pathValid) {
      super.dispatchDraw(canvas);
      return;
    }

    // Shadow, children and border are composed in one offscreen layer the size of the view and
    // merged in one step at the final restore.
    int saved = canvas.saveLayer(0,0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

    // With a positive radius but a transparent shadow color, this still paints the white fill,
    // just without a shadow. The fill type is switched back afterwards because the clip below
    // needs the inverse form.
    if (shadowRadius > 0) {
      path.toggleInverseFillType();
      canvas.drawPath(path, fillPaint);
      path.toggleInverseFillType();
    }
    // A separate save lets the clip be dropped before the border is stroked. Otherwise the half of
    // the stroke lying outside the rectangle would be clipped away.
    int clipSaved = canvas.save();
    canvas.clipPath(path, Region.Op.DIFFERENCE);
    super.dispatchDraw(canvas);
    canvas.restoreToCount(clipSaved);

    if (borderWidth > 0 && borderColor != Color.TRANSPARENT) {
      path.toggleInverseFillType();
      canvas.drawPath(path, borderPaint);
      path.toggleInverseFillType();
    }

    canvas.restoreToCount(saved);
  }

  private float dpToPx(float dp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
  }

  /**
   * Each shape setter stores the value, rebuilds the path from the current size (at zero size this
   * only leaves it unbuilt) and then requests a redraw.
   */
  public void setCornerRadius(float cornerRadius) {
    this.cornerRadius = cornerRadius;
    updatePath();
    invalidate();
  }

  public void setTopLeftRounded(boolean topLeftRounded) {
    this.topLeftRounded = topLeftRounded;
    updatePath();
    invalidate();
  }

  public void setTopRightRounded(boolean topRightRounded) {
    this.topRightRounded = topRightRounded;
    updatePath();
    invalidate();
  }

  public void setBottomLeftRounded(boolean bottomLeftRounded) {
    this.bottomLeftRounded = bottomLeftRounded;
    updatePath();
    invalidate();
  }

  public void setBottomRightRounded(boolean bottomRightRounded) {
    this.bottomRightRounded = bottomRightRounded;
    updatePath();
    invalidate();
  }

  /**
   * Border width is part of the inset calculation, so the path is rebuilt as well as the stroke
   * width being updated.
   */
  public void setBorderWidth(float borderWidth) {
    this.borderWidth = borderWidth;
    borderPaint.setStrokeWidth(this.borderWidth);
    updatePath();
    invalidate();
  }

  /**
   * Color affects only the paint, so no path rebuild is needed.
   */
  public void setBorderColor(int borderColor) {
    this.borderColor = borderColor;
    borderPaint.setColor(this.borderColor);
    invalidate();
  }
}
