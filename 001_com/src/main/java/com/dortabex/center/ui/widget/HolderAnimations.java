/*
 * Animates a RecyclerView item from its current measured height to the height its content needs
 * now. animateHeightChange takes the height from the last layout, re-measures the item at the
 * parent's width with unbounded height, and passes both heights to HeightAnimator. It then
 * attaches two listeners: one keeps the holder from being recycled while the animator runs, the
 * other resets the item to match-parent width and wrap-content height when it ends.
 * createRotateAnimation is a separate helper for a 200 ms rotation about the view's center that
 * keeps its final angle.
 */
package com.dortabex.center.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class HolderAnimations {
  public static Animator animateHeightChange(RecyclerView.ViewHolder vh) {
    View parent = (View) vh.itemView.getParent();

    // A detached item has no parent width to measure against, so the call fails at once instead of
    // animating.
    if (parent == null) {
      throw new IllegalStateException(
              "Cannot animate the layout of a view that has no parent");
    }

    // Read before measure() overwrites it: this height from the last layout pass is the
    // animation's start value.
    int preMeasureHeight = vh.itemView.getMeasuredHeight();

    // AT_MOST at the parent's width lets the item be narrower but not wider, and UNSPECIFIED
    // height yields the content's natural height, e.g. 120 px before and 300 px after a section
    // opens.
    vh.itemView.measure(
            View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));


    int postMeasureHeight = vh.itemView.getMeasuredHeight();
    Animator animator = HeightAnimator.animateHeight(vh.itemView, preMeasureHeight,
            postMeasureHeight);

    animator.addListener(new RecyclableListener(vh));
    // Whatever size the params held during the animation, the end restores MATCH_PARENT width and
    // WRAP_CONTENT height.
    animator.addListener(new SizeRestoreListener(vh.itemView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));

    return animator;
  }

  public static class SizeRestoreListener extends AnimatorListenerAdapter {
    private final View view;
    private final int width;
    private final int height;

    public SizeRestoreListener(View view, int width, int height) {
      this.view = view;
      this.width = width;
      this.height = height;
    }

    /**
     * Also runs after a cancel, since Animator calls onAnimationEnd then too.
     */
    @Override public void onAnimationEnd(Animator animator) {
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      layoutParams.width = width;
      layoutParams.height = height;
      view.setLayoutParams(layoutParams);
    }
  }

  /**
   * Blocks recycling of the holder for the life of the animation. Animator also calls
   * onAnimationEnd after a cancel, so end alone restores it, once, and a cancelled animation
   * cannot leave the holder unrecyclable.
   */
  public static class RecyclableListener extends AnimatorListenerAdapter {
    private final RecyclerView.ViewHolder holder;

    public RecyclableListener(RecyclerView.ViewHolder holder) {
      this.holder = holder;
    }

    @Override public void onAnimationStart(Animator animation) {
      holder.setIsRecyclable(false);
    }

    @Override public void onAnimationEnd(Animator animation) {
      holder.setIsRecyclable(true);
    }
  }

  /**
   * from and to are degrees, and the pivot is 0.5 of the view's own width and height. fillAfter
   * keeps the final angle after the 200 ms run, e.g. 0 to 180 leaves an icon turned upside down.
   */
  public static RotateAnimation createRotateAnimation(int from, int to) {
    RotateAnimation rotate = new RotateAnimation(from, to,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    rotate.setDuration(200);
    rotate.setFillAfter(true);
    return rotate;
  }
}
