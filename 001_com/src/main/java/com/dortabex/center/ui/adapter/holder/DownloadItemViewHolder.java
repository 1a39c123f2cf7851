/*
 * Holds a list row whose item view is itself a DownLoadItemView5; the cast throws
 * ClassCastException for any other view.
 */
package com.dortabex.center.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.ui.widget.DownLoadItemView5;

public class DownloadItemViewHolder extends RecyclerView.ViewHolder {
    public  DownLoadItemView5 downloadItemView;

    public DownloadItemViewHolder(View itemView) {
        super(itemView);
        downloadItemView = (DownLoadItemView5) itemView;
    }
}
