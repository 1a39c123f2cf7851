package com.dortabex.center.ui.widget.dialog;

import com.dortabex.center.bean.BaseItemBean;

/**
 * item selected callback
 */
public abstract class ItemSelectCallback {
    /**
     * called when an item in the list is clicked
     */
    public void onSelected(BaseItemBean bean) {
    }

    /**
     * called when the ok button is clicked
     */
    public abstract void onItemSelected(BaseItemBean bean, int pos);
}
