package com.dortabex.center.ui.adapter3;

import android.view.View;

/**
 * Receives the clicked view, its position and its item; T is chosen at each call site.
 */
public abstract class OnItemClickListener {

    /**
     *
     * @param pos  点击的item位置
     * @param t    点击的item
     */
    public abstract <T> void onItemClick(View view, int pos, T t);

}
