/*
 * Callback that receives the tapped item view and its position in the list.
 */
package com.dortabex.center.ui.adapter.base2;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
