/*
 * A FrameLayout that records the system-window insets it receives and, after its normal drawing,
 * paints a scrim drawable over those edge bands. fitSystemWindows stores a copy of the insets,
 * enables drawing when a scrim exists, schedules a redraw and forwards the insets to an optional
 * callback. draw then paints the scrim as top, bottom, left and right strips. The drawable's
 * callback is attached only while the view is in a window.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dortabex.center.R;

public class ScrimInsetsFrameLayout extends FrameLayout {
  private Drawable scrim;
  private boolean insetsEnabled;
  private Rect lastInsets;
  private Rect scrimBounds = new Rect();

  private InsetsCallback insetsCallback;

  public ScrimInsetsFrameLayout(Context context) {
    super(context);
    initAttrs(context, null, 0);
  }

  public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttrs(context, attrs, 0);
  }

  public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttrs(context, attrs, defStyleAttr);
  }

  private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
    // Reads the scrim drawable and the enabled flag from the ScrimInsetsView attributes;
    // insetEnabled defaults to true.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsView, defStyleAttr, 0);
    if (a == null) {
      return;
    }
    scrim = a.getDrawable(R.styleable.ScrimInsetsView_insetForeground);
    insetsEnabled = a.getBoolean(R.styleable.ScrimInsetsView_insetEnabled, true);
    a.recycle();
    // Drawing stays off until insets arrive, because there is no band to paint before then.
    setWillNotDraw(true);
  }

  @Override
  protected boolean fitSystemWindows(Rect insets) {
    lastInsets = new Rect(insets);
    setWillNotDraw(scrim == null);
    ViewCompat.postInvalidateOnAnimation(this);
    if (null != insetsCallback) {
      insetsCallback.onInsetsChanged(insets);
    }
    // When insetsEnabled is true, this returns true without calling the superclass, so the insets
    // are reported as handled and are not applied as padding.
    return insetsEnabled || super.fitSystemWindows(insets);
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);

    int width = getWidth();
    int height = getHeight();
    if (null != lastInsets && null != scrim) {
      int saved = canvas.save();
      // Undoing the scroll offset keeps the strips on the visible edges rather than moving with
      // scrolled content.
      canvas.translate(getScrollX(), getScrollY());

      // top
      scrimBounds.set(0, 0, width, lastInsets.top);
      scrim.setBounds(scrimBounds);
      scrim.draw(canvas);

      // bottom
      scrimBounds.set(0, height-lastInsets.bottom, width, height);
      scrim.setBounds(scrimBounds);
      scrim.draw(canvas);

      // left
      scrimBounds.set(0, lastInsets.top, lastInsets.left, height - lastInsets.bottom);
      scrim.setBounds(scrimBounds);
      scrim.draw(canvas);

      // right
      scrimBounds.set(width - lastInsets.right, lastInsets.top, width, height - lastInsets.bottom);
      scrim.setBounds(scrimBounds);
      scrim.draw(canvas);

      canvas.restoreToCount(saved);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (null != scrim) {
      // The callback lets the drawable request redraws through this view; it is cleared on detach
      // so the drawable no longer refers to the view.
      scrim.setCallback(this);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (null != scrim) {
      scrim.setCallback(null);
    }
  }

  public void setOnInsetsCallback(InsetsCallback callback) {
    insetsCallback = callback;
  }

  public interface InsetsCallback {
    void onInsetsChanged(Rect insets);
  }
}
