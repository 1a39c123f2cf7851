/*
 * Declares two callbacks a view holder implements, one for being selected and one for being
 * cleared.
 */
package com.dortabex.center.ui.adapter;

public interface ItemTouchHolder {

    void onItemSelected();

    void onItemClear();
}
