/*
 * Supplies rows for CommonItemAdapter: createView builds views for types that have no layout
 * field, and bindView fills type 2001 and every type outside 2002 to 2012 except the footer slot.
 * Each onBindTypeNNNN handles only its own type and does nothing unless overridden, so those rows
 * stay unbound by default.
 */
package com.dortabex.center.ui.adapter3;

import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.common.bean.CommonItemType;

public abstract class CommonItemCallback{

    public abstract void bindView(BaseViewHolder itemHolder, CommonItemType item, int position);

    public void onBindType2002(BaseViewHolder itemHolder, CommonItemType item, int position) {
    }

    public void onBindType2003(BaseViewHolder itemHolder, CommonItemType item, int position) {
    }

    public void onBindType2004(BaseViewHolder itemHolder, CommonItemType item, int position) {
    }

    public void onBindType2005(BaseViewHolder itemHolder, CommonItemType item, int position) {
    }

    public void onBindType2006(BaseViewHolder itemHolder, CommonItemType item, int position) {
    }

    public void onBindType2007(BaseViewHolder itemHolder, CommonItemType item, int position) {
    }

    public void onBindType2008(BaseViewHolder itemHolder, CommonItemType item, int position) {
    }

    public void onBindType2009(BaseViewHolder itemHolder, CommonItemType item, int position) {
    }

    public void onBindType2010(BaseViewHolder itemHolder, CommonItemType item, int position) {
    }

    public void onBindType2011(BaseViewHolder itemHolder, CommonItemType item, int position) {
    }

    public void onBindType2012(BaseViewHolder itemHolder, CommonItemType item, int position) {
    }

    /**
     * The adapter calls this only for view types other than 101 and 1001 to 1004, and wraps the
     * returned view in a BaseViewHolder.
     */
    public abstract View createView(int viewType, ViewGroup viewGroup);


}
