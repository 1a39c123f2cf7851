/*
 * Passes only the vertical fling velocity to the wheel's startFling, which drives its inertia
 * scrolling. Returning true marks each fling as handled, and the horizontal velocity is ignored.
 */
package com.dortabex.center.ui.widget.wheelview.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dortabex.center.ui.widget.wheelview.view.WheelView;

public final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

  private final WheelView wheelView;

  public FlingGestureListener(final WheelView wheelView) {
    super();
    this.wheelView = wheelView;
  }

  @Override
  public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                               final float velocityY) {
    this.wheelView.startFling(velocityY);
    return true;
  }
}
