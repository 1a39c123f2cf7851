/*
 * Callback for a drag move between two positions and a swipe.
 */
package com.dortabex.center.ui.adapter;

public interface ItemMoveCallback {
    boolean onItemMoved(int fromPosition, int toPosition);

    void onItemSwiped(int position);
}
