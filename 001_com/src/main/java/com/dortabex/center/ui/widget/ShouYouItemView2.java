/*
 * Shows a list of ShuoyouDetail items as a row of IndexContentWebView1 children inside the gallery
 * layout inflated from item_shou_you2. setDescVisible only stores a flag, which setData reads
 * while building each child, so the flag must be set before setData to take effect.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dortabex.center.R;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.common.util.ViewFinder;

import java.util.List;

public class ShouYouItemView2 extends LinearLayout {
    private LinearLayout galleryLayout;
    private boolean isShow;

    public ShouYouItemView2(Context context) {
        this(context, null, 0);
    }

    public ShouYouItemView2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShouYouItemView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_shou_you2, this);
        galleryLayout = ViewFinder.findView(this, R.id.id_gallery);
    }

    /**
     * Rebuilds the gallery from scratch on each call, one new child per item in list order. A null
     * list leaves the current children in place, while an empty list clears them.
     */
    public void setData(List<ShuoyouDetail> data) {
        if (data != null) {
            galleryLayout.removeAllViews();
            for (int i = 0; i < data.size(); i++) {
                ShuoyouDetail item = data.get(i);
                IndexContentWebView1 webView = new IndexContentWebView1(getContext());
                // reset runs before the child is attached and before its data is set.
                if (isShow) {
                    webView.reset();
                }
                galleryLayout.addView(webView);
                webView.setShuoYouData(item);
            }
        }
    }

    public void setDescVisible(boolean isShow) {
        this.isShow = isShow;
    }


}
