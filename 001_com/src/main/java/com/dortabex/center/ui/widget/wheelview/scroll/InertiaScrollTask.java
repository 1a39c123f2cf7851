/*
 * Runs repeatedly on a Timer to carry on a fling. On each run it moves the wheel's totalScrollY by
 * the current velocity divided by 100, lowers the speed by 20, and posts a redraw message to the
 * wheel's handler. A wheel that does not loop is held within its first and last item. Once the
 * speed falls to 20 or below, the task cancels the scroll and hands over to the smooth-scroll
 * message.
 */
package com.dortabex.center.ui.widget.wheelview.scroll;

import com.dortabex.center.ui.widget.wheelview.view.WheelView;

import java.util.TimerTask;

public final class InertiaScrollTask extends TimerTask {

  private final WheelView wheelView;
  private final float initialVelocity;
  private float currentVelocity;

  public InertiaScrollTask(final WheelView wheelView, final float initialVelocity) {
    this.wheelView = wheelView;
    this.initialVelocity = initialVelocity;
    // Integer.MAX_VALUE marks that the velocity has not been taken over yet
    this.currentVelocity = Integer.MAX_VALUE;
  }

  @Override
  public final void run() {

    // Only the first run caps the velocity at plus or minus 2000. For example, 3500 becomes 2000,
    // and -150 stays -150.
    if (this.currentVelocity == Integer.MAX_VALUE) {
      if (Math.abs(this.initialVelocity) > 2000F) {
        this.currentVelocity = this.initialVelocity > 0.0F ? 2000F : -2000F;
      } else {
        this.currentVelocity = this.initialVelocity;
      }
    }

    if (Math.abs(this.currentVelocity) >= 0.0F && Math.abs(this.currentVelocity) <= 20F) {
      this.wheelView.cancelScroll();
      // 2000: smooth-scroll message
      this.wheelView.getHandler().sendEmptyMessage(2000);
      return;
    }

    // The step is truncated to int. At 2000 it moves 20 pixels, and it is subtracted, so a
    // positive velocity lowers totalScrollY.
    int totalScrollY = (int) ((this.currentVelocity) / 100F);
    this.wheelView.setTotalScrollY(this.wheelView.getTotalScrollY() - totalScrollY);

    if (!this.wheelView.isLoop()) {
      float itemHeight = this.wheelView.getItemHeight();
      // These bounds are measured from initPosition. With 10 items, initPosition 3 and height 50,
      // top is -150 and bottom is 300.
      float top = (-this.wheelView.getInitPosition()) * itemHeight;
      float bottom = (this.wheelView.getItemsCount() - 1 - this.wheelView.getInitPosition()) *
                     itemHeight;

      // Within a quarter item of an end, that bound is replaced by the position held before this
      // step, so the check below can pin the wheel there.
      if (this.wheelView.getTotalScrollY() - itemHeight * 0.25 < top) {
        top = this.wheelView.getTotalScrollY() + totalScrollY;
      } else if (this.wheelView.getTotalScrollY() + itemHeight * 0.25 > bottom) {
        bottom = this.wheelView.getTotalScrollY() + totalScrollY;
      }

      // bounce back when the scroll passes either end of the list
      if (this.wheelView.getTotalScrollY() <= top) {
        // After this run's decay, 40 becomes 20, so the next run stops the scroll; each step of 40
        // or 20 truncates to 0 pixels.
        this.currentVelocity = 40F;
        this.wheelView.setTotalScrollY((int) top);
      } else if (this.wheelView.getTotalScrollY() >= bottom) {
        this.wheelView.setTotalScrollY((int) bottom);
        this.currentVelocity = -40F;
      }
    }

    // Moves the speed 20 closer to zero on each run. Starting from 2000, the wheel moves on 99
    // runs and the 100th run stops it.
    if (this.currentVelocity < 0.0F) {
      this.currentVelocity += 20F;
    } else {
      this.currentVelocity -= 20F;
    }

    // 1000: redraw message
    this.wheelView.getHandler().sendEmptyMessage(1000);
  }
}
