/*
 * Expands and collapses the detail view of FAQ list rows, optionally animating the row height and
 * rotating the row's more-indicator between 0 and 90 degrees. expand and collapse cast every
 * holder to FaqAdapter.FaqViewHolder, so they work only with that holder type. ExpandHelper tracks
 * the single expanded adapter position. applyState restores a rebound row without animation.
 * toggle collapses the previously expanded row before expanding the tapped one, so at most one row
 * is open.
 */
package com.dortabex.center.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.RotateAnimation;

import com.dortabex.center.ui.adapter.FaqAdapter;
import com.dortabex.center.ui.widget.HolderAnimations;

public class ExpandAnimationUtils {

    /**
     * Implemented by holders that expose the part that gets shown and hidden. ExpandHelper calls
     * it to find that view.
     */
    public interface Expandable {
        View getTargetView();
    }

    public static void expand(final RecyclerView.ViewHolder holder, final View view,
                              boolean animate, final View list) {
        final FaqAdapter.FaqViewHolder faqViewHolder = (FaqAdapter.FaqViewHolder) holder;
        // In the animated path the view becomes visible at once but keeps its current alpha until
        // the height change ends, then fades in to 1.
        if (animate) {
            view.setVisibility(View.VISIBLE);
            // Clears any running rotation on the indicator so the new 0-to-90 rotation starts
            // fresh.
            faqViewHolder.moreView.clearAnimation();
            RotateAnimation rotateAnimation = HolderAnimations.createRotateAnimation(0, 90);
            Animator heightChangeAnimator = HolderAnimations.animateHeightChange(holder);
            heightChangeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ObjectAnimator animator = ObjectAnimator
                            .ofFloat(view, View.ALPHA, 1);
                    animator.addListener(new HolderAnimations.RecyclableListener(holder));
                    animator.start();
                }
            });
            heightChangeAnimator.start();
            faqViewHolder.moreView.startAnimation(rotateAnimation);
        } else {
            view.setVisibility(View.VISIBLE);
            // Without animation the view is shown at once with full alpha, as applyState needs
            // when rebinding.
            view.setAlpha(1f);
        }
    }

    public static void collapse(final RecyclerView.ViewHolder holder, final View view,
                                boolean animate, final View list) {
        final FaqAdapter.FaqViewHolder faqViewHolder = (FaqAdapter.FaqViewHolder) holder;
        if (animate) {
            // GONE is set before animateHeightChange creates the animator, and VISIBLE is restored
            // right after. The view stays visible during the animation and is hidden when it ends.
            view.setVisibility(View.GONE);
            faqViewHolder.moreView.clearAnimation();
            RotateAnimation rotateAnimation = HolderAnimations.createRotateAnimation(90, 0);
            Animator heightChangeAnimator = HolderAnimations.animateHeightChange(holder);
            view.setVisibility(View.VISIBLE);

            heightChangeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                    view.setAlpha(0f);
                }

                // A cancelled collapse reaches the same hidden end state, so an interrupted
                // animation does not leave the view showing.
                @Override
                public void onAnimationCancel(Animator animation) {
                    view.setVisibility(View.GONE);
                    view.setAlpha(0f);
                }
            });

            heightChangeAnimator.start();
            faqViewHolder.moreView.startAnimation(rotateAnimation);
        } else {
            // collapsing with no animation
            view.setVisibility(View.GONE);
            view.setAlpha(0f);
        }
    }


    public static class ExpandHelper<VH extends RecyclerView.ViewHolder & Expandable> {
        /**
         * Adapter position of the expanded row, or -1 when no row is expanded.
         */
        private int expandedPosition = -1;

        /**
         * offset is compared with expandedPosition, so it must be the adapter position of the
         * holder being bound.
         */
        public void applyState(VH holder, int offset, View list) {
            if (offset == expandedPosition) {
                expand(holder, holder.getTargetView(), false, list);
            } else {
                collapse(holder, holder.getTargetView(), false, list);
            }
        }

        public void toggle(VH holder, View list) {
            // Tapping the row that is already expanded collapses it and clears the state.
            if (expandedPosition == holder.getPosition()) {
                expandedPosition = -1;
                collapse(holder, holder.getTargetView(), true, list);
            } else {
                // Remembers the old position and marks the new one. The old row is collapsed only
                // if its holder is still attached; a row scrolled off screen is collapsed by
                // applyState when it is rebound.
                int last = expandedPosition;
                expandedPosition = holder.getPosition();
                // Assumes the item view is a direct child of a RecyclerView, otherwise the cast
                // fails.
                RecyclerView parent = (RecyclerView) holder.itemView.getParent();
                RecyclerView.ViewHolder expandedHolder = parent
                        .findViewHolderForPosition(last);
                if (expandedHolder != null) {
                    collapse(expandedHolder, ((Expandable) expandedHolder).getTargetView(),
                            true, list);
                }
                expand(holder, holder.getTargetView(), true, list);
            }
        }


    }
}
