package com.dortabex.center.ui.recycler;

import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.common.bean.CommonItemType;

/**
 * Builds and fills CommonAdapter's rows by item type. bindView serves type 2001 and every type
 * without a hook of its own; the typed hooks do nothing unless overridden.
 */
public abstract class ItemViewFactory {

    public abstract View createView(int viewType, ViewGroup parent);

    public abstract void bindView(ItemViewHolder holder, CommonItemType item, int position);

    public void onBindType2002(ItemViewHolder holder, CommonItemType item, int position) {
    }

    public void onBindType2003(ItemViewHolder holder, CommonItemType item, int position) {
    }

    public void onBindType2004(ItemViewHolder holder, CommonItemType item, int position) {
    }

    public void onBindType2005(ItemViewHolder holder, CommonItemType item, int position) {
    }

    public void onBindType2006(ItemViewHolder holder, CommonItemType item, int position) {
    }

    public void onBindType2007(ItemViewHolder holder, CommonItemType item, int position) {
    }

    public void onBindType2008(ItemViewHolder holder, CommonItemType item, int position) {
    }


}
