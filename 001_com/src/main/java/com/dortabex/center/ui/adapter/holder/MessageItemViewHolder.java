/*
 * Holder for a message row that resolves an icon, a content text and the enclosing RelativeLayout
 * by id, once, at construction, so the adapter can set the icon and text and reach the row layout
 * itself.
 */
package com.dortabex.center.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;

public class MessageItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView contentText;
    public RelativeLayout itemLayout;

    public MessageItemViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) ViewFinder.findView(itemView,R.id.iv_toast);
        contentText = (TextView) ViewFinder.findView(itemView,R.id.tv_toast_content);
        itemLayout = (RelativeLayout) ViewFinder.findView(itemView,R.id.rl_messageitem);
    }

}
