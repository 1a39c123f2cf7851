package com.dortabex.center.ui.widget.wheelview.gesture;

/**
 * Told the index of the item a WheelView settles on.
 */
public interface WheelItemSelectedListener {

    void onItemSelected(int index);
}
