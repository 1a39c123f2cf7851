package com.dortabex.center.ui.adapter;

import android.view.View;

/**
 * Fills one banner page: the pager or banner view hands over the page's view, its position and the
 * item shown there.
 */
public interface BannerBinder {

    <T> void bind(View view, int position, T item);
}
