/*
 * Callbacks an adapter implements so an item can be removed by position or moved between
 * positions.
 */
package com.dortabex.center.ui.adapter;

public interface OnItemTouchCallback {

    void onItemRemoved(int position);

    boolean onItemMoved(int from, int to);
}
