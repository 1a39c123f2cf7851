package com.dortabex.center.ui.widget.wheelview.adapter;

/**
 * Items shown by a WheelView.
 */
public interface WheelAdapter {

    Object getItem(int index);

    int getItemsCount();
}
