/*
 * A LinearLayout that inflates item_shou_you and, on each setData call, fills its gallery
 * container with one IndexContentWebView1 per ShuoyouDetail, in list order. setDescVisible only
 * stores a flag that setData reads while building each child, so it must be called before setData
 * to affect those children.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.common.util.ViewFinder;

import java.util.List;

public class IndexShuoYouItemView extends LinearLayout {


    private LinearLayout galleryContainer;

    private TextView titleView;
    private boolean descVisible;

    public IndexShuoYouItemView(Context context) {
        this(context, null, 0);
    }

    public IndexShuoYouItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexShuoYouItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_shou_you, this);
        galleryContainer = (LinearLayout) ViewFinder.findView(this, R.id.id_gallery);
        titleView = (TextView) ViewFinder.findView(this, R.id.tv_title);
    }

    /**
     * A null list leaves the current children untouched, while any non-null list, including an
     * empty one, first clears the gallery, so repeated calls replace the items instead of
     * appending.
     */
    public void setData(List<ShuoyouDetail> shuoyouDetails) {
        if (shuoyouDetails != null) {
            galleryContainer.removeAllViews();
            for (int i = 0; i < shuoyouDetails.size(); i++) {
                ShuoyouDetail detail = shuoyouDetails.get(i);
                IndexContentWebView1 contentWebView = new IndexContentWebView1(getContext());
                // reset() runs only when the flag is on, before the child is added and before its
                // data is set.
                if (descVisible) {
                    contentWebView.reset();
                }

                // The child is added before setShuoYouData, so it is already in the gallery when
                // its data arrives.
                galleryContainer.addView(contentWebView);
                contentWebView.setShuoYouData(detail);
            }
        }
    }

    public void setDescVisible(boolean isDescVisible) {
        this.descVisible = isDescVisible;
    }
}
