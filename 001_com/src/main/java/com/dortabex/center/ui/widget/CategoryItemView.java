/*
 * Inflates a tile holding an icon and a title, and on tap hands FragmentLauncher a bundle
 * describing the category with page id 4210.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.CategoryData;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;

/**
 * Tile for one category. A tap opens the category's game list (CommonGamePageFragment) with its type, id and title.
 */
public class CategoryItemView extends LinearLayout implements View.OnClickListener {

    private ImageView iconView;
    private TextView titleView;
    private CategoryData categoryData;
    private int type;

    public CategoryItemView(Context context) {
        this(context, null, 0);
    }

    public CategoryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_category_view, this);
        // Taps are caught on the download_list_view child, so onClick matches that id.
        ViewFinder.setClickListener(this, R.id.download_list_view, this);
        iconView = (ImageView) ViewFinder.findView(this, R.id.iv_item_category);
        titleView = (TextView) ViewFinder.findView(this, R.id.tv_item_category);
    }


    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.download_list_view) {
            Bundle bundle = new Bundle();
            // With no category data bound, a tap opens nothing. The check comes after the Bundle
            // is created but before anything is put into it.
            if (categoryData == null)
                return;
            bundle.putString("tag", categoryData.getTypename());
            // The int type travels as a string under "pageType", so a receiver must parse it back.
            bundle.putString("pageType", String.valueOf(type));
            bundle.putString("typeId",categoryData.getId());
            FragmentLauncher.startFragment(getContext(), 4210, bundle);
        }
    }
}
