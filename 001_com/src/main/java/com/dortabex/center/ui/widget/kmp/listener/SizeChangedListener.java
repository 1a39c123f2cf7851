/*
 * Callback that passes a new width and height pair to its listener.
 */
package com.dortabex.center.ui.widget.kmp.listener;

public interface SizeChangedListener {
    void onSizeChanged(int width, int height);
}
