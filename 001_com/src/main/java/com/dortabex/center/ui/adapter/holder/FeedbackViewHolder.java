/*
 * Holder for a feedback row with name, title and date texts, five image views, five card views and
 * a detail title layout. Every child is resolved once in the constructor and stored in a final
 * field, so binding code reads the fields directly with no repeated lookups.
 */
package com.dortabex.center.ui.adapter.holder;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;

public class FeedbackViewHolder extends RecyclerView.ViewHolder {
    public final TextView feedName;
    public final TextView feedTitle;
    public final TextView feedDate;
    public final ImageView detailImage1;
    public final ImageView detailImage2;
    public final ImageView detailImage3;
    public final ImageView detailImage4;
    public final ImageView detailImage5;

    /**
     * The card fields use the same numbering as the image fields, one through five, so slot n
     * pairs detailImage n with detailCard n.
     */
    public final CardView detailCard1;
    public final CardView detailCard2;
    public final CardView detailCard3;
    public final CardView detailCard4;
    public final CardView detailCard5;
    public final LinearLayout detailTitleLayout;

    public FeedbackViewHolder(View itemView) {
        super(itemView);
        feedName = (TextView) ViewFinder.findView(itemView, R.id.tv_feed_name);
        feedTitle = (TextView) ViewFinder.findView(itemView, R.id.tv_feed_title);
        feedDate = (TextView) ViewFinder.findView(itemView, R.id.tv_feed_date);
        // The five image slots are separate numbered fields rather than an array, so code that
        // fills them must name each slot.
        detailImage1 = (ImageView) ViewFinder.findView(itemView, R.id.iv_feed_detail1);
        detailImage2 = (ImageView) ViewFinder.findView(itemView, R.id.iv_feed_detail2);
        detailImage3 = (ImageView) ViewFinder.findView(itemView, R.id.iv_feed_detail3);
        detailImage4 = (ImageView) ViewFinder.findView(itemView, R.id.iv_feed_detail4);
        detailImage5 = (ImageView) ViewFinder.findView(itemView, R.id.iv_feed_detail5);

        detailCard1 = (CardView) ViewFinder.findView(itemView, R.id.cv_feed_detail1);
        detailCard2 = (CardView) ViewFinder.findView(itemView, R.id.cv_feed_detail2);
        detailCard3 = (CardView) ViewFinder.findView(itemView, R.id.cv_feed_detail3);
        detailCard4 = (CardView) ViewFinder.findView(itemView, R.id.cv_feed_detail4);
        detailCard5 = (CardView) ViewFinder.findView(itemView, R.id.cv_feed_detail5);
        // Kept as a LinearLayout so the adapter can work on the title row as a whole.
        detailTitleLayout = (LinearLayout) ViewFinder.findView(itemView,R.id.ll_feed_detail_title);
    }
}
