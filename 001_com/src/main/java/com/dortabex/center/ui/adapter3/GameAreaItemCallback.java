/*
 * Supplies rows for GameAreaAdapter: createView builds views for types without a layout field, and
 * bindView fills type 2001 and every type outside 2002 to 2008 except the footer slot. Each
 * onBindTypeNNNN handles only its own type and does nothing unless overridden.
 */
package com.dortabex.center.ui.adapter3;

import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.bean.GameAreaBean;

public abstract class GameAreaItemCallback{

    public abstract void bindView(BaseViewHolder itemHolder, GameAreaBean item, int position);

    public void onBindType2002(BaseViewHolder itemHolder, GameAreaBean item, int position) {
    }

    public void onBindType2003(BaseViewHolder itemHolder, GameAreaBean item, int position) {
    }

    public void onBindType2004(BaseViewHolder itemHolder, GameAreaBean item, int position) {
    }

    public void onBindType2005(BaseViewHolder itemHolder, GameAreaBean item, int position) {
    }

    public void onBindType2006(BaseViewHolder itemHolder, GameAreaBean item, int position) {
    }

    public void onBindType2007(BaseViewHolder itemHolder, GameAreaBean item, int position) {
    }

    public void onBindType2008(BaseViewHolder itemHolder, GameAreaBean item, int position) {
    }

    public abstract View createView(int viewType, ViewGroup viewGroup);


}
